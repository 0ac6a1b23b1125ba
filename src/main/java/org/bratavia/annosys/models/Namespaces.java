package org.bratavia.annosys.models;

import com.hp.hpl.jena.shared.PrefixMapping;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.NamespaceContext;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Namespaces is a container class for all available Namespace objects of annosys.
 * 
 * There are mappings from prefixes to namespaces and from namespace URIs to namespaces.
 * 
 */
public class Namespaces implements NamespaceContext, PrefixMapping {
	static final Logger logger = LoggerFactory.getLogger(Namespaces.class);
	private static final String configPrefix = "Namespace";

	private static Namespaces instance;

	private final TreeMap<String, Namespace> prefixNamespaces;
	private final TreeMap<URI, Namespace> namespaceURINamespaces;

	/**
	 * Builds both lookups from configuration keys starting with "Namespace.". The Namespace
	 * constructor reads each value array and throws if the URI entry is missing.
	 */
	private Namespaces() {
		this.prefixNamespaces = new TreeMap<String, Namespace>();
		this.namespaceURINamespaces = new TreeMap<URI, Namespace>();

		// read configuration and create annosys RDFNamespaces
		Iterator<String> schemaIt = Config.getInstance().getKeys(configPrefix + ".");
		String namespacePrefix;
		while(schemaIt.hasNext()) {
			// 	key:	configPrefix + "." + namespacePrefix
			//	value:	[namespaceURI, specificationType, specificationPath, specificationURI, namespaceDefault]

			namespacePrefix = schemaIt.next().substring(configPrefix.length() + 1);
			Namespace prefixNamespace = new Namespace(namespacePrefix, Config.getInstance().getStringArray(new StringBuilder("Namespace.").append(namespacePrefix).toString()));

			// prefix namespace lookup, take current, add new by prefix 
			getPrefixNamespaces().put(namespacePrefix, prefixNamespace);
						
			// namespace lookup, take current
			Namespace uriNamespace = getNamespaceURINamespaces().get(prefixNamespace.getNamespaceURI());
			// add new if 1) we have none or 2) the former one is non default
			if (uriNamespace == null || uriNamespace != null && !uriNamespace.isNamespaceDefault()) {
				getNamespaceURINamespaces().put(prefixNamespace.getNamespaceURI(), prefixNamespace);				
			} 
			logger.debug(new StringBuilder("Namespace added: ").append(prefixNamespace).toString());
		}
	}

	/**
	 * The first call reads the configuration; later calls return the same instance, so
	 * configuration changed afterwards is not seen.
	 */
	public static Namespaces getInstance() {
		if (instance == null)
			instance = new Namespaces();

		return instance;
	}

	public Namespace getNamespace(String prefix) {
		Namespace namespace = null;

		namespace = getPrefixNamespaces().get(prefix);

		return namespace;
	}

	/**
	 * Returns a namespace for a URI. Should a namespace URI be mapped to several prefixes, 
	 * the registered default prefix is returned.
	 * 
	 * @param namespaceURI
	 * @return
	 */
	public Namespace getNamespace(URI namespaceURI) {
		Namespace namespace = null;

		namespace = getNamespaceURINamespaces().get(namespaceURI);

		return namespace;
	}

	/**
	 * List namespaces that correspond to the namespaceURI. 
	 * The maps prefixes to the namespaces are considered.
	 * Should the named namespace be registered as default namespace,
	 * it is placed in front of the result list.
	 * 
	 * @param namespaceURI
	 * @return
	 */
	public List<Namespace> listNamespaces(URI namespaceURI) {
		List<Namespace> result = new ArrayList<Namespace>();
		for (String prefix : listPrefixes()) {
			Namespace namespace = getNamespace(prefix);
			// Prefixes are visited in sorted order and each default is inserted at index 0. With
			// defaults "a" and "b" the result therefore starts b, a.
			if (namespace.getNamespaceURI().equals(namespaceURI)) {
				// If default namespace, place in front
				if (namespace.isNamespaceDefault())
					result.add(0, namespace);
				else
					result.add(namespace);	
			}		
		}
		return result;

	}
	
	/**
	 * List all namespaces known to namespaces.
	 * 
	 * @return
	 */
	public List<Namespace> listNamespaces() {
		List<Namespace> result = new ArrayList<Namespace>();
		for (String prefix : listPrefixes()) {
			result.add(getNamespace(prefix));
		}
		return result;

	}

	/**
	 * Sorted set of defined prefixes. URIs can be retrieved by prefix using getNamespaceURI(prefix).
	 * 
	 * @return
	 */
	public Set<String> listPrefixes() {		
		// A live view of the prefix map's keys; removing a key here removes the namespace from
		// prefix lookup.
		return getPrefixNamespaces().keySet();
	}

	/**
	 * The namespaces must have namespaceURI as URI and have been registered.
	 * If the set of namespaces of a (URI) namespace have an default namespace, all prefixes of the default namespaces  
	 * are placed first in the result list. 
	 * If not, the order is unspecified.
	 * 
	 * @see {@link Namespace#isNamespaceDefault()}
	 * @param namespaceURI
	 * @return
	 */
	public List<String> listPrefixes(URI namespaceURI) {
		List<String> prefixes = new ArrayList<String>();

		// Checked here because listNamespaces(null) would match nothing and return an empty list.
		if (namespaceURI == null) 
			throw new IllegalArgumentException(this.getClass().getName() + "listPrefixes(null)");

		for (Namespace namespace : listNamespaces(namespaceURI)) {
			prefixes.add(namespace.getPrefix());
		}

		return prefixes;
	}

	/**
	 * Sorted set of defined namespace URIs. 
	 * 
	 * @return
	 */
	public Set<URI> listNamespaceURIs() {
		return getNamespaceURINamespaces().keySet();
	}
	
	/**
	 * Returns null if there is no such namespace, it returns the corresponding URI as a String else
	 * ("" if the namespace has no URI).
	 */
	@Override
	public String getNamespaceURI(String prefix) {
		String ns = null;
		
		if (prefix == null) throw new IllegalArgumentException("getNamespaceURI(null) called.");
		
		Namespace namespace = getNamespace(prefix);
		if (namespace == null)
			return null;
		URI nsURI = namespace.getNamespaceURI();
		ns = (nsURI == null ? "" : nsURI.toString());
		
		return ns;
	}

	/**
	 * If prefix not found prefix "" is returned!
	 * @see {@link #getNamespaceURI(String)}
	 * @param namespaceURI
	 * @return
	 */
	public String getPrefix(URI namespaceURI) {
		Namespace namespace;
		// Defaults to the empty string, so an unmapped URI cannot be told apart from a namespace
		// with an empty prefix.
		String prefix = "";
		
		if (namespaceURI == null) throw new IllegalArgumentException(this.getClass().getName() + ".getPrefix(null)");
		
		namespace = getNamespace(namespaceURI);
		if (namespace != null)
			prefix = namespace.getPrefix();
		return prefix;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
	 */
	@Override
	public String getPrefix(String namespaceUri) {
		// A null or malformed URI string makes URI.create throw instead of returning a prefix.
		return getPrefix(URI.create(namespaceUri));
	}

	/* 
	 * Same as listPrefixes.
	 * (non-Javadoc)
	 * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
	 */
	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		return listPrefixes(URI.create(namespaceURI)).iterator();
	}

	/* 
	 * Returns map from prefixes to namespaces.
	 */
	public TreeMap<String, Namespace> getPrefixNamespaces() {
		// Returns the live map, so changes made through it affect every lookup on the shared
		// instance.
		return prefixNamespaces;
	}

	/* 
	 * Returns map from namespace URIs to namespaces
	 */
	public TreeMap<URI, Namespace> getNamespaceURINamespaces() {
		return namespaceURINamespaces;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#getNsPrefixURI(java.lang.String)
	 */
	@Override
	public String getNsPrefixURI(String prefix) {
		return getNamespaceURI(prefix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#getNsURIPrefix(java.lang.String)
	 */
	@Override
	public String getNsURIPrefix(String uri) {
		return getPrefix(uri);
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#getNsPrefixMap()
	 */
	@Override
	public Map<String, String> getNsPrefixMap() {
		TreeMap<String, String> result = new TreeMap<String, String>();
		for (Namespace namespace : listNamespaces()) {
			result.put(namespace.getPrefix(), namespace.getNamespaceURI().toString());
		}
		return result;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#expandPrefix(java.lang.String)
	 */
	@Override
	public String expandPrefix(String prefixed) {
		String result = prefixed;
		
		// Only a name with exactly one colon is expanded. "dwc:x" becomes the URI of dwc followed
		// directly by "x", with no separator added. "a:b:c", "dwc:" (split drops the trailing
		// empty part) and unknown prefixes come back unchanged.
		String[] prefixedElement = prefixed.split(":");
		if (prefixedElement.length == 2) {
			String namespaceURI = getNamespaceURI(prefixedElement[0]);
			if (namespaceURI != null)
				result = namespaceURI + prefixedElement[1];
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#shortForm(java.lang.String)
	 */
	@Override
	public String shortForm(String uri) {
		String result = uri;
		
		// we split prefixes by looking at matching namespace uris
		for (URI namespaceURI : listNamespaceURIs()) {
			// A match is a plain string prefix test. URIs are visited in their sort order and the
			// last match wins. Every URI in this set has a namespace, so a matching prefix is
			// always found; a URI that matches none is returned unchanged.
			if (uri.startsWith(namespaceURI.toString()))
				// the last matching namespace uri wins
				result = getPrefix(namespaceURI.toString()) + ":" + uri.substring(namespaceURI.toString().length());
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#qnameFor(java.lang.String)
	 */
	@Override
	public String qnameFor(String uri) {
		// just like shortForm
		return shortForm(uri);
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#samePrefixMappingAs(com.hp.hpl.jena.shared.PrefixMapping)
	 */
	@Override
	public boolean samePrefixMappingAs(PrefixMapping other) {
		// Compares only the prefix-to-URI text, so differing specifications do not matter.
		return this.getNsPrefixMap().equals(other.getNsPrefixMap());
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#setNsPrefix(java.lang.String, java.lang.String)
	 */
	@Override
	public PrefixMapping setNsPrefix(String prefix, String uri) {
		// The registry is filled only from configuration; every PrefixMapping mutator and lock
		// throws NotImplementedException.
		throw new NotImplementedException();
	}

	/* 
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#removeNsPrefix(java.lang.String)
	 */
	@Override
	public PrefixMapping removeNsPrefix(String prefix) {
		throw new NotImplementedException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#setNsPrefixes(com.hp.hpl.jena.shared.PrefixMapping)
	 */
	@Override
	public PrefixMapping setNsPrefixes(PrefixMapping other) {
		throw new NotImplementedException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#setNsPrefixes(java.util.Map)
	 */
	@Override
	public PrefixMapping setNsPrefixes(Map<String, String> map) {
		throw new NotImplementedException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#withDefaultMappings(com.hp.hpl.jena.shared.PrefixMapping)
	 */
	@Override
	public PrefixMapping withDefaultMappings(PrefixMapping map) {
		throw new NotImplementedException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.hpl.jena.shared.PrefixMapping#lock()
	 */
	@Override
	public PrefixMapping lock() {
		throw new NotImplementedException();
	}

}
