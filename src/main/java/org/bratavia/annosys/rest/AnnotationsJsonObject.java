/*
 * Wraps the annotation list and its count as the top-level object that AnnotationsPath turns into
 * JSON with Gson.
 */
package org.bratavia.annosys.rest;

import java.util.List;

public class AnnotationsJsonObject {

	private List<AnnotationJsonObject> annotations;
	private Integer size;
	
	public AnnotationsJsonObject(List<AnnotationJsonObject> annotations, int size) {
		this.annotations = annotations;
		this.size = size;
	}	
}
