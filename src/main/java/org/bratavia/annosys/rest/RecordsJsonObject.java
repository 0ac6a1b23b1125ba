/*
 * Carries either one record with its annotations or a list of records, chosen by constructor; the
 * fields the chosen constructor does not use are null, which a default Gson leaves out of the
 * JSON.
 */
package org.bratavia.annosys.rest;

import java.util.List;

public class RecordsJsonObject {
	
	public final String record;
	public final Boolean hasAnnotation;
	public final List<AnnotationJsonObject> annotations;
	public final Integer size;
	public final List<String> records;
	
	public RecordsJsonObject(String record, Boolean hasAnnotation, List<AnnotationJsonObject> annotations, Integer size) {
		this.record = record;
		this.hasAnnotation = hasAnnotation;
		this.annotations = annotations;
		this.size = size;
		this.records = null;
	}	
	
	
	public RecordsJsonObject(List<String> records, Integer size) {
		this.records = records;
		this.size = size;
		this.record = null;
		this.hasAnnotation = null;
		this.annotations = null;
	}	
	
}
