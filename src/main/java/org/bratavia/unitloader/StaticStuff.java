package org.bratavia.unitloader;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Contains global helper methods. 
 * All methods are static.
 */

public class StaticStuff {
	
/**
 * outputs a list of responses to the screen.
 * 
 * @param resultList - a list of responses.
 */
	
public static void results2Screen(List resultList) {
	// Locking on the list keeps the callback threads from adding responses while this loop walks
	// it; iterating a synchronized list without the lock is not guarded.
	synchronized(resultList) {
	    // The count printed starts at 1 and rises once per response, in list order.
	    int j = 1;
		for (Iterator i = resultList.iterator(); i.hasNext(); ) {
			System.out.println("Count: " + j++);
			Response r = (Response) i.next();
			r.rawResponse2Screen();
		}
	}
	
}


/**
 * creates a string containing information about the provider responses
 * the query failure and the original query, produced by the unit loader.
 * 
 * @param resultList - a list of responses.
 * @return - a string containing infos about an earlier "request".
 */

public static String createEmailContent(List resultList) {
	StringBuffer sb = new StringBuffer(); 

    // The whole report is built under the list's lock, so it reflects one consistent snapshot of
    // the responses.
    synchronized(resultList) {
	    int j = 1;
	    sb.append("This document represents the list of responses belonging to the query ");
	    sb.append("you sent at ");
	    // The time stamp is taken when the report is built, not when the query was sent, so it can
	    // trail the real send time.
	    sb.append(getDateAndTime());
	    sb.append(" to the BioCASE system. Please note that the list might contain failed ");
	    sb.append("and timeouted responses.\n");
		// Each response repeats the query text ahead of its own block, so one query appears once
		// per provider.
		for (Iterator i = resultList.iterator(); i.hasNext(); ) {
			Response r = (Response) i.next();
		    sb.append("____________________________________________________________\n");
		    sb.append("your query:\n");
		    sb.append(r.getProtocolQuery());
		    sb.append("\n");
		    sb.append("------------------------------------------------------------\n");
			sb.append("count: " + j++ + "\n");
			sb.append("url: " + r.getURL() + "\n");
			sb.append("cgiscript: " + r.getCGIScriptPath() + "\n");
			sb.append("status: " + r.getStatus() + "\n");
			sb.append("message: " + r.getMessage() + "\n");
			sb.append("time needed: " + r.getTimeNeeded() + "\n");
			sb.append("type: " + r.getType() + "\n");
			sb.append("provider software: " + r.getProvSoftware() + "\n");
			sb.append("send time: " + r.getSendTime() + "\n");
			sb.append("source: " + r.getSource() + "\n");
			sb.append("destination: " + r.getDestination() + "\n");
			sb.append("diagnostics: " + r.getDiagnostics() + "\n");
			sb.append("totalSearchHits: " + r.getTotalSearchHits() + "\n");
			sb.append("recordCount: " + r.getRecordCount() + "\n");
			sb.append("recordStart: " + r.getRecordStart() + "\n");
			sb.append("recordsDropped: " + r.getRecordDropped() + "\n\n");
			// A null content is written as the text "null" by string concatenation.
			sb.append(r.getContent() + "\n\n");
		}
	}
    return sb.toString();
}


    /**
     * retrieves the value of a parameter defined in the conf file.
     * 
     * @param pName - name of the parameter defined in the conf file.
     * @return - the value of the parameter.
     */

public static String getParam(String pName) {
	// An empty string is returned when a valid name is asked for but the file cannot be read or
	// the element is missing, because the exception is caught below.
	String result="";
	// Only these names are accepted; adding a new parameter needs both an entry here and a
	// matching branch below, or it silently yields an empty string.
	String [] validParam = {"protocolNsName", "protocolNsURI", "protocolNsLocation", 
        "requestFormatURI", "responseFormatURI", "responseValidation", "typeChecking",
	    "queryConceptFile", "operatorsFile", "xsiNsName", "xsiNsURI", "protocolVersion",
        "thisIP", "emailHost", "emailSender", "emailSubject"};

	boolean isCorrect = false;
	
	// check whether the param is valid ...
	for (int i = 0; i < validParam.length; i ++) {
		if (validParam[i].equals(pName)) {
			isCorrect = true;
		}
	}
	
	// get the config parameters from the configuration file ...
    if (isCorrect) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // The configuration file is parsed again on every call; there is no caching, so edits
            // to the file take effect on the next lookup.
            Document conf = builder.build(new File(getApplicationHome() + "configuration.xml"));
            Element confRoot = conf.getRootElement();

            if (pName.equals("protocolVersion")) {
	            result = confRoot.getChild("protocolVersion").getText();
            }
            if (pName.equals("thisIP")) {
                result = confRoot.getChild("thisIP").getText();
            }
            if (pName.equals("requestFormatURI")) {
	            result = confRoot.getChild("requestFormatURI").getText();
            }
            if (pName.equals("responseFormatURI")) {
	            result = confRoot.getChild("responseFormatURI").getText();
            }
            if (pName.equals("responseValidation")) {
	            result = confRoot.getChild("responseValidation").getText();
            }
            if (pName.equals("typeChecking")) {
	            result = confRoot.getChild("typeChecking").getText();
            }
            if (pName.equals("queryConceptFile")) {
	            result = confRoot.getChild("queryConceptFile").getText();
            }
            if (pName.equals("operatorsFile")) {
	            result = confRoot.getChild("operatorsFile").getText();
            }
            if (pName.equals("protocolNsName")) {
	            // Namespace and email values sit one level deeper, under a grouping element, while
	            // the other parameters are direct children of the root.
	            result = confRoot.getChild("protocolNs").getChild("name").getText();
            }
            if (pName.equals("protocolNsURI")) {
	            result = confRoot.getChild("protocolNs").getChild("uri").getText();
            }
            if (pName.equals("protocolNsLocation")) {
	            result = confRoot.getChild("protocolNs").getChild("location").getText();
            }
            if (pName.equals("xsiNsName")) {
	            result = confRoot.getChild("xsiNs").getChild("name").getText();
            }
            if (pName.equals("xsiNsURI")) {
                result = confRoot.getChild("xsiNs").getChild("uri").getText();
            }
            if (pName.equals("emailHost")) {
                result = confRoot.getChild("emailConf").getChild("host").getText();
            }
            if (pName.equals("emailSender")) {
                result = confRoot.getChild("emailConf").getChild("sender").getText();
            }
            if (pName.equals("emailSubject")) {
                result = confRoot.getChild("emailConf").getChild("subject").getText();
            }


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception when trying to read configuration file");
        }
    } else {    
        // An unknown name is the only case that escapes to the caller; read failures never do.
        throw new IllegalArgumentException(pName + " is not a valid operator.");
    }
	return result;
}


    /**
     * retrieves a query concept's path defined in the queryConcept conf file.
     * 
     * @param shortName - name of the query concept defined in the conf file.
     * @return - the path of the query concept.
     */

public static String getQueryConcept(String shortName) {
    // Stays empty if the file fails to parse or the short name is not listed, since the exception
    // thrown below is caught by this method's own handler.
    String result = "";
    
    String conceptFileName = getParam("queryConceptFile");
    
    try {
        SAXBuilder builder = new SAXBuilder();
        Document concepts = builder.build(new File(getApplicationHome() + conceptFileName));
        Element conceptsRoot = concepts.getRootElement();
        
        // getChildren returns a list, possibly empty, so this test always passes; an empty list
        // leads to the not-found exception.
        if (conceptsRoot.getChildren("queryConcept") != null) {
            Iterator i = conceptsRoot.getChildren("queryConcept").iterator();
            boolean found = false;
            // The first concept whose short name matches wins; later duplicates are ignored.
            while (!found && i.hasNext()) {
                Element oneConcept = (Element) i.next();
                
                if (oneConcept.getChild("shortName").getText().equals(shortName)) {
                    found = true;
                    result = oneConcept.getChild("path").getText();
                }
            }
            if (!found) {
                // This exception is caught a few lines down, so callers see an empty string and a
                // printed trace rather than the exception.
                throw new IllegalArgumentException(shortName + " not listed in query concept " 
                    + "configuration file");
            }
        }          
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Exception when trying to read " + shortName + " from " + "query concept file");
    }
    return result;
}


    /**
     * retrieves type attribute of a query concept defined in the 
     * queryConcept conf file.
     * 
     * @param concept - path of the query concept defined in the conf file.
     * @return - the value of the type attribute.
     */

public static String getQueryConceptType(String concept) {
    // Empty when lookup fails; may also be null if the matching concept has no type attribute.
    String result = "";
    
    String conceptFileName = getParam("queryConceptFile");
    
    try {
        SAXBuilder builder = new SAXBuilder();
        Document concepts = builder.build(new File(getApplicationHome() + conceptFileName));
        Element conceptsRoot = concepts.getRootElement();
        
        if (conceptsRoot.getChildren("queryConcept") != null) {
            Iterator i = conceptsRoot.getChildren("queryConcept").iterator();
            boolean found = false;
            while (!found && i.hasNext()) {
                Element oneConcept = (Element) i.next();
                
                // Matching is by full path, not by short name as in getQueryConcept.
                if (oneConcept.getChild("path").getText().equals(concept)) {
                    found = true;
                    result = oneConcept.getAttributeValue("type");
                }
            }
            if (!found) {
                throw new IllegalArgumentException(concept + " not listed " 
                    + "in query concept configuration file");
            }
        }          
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Exception when trying to read type attribute of " + concept + " from " +
            "query concept file");
    }
    return result;
}


    /**
     * matches an operator and a data type of an atom. The method reads the operator
     * conf file and retrieves from there all types that can be used as input to an
     * operator.
     * 
     * @param op - name of the operator
     * @param type - name of the data type
     * @return - true if the operator allows the type, false otherwise.
     */

public static boolean matchOpType(String op, String type) {
    // An unknown operator or unreadable file both end as false, because the exception is caught in
    // this method.
    String opFileName = getParam("operatorsFile");
    boolean result = false;
    
    try {
        SAXBuilder builder = new SAXBuilder();
        Document operators = builder.build(new File(getApplicationHome() + opFileName));
        Element operatorsRoot = operators.getRootElement();
        
        if (operatorsRoot.getChildren("operator") != null) {
            Iterator i = operatorsRoot.getChildren("operator").iterator();
            boolean found = false;
            while (!found && i.hasNext()) {
                Element oneOperator = (Element) i.next();
                
                // An operator element without a short attribute gives null here and the equals
                // call throws, aborting the search.
                if (oneOperator.getAttributeValue("short").equals(op)) {
                    found = true;
                    
                    Iterator j = oneOperator.getChildren("type").iterator();
                    // All type children are checked even after a match; the outcome is the same
                    // either way.
                    while (j.hasNext()) {
                        Element oneType = (Element) j.next();
                        
                        if (oneType.getText().equals(type)) {
                            result = true;
                        }
                    }
                }
            }
            if (!found) {
                throw new IllegalArgumentException(op + " not listed " 
                    + "in query concept configuration file");
            }
        }          
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Exception when trying to read type attribute of " + op + " from " +
            "query concept file");
    }
    return result;
}


    /**
     * prints a timer stamp to std out.
     * 
     * @param marker - name of the marker
     */

    public static void debugTimer(String marker) {
        // Seconds since the epoch, truncated, so markers less than a second apart can print the
        // same value.
        System.out.println(marker + ": " + (System.currentTimeMillis() / 1000));
    }


    /**
     * gets actual date and time.
     * 
     * @return a string in the form: YYYY-MM-DDThh:mm:ss+TZ:00
     */
    
    public static String getDateAndTime() {       
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String result = sdf.format(now);
        
        // The raw offset ignores daylight saving, so in summer the suffix can differ from local
        // clock time by an hour.
        int time = TimeZone.getDefault().getRawOffset();
        int secs = time / 1000;
        int minutes = secs / 60;
        // Whole hours only; an offset such as +5:30 truncates to 5 and is written as "+05:00".
        int hours = minutes / 60;
        
        // Offsets between -59 minutes and zero give hours 0 and are written with a plus sign.
        if (hours >= 0) {
            result += "+";
        } else {
            result += "-";
        }
        // Pads single-digit hours to two digits, e.g. an offset of 3600000 ms gives "+01:00" and
        // -18000000 ms gives "-05:00".
        if ((hours >= -9) && (hours <= 9)) {
            result += "0";
        }
        result += Math.abs(hours) + ":00";
        
        return result;
    }


    /**
     * gets the actual time.
     * 
     * @return the time of the day in the form HH:mm:ss
     */

    private static String timeOfTheDay() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(now);
    }


    /**
     * writes response list to log file
     * 
     * @param resultList - list of processed responses
     */

    public static void response2Log(List resultList) {
        // One log file per calendar day; the name is computed at call time, so a run crossing
        // midnight writes to two files.
        String pathAndFile = getApplicationHome() + getLogFileName(); 
        
        try {
            File f = new File(pathAndFile);
            // The true flag opens the file in append mode, so each call adds lines instead of
            // overwriting.
            PrintWriter out = new PrintWriter(new FileWriter(f, true));

            synchronized(resultList) {
                for (Iterator i = resultList.iterator(); i.hasNext(); ) {
                    Response r = (Response) i.next();
                    
                    // Fields are tab separated; the time is when the log line is written, not when
                    // the response arrived.
                    String oneMessage = r.getURL() + "\t" + r.getCGIScriptPath() + "\t" +
                        timeOfTheDay() + "\t" + r.getMessage() + "\t" + r.getTimeNeeded() + "\t"
                        + r.getProtocolQuery().toString();
                    
                    out.println(oneMessage);
                }
            }
            // The writer is closed only on the normal path; an exception while writing leaves it
            // unclosed.
            out.close();
        } catch (Exception e) {
           System.out.println("Exception when writing to file " + pathAndFile);
           e.printStackTrace();
        }
    }


    /**
     * writes response failures to log file. Every processed response that has
     * status "ok" is dropped.
     * 
     * @param resultList - list of processed responses
     */

    public static void failures2Log(List resultList) {
        String pathAndFile = getApplicationHome() + getLogFileName(); 
    
        try {
            File f = new File(pathAndFile);
            PrintWriter out = new PrintWriter(new FileWriter(f, true));
        
            synchronized(resultList) {
                for (Iterator i = resultList.iterator(); i.hasNext(); ) {
                    Response r = (Response) i.next();
                
                    // A response with a null status throws here and stops logging the remaining
                    // entries.
                    if (!r.getStatus().equals("ok")) {
                        String oneMessage = r.getURL() + "\t" + r.getCGIScriptPath() + "\t" +
                            timeOfTheDay() + "\t" + r.getMessage() + "\t" + r.getTimeNeeded();
                    
                        out.println(oneMessage);
                    }
                }
            }
            out.close();
        } catch (Exception e) {
            System.out.println("Exception when writing to file " + pathAndFile);
            e.printStackTrace();
        }
    }


    /**
     * creates log file name for logging purpose
     * 
     * @return name of logfile (without application path)
     */
        
    private static String getLogFileName() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // For a run on 2nd March the name would read "log/uloader" + "yyyy-MM-dd" date + ".log",
        // e.g. "log/uloader2000-03-02.log"; the log directory must already exist, since FileWriter
        // does not create it.
        return "log/uloader" + sdf.format(now) + ".log";
    }


    /**
     * returns directory where the unit loader lib is installed
     * 
     * @return the path as a string
     */

    public static String getApplicationHome() {
        String separator = System.getProperty("file.separator");
        String OS = System.getProperty("os.name").toLowerCase();
        String result;

        // Only the old Windows 9x family uses a fixed drive path; every other system, including
        // newer Windows, uses the user's home directory.
        if (OS.indexOf("windows 9") > -1 ) {
            result = "C:" + separator + "unitloader" + separator;
        } else {
            String userHome = System.getProperty("user.home");
            // The path always ends with a separator so callers can append a file name directly.
            result = userHome + separator + "unitloader" + separator;
        }       
        return result;
    }


    /**
     * splits an url string into its cgi script part and its host and port part.
     * 
     * @param urlStr - a valid url string.
     * @return - the cgi script part.
     */

    public static String url2cgiPath(String urlStr) {
        String result = "";

        try {
            URL u = new URL(urlStr); 
            result = u.getFile();  
        } catch (MalformedURLException e) {
            System.out.println("Exception when trying to create url object from " + urlStr);
            e.printStackTrace();
        }
        return result;
    }


    /**
     * splits an url string into its cgi script part and its host and port part.
     * 
     * @param urlStr - a valid url string.
     * @return - the host and port part.
     */

    public static String url2hostAndPort(String urlStr) {
        String result = "";

        try {
            URL u = new URL(urlStr); 
            result = u.getHost();
            if (u.getPort() != -1) {
                result = "http://" + result + ":" + u.getPort();
            }
        } catch (MalformedURLException e) {
            System.out.println("Exception when trying to create url object from " + urlStr);
            e.printStackTrace();
        }
        return result;
    }


    /**
     * checks whether a string is an email address.
     * 
     * @param arg - the string to check
     * @return true if the string looks like an email address, otherwise false
     */

    public static boolean isEmailAdr(String arg) {
        // Loose check: one or more word, dot or hyphen characters on each side of a single @, so
        // "a@b" passes and "a@@b" fails.
        String re = "[\\w\\.\\-]+\\@[\\w\\.\\-]+";
        Pattern p = Pattern.compile(re);
        Matcher m = p.matcher(arg);
        // matches requires the whole string to fit; a null argument throws.
        return m.matches();
    }

}
