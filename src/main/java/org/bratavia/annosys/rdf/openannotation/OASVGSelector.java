/*
 * Wraps an RDF resource as an SVG selector whose SVG text is kept as the rdf:value literal. The
 * named factories create the resource in the store's model, or without a store, and tag it with
 * the SVG selector class. Lookups and copies only wrap an existing resource and add no class. The
 * static overloads at the end route the inherited factory signatures to these named factories.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OASVGSelector extends OASelector {

	private static final long serialVersionUID = 4593132930374333219L;
	final static Logger logger = LoggerFactory.getLogger(OASVGSelector.class);
	
	protected OASVGSelector(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * The named factories are called by the plain-named overloads below, which hide the
	 * OAResource factories of the same signature.
	 */
	public static OASVGSelector newAnonymousInstance(AnnotationStore store) {
		OASVGSelector result = new OASVGSelector(store, store.getModel().createResource());
		result.addClass(OAAnnotation.SvgSelectorIRI);
		return result;
	}
	public static OASVGSelector newInstanceWithUri(AnnotationStore store, String resourceURI) {
		OASVGSelector result = new OASVGSelector(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.SvgSelectorIRI);
		return result;
	}
	public static OASVGSelector newInstanceWithoutStore(String resourceURI) {
		OASVGSelector result = new OASVGSelector(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.SvgSelectorIRI);
		return result;
	}

	public static OASVGSelector getInstanceFromStore(AnnotationStore store, String resourceURI) {
		// The id must exist in the store, because the resource of the result of
		// OAResource.getInstance is taken directly; the rdf:type is not checked.
		return new OASVGSelector(store, OAResource.getInstance(store, resourceURI).getResource());
	}
	
	/**
	 * Wraps the resource of the plain OAResource that copyInstance builds.
	 */
	public static OASVGSelector copyInstance(AnnotationStore store, OASVGSelector selector) {
		// Any rdf:type of the source is among the copied statements, so a tagged source yields a
		// tagged copy.
		OASVGSelector result = new OASVGSelector(store, OAResource.copyInstance(store, selector).getResource());
		return result;
	}

	public OASVGSelector setValue(String value) {
		// Replaces an existing rdf:value rather than adding a second one.
		setLiteral(RDF.value.getURI(), value);
		return this;
	}
	public String getValue() {
		return getLiteral(RDF.value.getURI());
	}

	public static OASelector getInstance(AnnotationStore store, String resourceId) {
		// Unlike OASelector.getInstance, this wraps the resource as an SVG selector without
		// looking at its classes.
		return getInstanceFromStore(store, resourceId);
	}
	public static OAResource newInstance(AnnotationStore store, String resourceURI) {
		return newInstanceWithUri(store, resourceURI);
	}
	public static OAResource newInstance(String resourceURI) {
		return newInstanceWithoutStore(resourceURI);
	}
	public static OAResource newInstance(AnnotationStore store) {
		return newAnonymousInstance(store);
	}


}
