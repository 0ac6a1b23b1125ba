/*
 * Declares a holder for a string list, but its constructor and both methods each throw an Error as
 * soon as they are called, so creating an instance always fails.
 */
package org.bratavia.annosys.message;

import java.util.List;

public class ListDataProvider {

	private List<String> elements;

	public ListDataProvider( List<String> list ) {
		throw new Error( "Unresolved compilation problems: \n\tThe import org.eclipse.rap.addons cannot be resolved\n\tDataProvider cannot be resolved to a type\n" );
	}

	public Iterable< ? > getSuggestions() {
		throw new Error( "Unresolved compilation problem: \n" );
	}

	public String getValue( Object o ) {
		throw new Error( "Unresolved compilation problem: \n" );
	}

}
