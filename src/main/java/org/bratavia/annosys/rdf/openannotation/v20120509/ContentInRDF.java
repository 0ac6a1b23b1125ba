/*
 * Vocabulary constants for the content-in-RDF namespace. Each class and property is built once,
 * when the class loads, from the namespace string plus a local name, so other classes compare
 * against and write these exact Jena terms instead of literal URIs. The resource and property
 * helpers differ only in whether they return a Resource or a Property.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class ContentInRDF {
	/**
	 * The namespace ends in '#', so local names are appended directly to form full URIs.
	 */
	protected static final String uri = "http://www.w3.org/2011/content#";

	/** returns the URI for this schema */
	public static String getURI()
	{ return uri; }

	protected static final Resource resource( String local )
	{ return ResourceFactory.createResource( uri + local ); }

	protected static final Property property( String local )
	{ return ResourceFactory.createProperty( uri, local ); }

	/**
	 * Builds a numbered member property, e.g. li(3) gives the namespace followed by '_3'.
	 */
	public static Property li( int i )
	{ return property( "_" + i ); }

	//classes
	public static final Resource ContentAsBase64 = resource("ContentAsBase64");
	public static final Resource ContentAsText = resource("ContentAsText");
	public static final Resource ContentAsXML = resource("ContentAsXML");

	//properties
	public static final Property bytes = property("bytes");
	public static final Property characterEncoding = property("characterEncoding");
	public static final Property chars = property("chars");
	public static final Property declaredEncoding = property("declaredEncoding");
	public static final Property dtDecl = property("dtDecl");
	public static final Property leadingMisc = property("leadingMisc");
	public static final Property rest = property("rest");
	public static final Property standalone = property("standalone");
	public static final Property version = property("version");

	//helper class
	public static final Property doctypeName = property("doctypeName");
	public static final Property internalSubset = property("internalSubset");
	public static final Property publicId = property("publicId");
	public static final Property systemId = property("systemId");
}
