package org.bratavia.annosys.models;

/**
 * Checked exception for failures in the record store.
 */
public class RecordStoreException extends Exception {

	/** Generated serial version UID. */
	private static final long	serialVersionUID	= -7347223079497401472L;

	/**
	 * Default constructor
	 */
	public RecordStoreException() {
		super();
	}

	/**
	 * @param message
	 */
	public RecordStoreException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public RecordStoreException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public RecordStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public RecordStoreException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
