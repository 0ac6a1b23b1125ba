/*
 * Describes one plain-text mail and sends it over JavaMail. The five-argument constructor takes
 * every setting; the two-argument one reads host, sender and subject from StaticStuff.getParam,
 * and the setters can replace them before sendMail is called. sendMail builds a fresh session on
 * each call from the configured host plus system properties, then sends synchronously.
 */
package org.bratavia.unitloader;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ResponseMail{
private String mailHost;
private String fromAddr;
private String toAddr;
private String content;
private String subject;

public ResponseMail(
		String mailHost,
		String fromAddr,
		String toAddr,
		String content,
		String subject
		){
		this.mailHost = mailHost;
		this.fromAddr = fromAddr;
		this.toAddr = toAddr;
		this.content = content;
		this.subject = subject;
		}

public ResponseMail(
		String toAddr,
		String content
	){
		this.mailHost = StaticStuff.getParam("emailHost");
		this.fromAddr = StaticStuff.getParam("emailSender");
		this.toAddr = toAddr;
		this.content = content;
		this.subject = StaticStuff.getParam("emailSubject");
		}

//setter
public void setMailHost(String mailHost){
	this.mailHost = mailHost;
}
public void setFromAddr(String fromAddr){
	this.fromAddr = fromAddr;
}
public void setSubject(String subject){
	this.subject = subject;
}

public void sendMail(){
	// Any failure, such as a malformed address or an unreachable host, is caught and printed, so
	// the caller gets no exception or return value to detect it.
	try
    {
        // Create mail properties; system properties (e.g. -Dmail.smtp.port=3025) fill in the rest
        Properties props = new Properties(System.getProperties());
        // Setup mail server
        props.put("mail.host", mailHost);
        // Get session
        Session mailConnection = Session.getInstance(props, null);
        // Define message
        Message msg = new MimeMessage(mailConnection);
        // The sender's display name is fixed to BioCASE whatever address is configured.
        Address biocase = new InternetAddress(fromAddr,"BioCASE");
        Address recipient = new InternetAddress(toAddr);
        msg.setFrom(biocase);
        msg.setRecipient(Message.RecipientType.TO, recipient);
        msg.setSubject(subject);
        msg.setContent(content ,"text/plain");
        // Send message
        Transport.send(msg);
		
    }
    catch (Exception e) {e.printStackTrace();}
}

}
