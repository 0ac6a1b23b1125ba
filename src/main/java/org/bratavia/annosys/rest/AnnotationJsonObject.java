/*
 * Holds one annotation's summary for JSON output: its repository URI, annotator name, time and
 * motivation, set through the constructor's setters and read back by getters. AnnotationsPath
 * fills time with epoch milliseconds, and the comparator orders instances by that value.
 */
package org.bratavia.annosys.rest;

import java.net.URI;

public class AnnotationJsonObject {
	
	private URI repositoryURI;
	private String annotator;
	private long time;
	private String motivation;
	
	public AnnotationJsonObject(URI repositoryURI, String annotator, long time, String motivation) {
		this.setRepositoryURI(repositoryURI);
		this.setAnnotator(annotator);
		this.setTime(time);
		this.setMotivation(motivation);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public URI getRepositoryURI() {
		return repositoryURI;
	}

	public void setRepositoryURI(URI repositoryURI) {
		this.repositoryURI = repositoryURI;
	}

	public String getAnnotator() {
		return annotator;
	}

	public void setAnnotator(String annotator) {
		this.annotator = annotator;
	}

	public String getMotivation() {
		return motivation;
	} 
	
	public void setMotivation(String motivation) {
		this.motivation = motivation;
	}
}
