package org.bratavia.annosys.models;

/**
 * Checked exception for failures creating or loading a user profile.
 */
public class UserProfileException extends Exception {

	/** Generated serial version UID. */
	private static final long	serialVersionUID	= -1858231479466517380L;

	/**
	 * @param message
	 * @param cause
	 */
	public UserProfileException(String message, Throwable cause) {
		// The only constructor takes a cause, so this exception always wraps an underlying
		// failure.
		super(message, cause);
	}

}
