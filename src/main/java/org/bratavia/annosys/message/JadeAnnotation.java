/*
 * Holds a flat, string-based view of an annotation for Jade rendering. It keeps record name and
 * GUID, annotator and date as preformatted text, type, comments and a link, plus an ordered list
 * of per-element changes. JadeAnnotationRenderer builds one per call, adds elements through
 * addAnnotationElement and puts it into the model under "annotation".
 */
package org.bratavia.annosys.message;

import java.util.LinkedList;
import java.util.List;

public class JadeAnnotation {
	
	/**
	 * Parameter order puts curatorComment before comment; JadeAnnotationRenderer passes the
	 * general comment in the curatorComment slot and "" as comment, which setComment may later
	 * replace.
	 */
	public JadeAnnotation(String recordName, String recordGuid, String annotatedBy, 
			String annotatedAt, String type, String curatorComment, String comment, String url) {
		setRecordName(recordName);
		setRecordGuid(recordGuid);
		setAnnotatedBy(annotatedBy);
		setAnnotatedAt(annotatedAt);
		setType(type);
		setComment(comment);
		setCuratorComment(curatorComment);
		setUrl(url);
		// Starts with an empty LinkedList, so elements keep the order in which they are added.
		setElements(new LinkedList<JadeAnnotationElement>());
	}
	
	/**
	 * Six-argument form for ordinary annotations; decision and decisionComment become "" through
	 * the element's delegating constructor.
	 */
	public void addAnnotationElement(String name, String selector, String old_value, 
			String new_value, String expectation, String comment) {
		getElements().add(new JadeAnnotationElement(name, selector, old_value, new_value,
				expectation, comment));
	}
	
	/**
	 * Eight-argument form, used for curation annotations, which adds the curator's decision text
	 * and its comment.
	 */
	public void addAnnotationElement(String name, String selector, String old_value, 
			String new_value, String expectation, String comment, String decision, String decisionComment) {
		getElements().add(new JadeAnnotationElement(name, selector, old_value, new_value,
				expectation, comment, decision, decisionComment));
	}
	
	/**
	 * Non-static inner class with public final fields, so each element is fixed once built and an
	 * instance needs an enclosing JadeAnnotation to be created.
	 */
	public class JadeAnnotationElement {
		
		public JadeAnnotationElement(String name, String selector, String oldValue, 
				String newValue, String expectation, String comment, String decision, String decisionComment) {
			this.name = name;
			this.selector = selector;
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.expectation = expectation;
			this.comment = comment;
			this.decision = decision;
			this.decisionComment = decisionComment;
		}
		
		public final String name;
		public final String selector;
		public final String oldValue;
		public final String newValue;
		public final String expectation;
		public final String comment;
		public final String decision;
		public final String decisionComment;

		public JadeAnnotationElement(String name, String selector, String oldValue, 
				String newValue, String expectation, String comment) {
			// Empty strings rather than null, so a template can read decision fields of plain
			// elements without a null check.
			this(name, selector, oldValue, newValue, expectation, comment, "", "");
		}
		
	}
	
	private String recordName;
	private String recordGuid;
	private String annotatedBy;
	private String annotatedAt;
	private String type;
	private String comment;
	private String curatorComment;
	private String url;

	private List<JadeAnnotationElement> elements;

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordGuid() {
		return recordGuid;
	}

	public void setRecordGuid(String recordGuid) {
		this.recordGuid = recordGuid;
	}

	public String getAnnotatedBy() {
		return annotatedBy;
	}

	public void setAnnotatedBy(String annotatedBy) {
		this.annotatedBy = annotatedBy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCuratorComment() {
		return curatorComment;
	}

	public void setCuratorComment(String curatorComment) {
		this.curatorComment = curatorComment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<JadeAnnotationElement> getElements() {
		return elements;
	}

	public void setElements(List<JadeAnnotationElement> elements) {
		this.elements = elements;
	}

	public String getAnnotatedAt() {
		return annotatedAt;
	}

	public void setAnnotatedAt(String annotatedAt) {
		this.annotatedAt = annotatedAt;
	}

}
