/*
 * Checked exception reported by the publish methods of AnnotationStore; its constructors only pass
 * message, cause and the suppression and stack-trace flags on to Exception.
 */
package org.bratavia.annosys.models;

/**
 * Generische Ausnahme für AnnotationStore
 */
public class AnnotationStoreException extends Exception {

	private static final long serialVersionUID = -6743852014215909488L;

	public AnnotationStoreException() {
		super();
	}

	public AnnotationStoreException(String message) {
		super(message);
	}

	public AnnotationStoreException(Throwable cause) {
		super(cause);
	}

	public AnnotationStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public AnnotationStoreException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
