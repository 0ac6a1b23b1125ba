/*
 * Value object for one annotation notification. It carries the sender, recipient, topic, body and
 * URI of the annotation it refers to, plus an optional id, timestamp, private comment and list of
 * further annotation URIs. AnnotationProcessor takes it from the exchange body and loads the
 * annotation through getAnnotationUri. JadeAnnotationRenderer copies the private comment into its
 * model, and for mass annotations it also reads the URI list.
 */
package org.bratavia.annosys.message;

import java.util.Date;
import java.util.List;

/**
 * Wrapper for an Annotation that is subscribed.
 * 
 */
public class AnnotationMessage extends Message {

	private static final long serialVersionUID = 3002026991302175877L;
	private String id;
	private String from;
	private String to;
	private String topic;
	private String body;
	private String annotationUri;
	private Date timestamp;
	private String privateComment;
	private List<String> annotationUris;

	/**
	 * Sets only the five content fields; id, timestamp, private comment and annotationUris stay
	 * null until their setters run, and annotationUris must be set before a mass annotation is
	 * rendered.
	 */
	public AnnotationMessage( String from, String to, String topic,
			String body, String annotationUri ) {
		super();
		this.from = from;
		this.to = to;
		this.topic = topic;
		this.body = body;
		this.annotationUri = annotationUri;
	}

	public String getFrom() {
		return this.from;
	}

	public void setFrom( String from ) {
		this.from = from;
	}

	public String getTo() {
		return this.to;
	}

	public void setTo( String to ) {
		this.to = to;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setTopic( String topic ) {
		this.topic = topic;
	}

	public String getAnnotationUri() {
		return this.annotationUri;
	}

	public void setAnnotationUri( String annotationUri ) {
		this.annotationUri = annotationUri;
	}

	public String getBody() {
		return this.body;
	}

	public void setBody( String body ) {
		this.body = body;
	}

	/**
	 * The accessor pair getTime/setTime reads and writes the timestamp field.
	 */
	public Date getTime() {
		return this.timestamp;
	}

	public void setTime( Date time ) {
		this.timestamp = time;
	}

	public String getId() {
		return this.id;
	}

	public void setId( String id ) {
		this.id = id;
	}

	public void setPrivateComment( String privateComment ) {
		this.privateComment = privateComment;
	}

	public String getPrivateComment() {
		return privateComment;
	}

	public void setAnnotationUris( List<String> annotationUris ) {
		this.annotationUris = annotationUris;
	}

	public List<String> getAnnotationUris() {
		return annotationUris;
	}

	/**
	 * Leaves out body, timestamp, private comment and the URI list; a null id or field prints as
	 * "null".
	 */
	@Override
	public String toString() {
		String result = "Message " + id + "\n";
		result += "\tfrom: " + from + "\n";
		result += "\tto  : " + to + "\n";
		result += "\ttopic " + topic + "\n";
		result += "\turi: " + annotationUri + "\n";
		return result;
	}
}
