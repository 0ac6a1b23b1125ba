package org.bratavia.annosys.xml;

/**
 * Checked exception for navigation failures, carrying only the standard message, cause and stack
 * trace options of Exception.
 */
public class XMLNavigatorException extends Exception {

	public XMLNavigatorException() {
		super();
	}

	/**
	 * @param message
	 */
	public XMLNavigatorException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public XMLNavigatorException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public XMLNavigatorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public XMLNavigatorException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
