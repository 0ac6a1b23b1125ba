package org.bratavia.annosys.models;

/**
 * Checked exception, so callers must catch or declare it. The constructors only pass their
 * arguments on to Exception.
 */
public class ElementSelectorException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -1502255335976804474L;

	public ElementSelectorException() {
	}

	/**
	 * @param message
	 */
	public ElementSelectorException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ElementSelectorException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ElementSelectorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public ElementSelectorException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
