package org.bratavia.unitloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.xerces.parsers.SAXParser;
import org.jdom2.Namespace;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class posts queries to an URL and reads back the respose 
 * into a string.
 *
 */
public class PosterThread extends Thread{

    private String urlStr;
    private URL url;
    private String cgiScriptPath;
    private String theQuery;
    private UnitRequest callBack;
    private long threadNumber;
    private int timeout;
    private Namespace ns;
    private boolean validation;
    
    /**
     * 
     * @param n Id number of thread (to identify it, if necessary)
     * @param urlStr URL string to be used as provider
     * @param cgiScriptPath CGI script path to be used with URL string
     * @param theQuery string with UnitLoader protocol query
     * @param timeout how long to wait for provider until timeout is triggered
     * @param validation validation flag kept with the thread
     * @param callBack object supplying a method to process the returned unit (i.e. LocalityQuery object)
     */
   public PosterThread(int n, String urlStr, String cgiScriptPath, String theQuery, int timeout, boolean validation, UnitRequest callBack){
       this.urlStr = urlStr;
       //try to construct URL
       try{
	   this.url = new URL(urlStr + cgiScriptPath);
       }
       catch (MalformedURLException e){
	   System.out.println("URL seems to be malformed (" + urlStr + ").");
	   e.printStackTrace();
       }
       this.cgiScriptPath = cgiScriptPath;
       this.theQuery = theQuery;
       this.callBack = callBack;
       this.threadNumber = n;
       this.timeout = timeout;
       this.validation = validation;
       //get namespace location of protocol from properties
       ns = Namespace.getNamespace(StaticStuff.getParam("protocolNsURI"));
   }
   
   //getter method for urlStr string
   public String getUrlStr(){
        return urlStr;
   }

   //getter method for cgiScriptPath string
   public String getCGIScriptPath(){
	return cgiScriptPath;
   }
   
   //getter method for a threads id
   public long getId(){
       return threadNumber;
   }
   
   
   /**
    * Each outcome handled here (HTTP error, parse result or failure, timeout, I/O error) is passed
    * to callBack.callBackHandler as one Response, tagged with the thread number.
    */
   public void run(){
			  
	       try{
		      //prepare query string
	          String queryParam = "query=" + URLEncoder.encode(theQuery, "UTF-8");
	          if (url == null) throw new MalformedURLException(urlStr + cgiScriptPath);

		      //try to connect to provider
	          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		      connection.setRequestMethod("POST");
		      connection.setDoInput(true);
		      connection.setDoOutput(true);
		      connection.setUseCaches(false);
		      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		      // URLEncoder output is pure ASCII, so the character count of queryParam equals its
		      // byte count in any ASCII-compatible charset.
		      connection.setRequestProperty("Content-Length", String.valueOf(queryParam.length()));
	
	          System.out.println("url=" + url.toString());
	          System.out.println("theQuery=" + theQuery);
	          System.out.println("urlStr=" + urlStr);
	          System.out.println("cgiScriptPath=" + cgiScriptPath);
	          
		      OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
		      
		      //now write query to provider
		      out.write(queryParam);
		      // The body must be flushed before getResponseCode, because that call completes the
		      // request and reads the reply.
		      out.flush();
		      
		      // Any status of 300 or more becomes a "failed" Response carrying the server's status
		      // message. The -1 values mark counts that were never read.
		      if (connection.getResponseCode() >= 300) {
			     Response response = new Response(theQuery, urlStr, cgiScriptPath, "", -1, -1, -1, -1, "failed", connection.getResponseMessage(), "", "", "", "", "", "");
			     callBack.callBackHandler(threadNumber, response);
			  }
		      else{
			     InputStream in =  connection.getInputStream();
			  
	             //check here whether timeout has gone off
	             if ( ! this.isInterrupted() ){
	          
	        	     try {
	        		    InputSource ins = new InputSource(in);
	        		    XMLReader xrp = new SAXParser();
	        		    xrp.setFeature("http://apache.org/xml/features/validation/schema", true);
	        		    xrp.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
	        		    //do not resolve external entities in provider responses
	        		    xrp.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        		    xrp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        		     
	        		    XmlExtractor xe = new XmlExtractor();
	        		     
	        		    // xe is both content handler and error handler, so the fields read below
	        		    // reflect whatever xe recorded, including validation errors.
	        		    xrp.setContentHandler(xe);
	        		    xrp.setErrorHandler(xe);
	        		    
	        		    //here it goes, parse a string and produce output in the XmlExtractor object
	        		    xrp.parse(ins);
	        		     
	        		    String docStr = xe.getDocStr();
	        		    int recordCountValue = xe.getRecordCountValue();
	        		    int recordStartValue = xe.getRecordStartValue();
	        		    int recordDroppedValue = xe.getRecordDroppedValue();
	        		    int totalSearchHitsValue = xe.getTotalSearchHitsValue();
	        		     
	        		    String failureStat = xe.getFailureState();
	        		    String failureMessage = xe.getFailureMessage();
	        		    String software = xe.getSoftware();
	        		    String sendTime = xe.getSendTime();
	        		    String source = xe.getSource();
	        		    String destination = xe.getDestination();
	        		    String type = xe.getType();
	        		    String diagnostics = xe.getDiagnostics();
	        		     
	        			Response xr = new Response(theQuery, urlStr, cgiScriptPath, docStr, recordCountValue, recordStartValue, recordDroppedValue, totalSearchHitsValue, failureStat, failureMessage, software, sendTime, source, destination, type, diagnostics);
	        			
	        			//pass result to owner
	        			callBack.callBackHandler(threadNumber, xr);
	        			}
	        			catch (SAXException saxe){
	        			    // A SAX failure during parsing becomes a "failed" Response with the
	        			    // parser's message and no document.
	        			    Response xr = new Response(theQuery, urlStr, cgiScriptPath, "", -1, -1, -1, -1, "failed", saxe.getMessage(), "", "", "", "", "", "");
	        				//pass result to owner
	        				callBack.callBackHandler(threadNumber, xr);
	        			}
	        			//catch the more general exception
	        			catch (Exception e) {
	        			    // This catches everything else in the parse block, runtime exceptions
	        			    // included. e.toString() prefixes the exception's class name to its
	        			    // message.
	        			    Response xr = new Response(theQuery, urlStr, cgiScriptPath, "", -1, -1, -1, -1, "failed", e.toString(), "", "", "", "", "", "");
	        				//pass result to owner
	        				callBack.callBackHandler(threadNumber, xr);
	        			}
	        }
	        else {
			    Response xr = new Response(theQuery, urlStr, cgiScriptPath, "", -1, -1, -1, -1, "timeout", "application timeout", "", "", "", "", "", "");
				//pass result to owner
				callBack.callBackHandler(threadNumber, xr);
	        }
      
	 }
      }
	    catch (IOException ioe) {
		    // This covers failures while connecting, writing the body, reading the status or
		    // opening the input stream.
		    Response xr = new Response(theQuery, urlStr, cgiScriptPath, "", -1, -1, -1, -1, "failed", ioe.toString(), "", "", "", "", "", "");
			//pass result to owner
			callBack.callBackHandler(threadNumber, xr);
	    }
   }
   
}
