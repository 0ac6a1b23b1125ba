/*
 * A serializable type with no state of its own.
 */
package org.bratavia.annosys.message;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1759780876386524727L;

}
