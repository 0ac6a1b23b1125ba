package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selector that marks text by its exact quote, with an optional prefix and suffix.
 */
public class OATextQuoteSelector extends OASelector{
	private static final long		serialVersionUID	= -2818184000330620565L;

	@SuppressWarnings("unused")
	static final Logger			logger	= LoggerFactory.getLogger(OATextQuoteSelector.class);

	/**
	 * Constructor restricted to package and subclass access.
	 * 
	 * @param store
	 *            the store
	 * @param resource
	 *            the wrapped resource
	 */
	protected OATextQuoteSelector(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATextQuoteSelector newInstance(AnnotationStore store) {
		// The resource gets a blank node id in the store.
		OATextQuoteSelector result = new OATextQuoteSelector(store, store.getModel().createResource());
		result.addClass(OAAnnotation.TextQuoteSelectorIRI);
		return result;
	}

	/**
	 * Factory for getting instances from model or creating new.
	 */
	public static OATextQuoteSelector newInstance(AnnotationStore store, String resourceURI) {
		// Uses the given URI in the store and adds the text-quote-selector class to it.
		OATextQuoteSelector result = new OATextQuoteSelector(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.TextQuoteSelectorIRI);
		return result;
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATextQuoteSelector newInstance(String resourceURI) {
		// Built with no store, so the resource is not added to any model.
		OATextQuoteSelector result = new OATextQuoteSelector(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.TextQuoteSelectorIRI);
		return result;
	}

	/**
	 * Factory for getting instances from a resource's id.
	 */
	public static OATextQuoteSelector getInstance(AnnotationStore store, String resourceURI) {
		// Adds no class, so a resource that is not yet typed stays untyped.
		return new OATextQuoteSelector(store, OAResource.getInstance(store, resourceURI).getResource());
	}

	/**
	 * Factory for instances that were retrieved from another store.
	 */
	public static OATextQuoteSelector copyInstance(AnnotationStore store, OATextQuoteSelector selector) {
		// The cast only works if OAResource.copyInstance returns this subclass.
		OATextQuoteSelector result = (OATextQuoteSelector) OAResource.copyInstance(store, selector);
		return result;
	}

	public OATextQuoteSelector setExact(String exact) {
		// The cast assumes setLiteral returns this same instance.
		return (OATextQuoteSelector) setLiteral(OAAnnotation.exactIRI, exact);
	}

	public String getExact() {
		return getLiteral(OAAnnotation.exactIRI);
	}

	/**
	 * The lower-case p in setprefix and getprefix is part of the public method names.
	 */
	public OATextQuoteSelector setprefix(String prefix) {
		return (OATextQuoteSelector) setLiteral(OAAnnotation.prefixIRI, prefix);
	}

	public String getprefix() {
		return getLiteral(OAAnnotation.prefixIRI);
	}

	public OATextQuoteSelector setSuffix(String suffix) {
		return (OATextQuoteSelector) setLiteral(OAAnnotation.suffixIRI, suffix);
	}

	public String getSuffix() {
		return getLiteral(OAAnnotation.suffixIRI);
	}

}
