package org.bratavia.unitloader;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XmlExtractor object processes BioCASE protocol response msgs.
 * Header information (software, send time, source, destination, type, diagnostics)
 * and the attributes of the <content> section are retrieved, and the elements inside
 * the <content> section are collected into a separate xml document.
 */

public class XmlExtractor extends DefaultHandler { 

    /**
     * True between the start and end of the protocol content element; everything seen meanwhile is
     * copied into docStr.
     */
    private boolean incontents = false;
    private CharArrayWriter textBuffer;
    private String ns = "";

    final private String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
    private String sendTime = "";
    private String source = "";
    private String destination = "";
    private String type ="";
    private String docStr = "";
    private String recordCount="";
    private String recordStart = "";
    private String totalSearchHits = "";
    private String recordDropped ="";
    private String diagnostics = "";
    private String software = "";

/**
 * creates the extractor for the protocol namespace given in the conf file.
 */

    public XmlExtractor() {
        ns = StaticStuff.getParam("protocolNsURI");
        textBuffer = new CharArrayWriter();
    }


/**
 * extracts BioCASE protocol content from the response msg.
 *
 * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
 */

    public void startElement(String namespaceURI,
        String localname,
        String qname,
        Attributes attributes)
        throws SAXException {
        
        // The buffer is cleared at every start tag, so text belonging to a parent before its first
        // child is lost.
        textBuffer.reset();

        if (namespaceURI.equals(ns)) {
            // important information from <header> ...
            if (localname.equals("version")) { 
                // Only the first attribute of a version element is read, by position, not by name.
                software += attributes.getValue(0);
            } else if (localname.equals("diagnostic")) {
                // The code and severity attributes are read by name.
                if (attributes.getValue("code") != null) {
                    diagnostics += "code=" + attributes.getValue("code") + ";";
                }
                if (attributes.getValue("severity") != null) {
                    diagnostics += "severity=" + attributes.getValue("severity") + ";";
                }
            } else if (localname.equals("content")) {
                incontents = true;
            }
        } 
        if (incontents) { 
            // Inner elements are rebuilt as text under their local names only; prefixes and
            // namespace declarations are dropped.
            if (!localname.equals("content")) { 
                String attr = "";
                for (int i = 0; i < attributes.getLength(); i ++) {
                    attr += " " + replaceInvalidChar(attributes.getLocalName(i))
                    + "=\"" + replaceInvalidChar(attributes.getValue(i)) + "\"";
                }           
                docStr += "<" + localname + attr + ">";
            } else { // recordDropped, recordCount, recordStart, totalSearchHits
                // read xml datacomponents of content ...
                recordDropped = attributes.getValue("recordDropped");
                recordCount = attributes.getValue("recordCount");
                recordStart = attributes.getValue("recordStart");
                totalSearchHits = attributes.getValue("totalSearchHits");
            }
        }
    }


/**
 * extracts BioCASE protocol content from the response msg.
 * 
 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
 */

    public void endElement(String namespaceURI,
            String localname,
            String qname)
            throws SAXException {
        if (namespaceURI.equals(ns)) {
            // important information from <header> ...
            if (localname.equals("version")) { 
                // Each version entry ends with "|", and getSoftware strips the final one, e.g. "a
                // -> 1|b -> 2|" becomes "a -> 1|b -> 2".
                software += " -> " + textBuffer.toString();
                software += "|";
            } else if (localname.equals("sendTime")) {
                sendTime = textBuffer.toString();
            } else if (localname.equals("source")) {
                source = textBuffer.toString();
            } else if (localname.equals("destination")) {
                destination = textBuffer.toString();
            } else if (localname.equals("type")) {
                type = textBuffer.toString();
            } else if (localname.equals("diagnostic")) {
                diagnostics += "message=" + textBuffer.toString();
                diagnostics += "|";
            } else if (localname.equals("content")) {
                // Clearing the flag here means the closing content element itself is never written
                // into docStr.
                incontents = false;
            }
        }
        if (incontents && !localname.equals("content")) {
            // A parent that closes after its children gets its own text reset away, so only leaf
            // text survives; clearing also keeps text from leaking into the next closing tag.
            docStr += replaceInvalidChar(textBuffer.toString()) + "</" + localname + ">" + "\r\n";
            textBuffer.reset();
        } 
    }


/**
 * collects the character data of the current element.
 *
 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
 */

    public void characters(char[] buffer,
        int start,
        int length) {
        textBuffer.write(buffer, start, length);
    }
   

/**
 * produces an error message.
 *
 * @param exception the exception whose message is printed.
 */

    protected void report(SAXException exception) {
        System.out.println(exception.getMessage());
    }




/**
 * gives back the xml document of the <content> section. <br>
 * this section is not be validated against its xml schema.
 * 
 * @return the document as a string.
 */

    protected String getDocStr() {
        // Reference comparison with a literal: it works only because docStr starts as that literal
        // and is replaced once anything is appended.
        if (docStr != "") {
            return xmlHeader + docStr;
        } else {
            return docStr;
        }
    }

/**
 * retrieves the record count from the given container (<content> section).
 * 
 * @return the record count.
 */

    protected int getRecordCountValue() {
        if (this.recordCount != null && !this.recordCount.equals("")) {
            // A non-numeric attribute throws NumberFormatException; -1 means the attribute was
            // absent.
            return Integer.parseInt(recordCount);
        } else {
            return -1;
        }
    }


/**
 * retrieves the record start from the given container (<content> section).
 * 
 * @return the record start value.
 */

    protected int getRecordStartValue() {
        if (recordStart != null && !recordStart.equals("")) {
            return Integer.parseInt(recordStart);
        } else {
            return -1;
        }
    }


/**
 * retrieves the record dropped value from the given container (<content> section).
 * 
 * @return the record dropped value.
 */

    protected int getRecordDroppedValue() {
        if (recordDropped != null && !recordDropped.equals("")) {
            return Integer.parseInt(recordDropped);
        } else {
            return -1;
        }
    }


/**
 * retrieves the total searchhits value from the given container (<content> section).
 * 
 * @return the total searchhits value.
 */

    protected int getTotalSearchHitsValue() {
        if (totalSearchHits != null && !totalSearchHits.equals("")) {
            return Integer.parseInt(totalSearchHits);
        } else {
            return -1;
        }
    }
    

/**
 * retrieves the failure state, depending on whether the <content> section was empty.  
 * 
 * @return "ok" if content was found, otherwise "failed".
 */

    protected String getFailureState() {
        if (docStr != "") {
            return "ok";
        } else {
            return "failed";
        }
    }


    /**
     * retrieves a failure message, if the given protocol document is empty.  
     * 
     * @return an empty string if content was found, otherwise a failure message.
     */

        protected String getFailureMessage() {
            if (docStr != "") {
                return "";
            } else {
                return "Protocol document is valid but does not have any <content>.";
            }
        }


    /**
     * @return software name and version retrieved from the data provider.
     */

    protected String getSoftware() {
        if (software != "") {
            // The trailing "|" separator is cut off; assumes software always ends with one when
            // non-empty.
            return software.substring(0, software.lastIndexOf("|"));
        } else {
            return software;
        }
    }


    /**
     * @return send time retrieved from the data provider.
     */

    protected String getSendTime() {
        return sendTime;
    }


    /**
     * @return source retrieved from the data provider.
     */

    protected String getSource() {
        return source;
    }


    /**
     * @return destination retrieved from the data provider.
     */

    protected String getDestination() {
        return destination;
    }


    /**
     * @return type retrieved from the data provider.
     */

    protected String getType() {
        return type;
    }


    /**
     * @return diagnostics retrieved from the data provider.
     */

    protected String getDiagnostics() {
        if (diagnostics != "") {
            // Same trimming as getSoftware; a diagnostic with code text but no closing element
            // would have no "|" and make lastIndexOf return -1, throwing here.
            return diagnostics.substring(0, diagnostics.lastIndexOf("|"));
        } else {
            return diagnostics;
        }
    }


/**
 * escapes the predefined xml characters (&amp;, &gt;, &lt;, &apos;, &quot;)
 * in the given string.
 * 
 * @param givenString - the given string
 * @return the string with the predefined xml characters escaped.
 */

    private String replaceInvalidChar(String givenString) {
        // Ampersands must be escaped first, or the entities added by the later steps would be
        // escaped a second time.
        givenString = givenString.replaceAll("&", "&amp;");
        givenString = givenString.replaceAll(">", "&gt;");
        // replaceAll takes regular expressions; these characters have no special meaning there, so
        // they match literally.
        givenString = givenString.replaceAll("<", "&lt;");
        givenString = givenString.replaceAll("\'", "&apos;");
        givenString = givenString.replaceAll("\"", "&quot;");
        
        return givenString;
    }

}
