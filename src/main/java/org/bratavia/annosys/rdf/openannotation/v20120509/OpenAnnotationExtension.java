/*
 * Vocabulary constants for the Open Annotation extension namespace: motivation, selector, style
 * and composite classes plus selector properties, each built once when the class loads from the
 * namespace string and a local name. OpenAnnotation.getType accepts any rdf:type in this namespace
 * as well as the core one, so one of these classes may be picked as an annotation's cached main
 * type.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class OpenAnnotationExtension {
	protected static final String uri = "http://www.w3.org/ns/openannotation/extension/";

	/** returns the URI for this schema */
	public static String getURI()
	{ return uri; }

	/**
	 * Concatenates namespace and local name; the namespace ends in '/', so no separator is added.
	 */
	protected static final Resource resource( String local )
	{ return ResourceFactory.createResource( uri + local ); }

	/**
	 * Uses the same URI scheme as resource(), returned as a Jena Property for use as a predicate.
	 */
	protected static final Property property( String local )
	{ return ResourceFactory.createProperty( uri, local ); }

	/**
	 * Numbered member property, e.g. li(1) is the namespace followed by '_1'.
	 */
	public static Property li( int i )
	{ return property( "_" + i ); }


	//Classes
	/* Extension Motivations (Classes) */
	public static final Resource Bookmark = resource("Bookmark");
	public static final Resource Change = resource("Change");
	public static final Resource Classification = resource("Classification");
	public static final Resource Comment = resource("Comment");
	public static final Resource Description = resource("Description");
	public static final Resource Highlight = resource("Highlight");
	public static final Resource Link = resource("Link");
	public static final Resource Moderation = resource("Moderation");
	public static final Resource Question = resource("Question");
	public static final Resource Reference = resource("Reference");
	public static final Resource Reply = resource("Reply");
	public static final Resource Tag = resource("Tag");

	/* Extension Selectors (Classes) */
	public static final Resource TextOffsetSelector = resource("TextOffsetSelector");
	public static final Resource TextQuoteSelector = resource("TextQuoteSelector");
	public static final Resource SvgSelector = resource("SvgSelector");
	public static final Resource XPathSelector = resource("XPathSelector");

	/* Extension Styles (Classes) */
	public static final Resource CssValueStyle = resource("CssValueStyle");
	public static final Resource XsltStyle = resource("XsltStyle");

	/* Extension Composite Types (Classes) */
	public static final Resource CompositeState = resource("CompositeState");
	public static final Resource CompositeSelector = resource("CompositeSelector");
	public static final Resource CompositeStyle = resource("CompositeStyle");



	//Properties
	public static final Property offset = property("offset");
	public static final Property range = property("range");
	public static final Property exact = property("exact");
	public static final Property prefix = property("prefix");
	public static final Property suffix = property("suffix");
	public static final Property hasSemanticTag = property("hasSemanticTag");
	public static final Property xpath = property("xpath");
}
