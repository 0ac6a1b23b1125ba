package org.bratavia.annosys.models;

/**
 * Checked exception for failures in the auth store.
 */
public class AuthStoreException extends Exception {

	/** Generated serial version UID. */
	private static final long	serialVersionUID	= 2964460931707415683L;

	/**
	 * @param message
	 */
	public AuthStoreException(String message) {
		// No cause is kept; use the other constructor when wrapping an underlying failure.
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public AuthStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
