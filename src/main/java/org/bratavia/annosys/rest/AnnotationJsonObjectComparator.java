/*
 * Orders annotation summaries newest first by negating the time comparison, so time 2000 sorts
 * before time 1000.
 */
package org.bratavia.annosys.rest;

import java.util.Comparator;

public class AnnotationJsonObjectComparator implements Comparator<AnnotationJsonObject> {

	// newest first
	@Override
	public int compare(AnnotationJsonObject arg0, AnnotationJsonObject arg1) {
		return -Long.compare(arg0.getTime(), arg1.getTime());
	}

}
