package org.bratavia.annosys.xml;

import java.net.URI;

/**
 * The predefined namespace context of ABCD 2.06 documents, returned by
 * {@link XMLNamespaceContext#getInstance(URI)}.
 * <p>
 * The prefix is the one the settings register for the ABCD namespace (<code>Namespace.abcd2.06b</code>),
 * so selectors normalised against the ABCD schema use the same prefix as the schema's own
 * declarations.
 */
public class ABCDNamespaceContext extends XMLNamespaceContext {

	/** The ABCD 2.06 namespace URI */
	public static final URI namespaceURI = URI.create("http://www.tdwg.org/schemas/abcd/2.06");

	/** The prefix of the ABCD 2.06 namespace */
	private static final String prefix = "abcd2.06b";

	/**
	 * Instances can be made only through getInstance.
	 */
	private ABCDNamespaceContext() {
		super();
		addNamespace(prefix, namespaceURI);
	}

	/**
	 * @return a new context holding the predefined mapping
	 */
	public static ABCDNamespaceContext getInstance() {
		// Each call builds a new context, so namespaces added to one context do not change
		// another.
		return new ABCDNamespaceContext();
	}
}
