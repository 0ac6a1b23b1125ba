/*
 * Checked exception that GUID throws when a string matches no base or a record's namespace URI has
 * no prefix; each constructor passes its arguments straight to Exception.
 */
package org.bratavia.annosys.models;

public class GUIDException extends Exception {

	private static final long serialVersionUID = 1982452337346292653L;

	public GUIDException() {
		super();
	}

	public GUIDException(final String message) {
		super(message);
	}

	public GUIDException(final Throwable cause) {
		super(cause);
	}

	public GUIDException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public GUIDException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
