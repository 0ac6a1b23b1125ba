package org.bratavia.annosys.xml;

import java.net.URI;

/**
 * The predefined namespace context of BioCASE protocol 1.3 documents, returned by
 * {@link XMLNamespaceContext#getInstance(URI)}.
 * <p>
 * The prefix is the one the settings register for the BioCASE namespace (<code>Namespace.biocase</code>).
 */
public class BioCASENamespaceContext extends XMLNamespaceContext {

	/** The BioCASE protocol 1.3 namespace URI */
	public static final URI namespaceURI = URI.create("http://www.biocase.org/schemas/protocol/1.3");

	/** The prefix of the BioCASE protocol namespace */
	private static final String prefix = "biocase";

	private BioCASENamespaceContext() {
		// Instances can be made only through getInstance.
		super();
		addNamespace(prefix, namespaceURI);
	}

	/**
	 * @return a new context holding the predefined mapping
	 */
	public static BioCASENamespaceContext getInstance() {
		// Each call builds a new context, so namespaces added to one context do not change
		// another.
		return new BioCASENamespaceContext();
	}
}
