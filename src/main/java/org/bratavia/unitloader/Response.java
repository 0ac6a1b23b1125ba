/*
 * Carries the result of one request to a data provider: the query sent, where it went, a status,
 * timing, record counters, header details and the returned content. The constructor sets
 * everything except timeNeeded and accepts only the statuses ok, failed and timeout; setters
 * change most fields later, but status, url, path and message keep their constructed values.
 * getContent repairs one malformed root element on the way out, and the output methods render the
 * fields to the console or as an HTML fragment, skipping the detail fields unless the status is ok
 * (raw output excepted).
 */
package org.bratavia.unitloader;

import static org.apache.commons.lang.StringEscapeUtils.escapeHtml;

public class Response
 {
private String protocolQuery;
private String url;
private String cgiScriptPath;
private String status;
private String message;
/**
 * Not a constructor argument: stays 0 until setTimeNeeded is called, yet all three output methods
 * print it.
 */
private int timeNeeded;
private String content;
private int recordCount;
private int recordStart;
private int recordDropped;
private int totalSearchHits;
private String provSoftware;
private String sendTime;
private String source;
private String destination;
private String type;
private String diagnostics;

public Response(String protocolQuery,
				String url,
				String cgiScriptPath,
				String content,
				int recordCount,
				int recordStart,
				int recordDropped,
				int totalSearchHits,
				String status,
				String message,
				String provSoftware,
				String sendTime,
				String source,
				String destination,
				String type,
				String diagnostics
				){
	// Checked first, so a bad status throws before any field is set; a null status throws
	// NullPointerException instead. type is not checked here, only in setType.
	if ( !(status.equals("ok") || status.equals("failed") || status.equals("timeout"))) throw new IllegalArgumentException("'"+status+"'"+" is not a valid status. Use 'ok', 'failed', or 'timeout' instead");
	this.protocolQuery = protocolQuery;
	this.status = status;
	this.url = url;
	this.cgiScriptPath = cgiScriptPath;
	this.content = content;
	this.recordCount = recordCount;
	this.recordStart = recordStart;
	this.recordDropped = recordDropped;
	this.totalSearchHits = totalSearchHits;
	this.message = message;
	this.provSoftware = provSoftware;
	this.sendTime = sendTime;
	this.source = source;
	this.destination = destination;
	this.type = type;
	this.diagnostics = diagnostics;
	
}

//getter
public String getProtocolQuery(){
	return protocolQuery;
}

public String getURL(){
	return url;
}

public String getCGIScriptPath(){
	return cgiScriptPath;
}

public String getStatus(){
	return status;
}

public String getMessage(){
	return message;
}

public int getTimeNeeded(){
	return timeNeeded;
}

// Ensures the DataSets root element carries its xmlns attribute
public String getContent(){
	// Example: content of the header then <DataSets ="ns"> becomes the header then <DataSets
	// xmlns="ns">, because the rest after startString, starting at =, is appended to
	// correctStartString. The match needs the exact \r\n line break, so content with a bare \n
	// comes back unchanged; null content throws NullPointerException.
	String startString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DataSets ";
	String correctStartString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DataSets xmlns";
	// A DataSets root whose default namespace attribute lost its name (header plus
	// "<DataSets =\"...\"") gets "xmlns" back; other content (capabilities, scan) is left as it is.
	if (content.startsWith(startString + "=") && !content.startsWith(correctStartString)) return correctStartString + content.substring(startString.length());
	else
	
		return content;
}

public int getRecordCount(){
	return recordCount;
}

public int getRecordStart(){
	return recordStart;
}

public int getRecordDropped(){
	return recordDropped;
}

public int getTotalSearchHits(){
	return totalSearchHits;
}

public String getProvSoftware(){
	return provSoftware;
}

public String getSendTime(){
	return sendTime;
}

public String getSource(){
	return source;
}

public String getDestination(){
	return destination;
}

public String getType() {
	return type;
}

public String getDiagnostics() {
	return diagnostics;
}

//setter
public void setProtocolQuery(String protocolQuery){
	this.protocolQuery = protocolQuery;
}

public void setTimeNeeded(int timeNeeded){
	this.timeNeeded = timeNeeded;
}

public void setContent(String content){
	this.content = content;
}

public void setRecordCount(int recordCount){
	this.recordCount = recordCount;
}

public void setRecordStart(int recordStart){
	this.recordStart = recordStart;
}

public void setRecordDropped(int recordDropped){
	this.recordDropped = recordDropped;
}

public void setTotalSearchHits(int totalSearchHits){
	this.totalSearchHits = totalSearchHits;
}

public void setProvSoftware(String provSoftware){
	this.provSoftware = provSoftware;
}

public void setSendTime(String sendTime){
	this.sendTime = sendTime;
}

public void setSource(String source){
	this.source = source;
}

public void setDestination(String destination){
	this.destination = destination;
}

/**
 * Only scan, search and capabilities pass; anything else, including another letter case, throws
 * and keeps the old type, and null throws NullPointerException.
 */
public void setType(String type) {
	if (type.equals("scan") || type.equals("search") || type.equals("capabilities") ){
		this.type = type;
	} else { throw new IllegalArgumentException(type+" is a wrong parameter for method setType in response object. Use scan, search, or capabilities instead");
	}
}

public void setDiagnostics(String diagnostics) {
	this.diagnostics = diagnostics;
}

//other methods
public void response2Screen(){
	System.out.println("url:\t\t\t"+this.url);
	System.out.println("path:\t\t\t"+this.cgiScriptPath);
	System.out.println("status:\t\t\t"+this.status);
	System.out.println("message:\t\t\t"+this.message);
	System.out.println("time needed:\t\t"+this.timeNeeded);
	if (this.status.equals("ok"))
	{  
		System.out.println("type:\t\t\t"+this.type);
		System.out.println("provider software:\t"+this.provSoftware);
		System.out.println("send time:\t\t"+this.sendTime);
		System.out.println("source:\t\t\t"+this.source);
		System.out.println("destination:\t\t"+this.destination);
		System.out.println("diagnostics:\t\t"+this.diagnostics);
		System.out.println("total search hits:\t"+this.totalSearchHits);
		System.out.println("record start:\t\t"+this.recordStart);
		System.out.println("record count:\t\t"+this.recordCount);
		System.out.println("records dropped:\t\t"+this.recordDropped);
		System.out.println();
		
		System.out.println(this.content);
	}

	System.out.println("------------------------------------------------------");
}

/**
 * Same layout as response2Screen, but every field and the content are printed whatever the status.
 */
public void rawResponse2Screen(){
	System.out.println("url:\t\t\t"+this.url);
	System.out.println("path:\t\t\t"+this.cgiScriptPath);
	System.out.println("status:\t\t\t"+this.status);
	System.out.println("message:\t\t\t"+this.message);
	System.out.println("time needed:\t\t"+this.timeNeeded);
	System.out.println("type:\t\t\t"+this.type);
	System.out.println("provider software:\t"+this.provSoftware);
	System.out.println("send time:\t\t"+this.sendTime);
	System.out.println("source:\t\t\t"+this.source);
	System.out.println("destination:\t\t"+this.destination);
	System.out.println("diagnostics:\t\t"+this.diagnostics);
	System.out.println("total search hits:\t"+this.totalSearchHits);
	System.out.println("record start:\t\t"+this.recordStart);
	System.out.println("record count:\t\t"+this.recordCount);
	System.out.println("records dropped:\t\t"+this.recordDropped);
	System.out.println();
		
	System.out.println(this.content);
	System.out.println("------------------------------------------------------");
}

/**
 * The fields are HTML-escaped, so markup in the provider's content or message is shown as text.
 */
public String response2HTML(){
	// Each field becomes one line ended by <br>; the detail block and content are added only for
	// status ok, as in response2Screen.
	StringBuffer result = new StringBuffer();
	result.append("url: "+escapeHtml(this.url)+"<br>");
	result.append("path: "+escapeHtml(this.cgiScriptPath)+"<br>");
	// status is not escaped: it can only be ok, failed or timeout, as the constructor checks it
	// and no setter changes it.
	result.append("status: "+this.status+"<br>");
	result.append("message: "+escapeHtml(this.message)+"<br>");
	result.append("time needed"+this.timeNeeded+"<br>");
	if (this.status.equals("ok"))
	{  
		result.append("type: "+escapeHtml(this.type)+"<br>");
		result.append("provider software: "+escapeHtml(this.provSoftware));
		result.append("send time: "+escapeHtml(this.sendTime)+"<br>");
		result.append("source: "+escapeHtml(this.source)+"<br>");
		result.append("destination: "+escapeHtml(this.destination)+"<br>");
		result.append("diagnostics: "+escapeHtml(this.diagnostics)+"<br>");
		result.append("<br>");

		if (this.status.equals("ok")) result.append(escapeHtml(this.content)+"<br>"+"<br>");
	}

	return result.toString();
}

}
