package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selector that marks a text span by start and end literals.
 */
public class OATextPositionSelector extends OASelector {
	private static final long		serialVersionUID	= -6727616928236162716L;

	@SuppressWarnings("unused")
	static final Logger			logger	= LoggerFactory.getLogger(OATextPositionSelector.class);

	/**
	 * Constructor restricted to package and subclass access.
	 * 
	 * @param store
	 *            the store
	 * @param resource
	 *            the wrapped resource
	 */
	protected OATextPositionSelector(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATextPositionSelector newInstance(AnnotationStore store) {
		// The resource gets a blank node id in the store.
		OATextPositionSelector result = new OATextPositionSelector(store, store.getModel().createResource());
		result.addClass(OAAnnotation.TextPositionSelectorIRI);
		return result;
	}

	/**
	 * Factory for getting instances from model or creating new.
	 */
	public static OATextPositionSelector newInstance(AnnotationStore store, String resourceURI) {
		// Uses the given URI in the store and adds the text-position-selector class to it.
		OATextPositionSelector result = new OATextPositionSelector(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.TextPositionSelectorIRI);
		return result;
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATextPositionSelector newInstance(String resourceURI) {
		// Built with no store, so the resource is not added to any model.
		OATextPositionSelector result = new OATextPositionSelector(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.TextPositionSelectorIRI);
		return result;
	}

	/**
	 * Factory for getting instances from a resource's id.
	 */
	public static OATextPositionSelector getInstance(AnnotationStore store, String resourceURI) {
		// Adds no class, so a resource that is not yet typed stays untyped.
		return new OATextPositionSelector(store, OAResource.getInstance(store, resourceURI).getResource());
	}

	/**
	 * Factory for instances that were retrieved from another store.
	 */
	public static OATextPositionSelector copyInstance(AnnotationStore store, OATextPositionSelector selector) {
		// The cast only works if OAResource.copyInstance returns this subclass.
		OATextPositionSelector result = (OATextPositionSelector) OAResource.copyInstance(store, selector);
		return result;
	}

	/**
	 * Start and end are stored as string literals, so no numeric range or order is enforced here.
	 */
	public OATextPositionSelector setStart(String start) {
		setLiteral(OAAnnotation.startIRI, start);
		return this;
	}

	public String getStart() {
		return getLiteral(OAAnnotation.startIRI);
	}

	public OATextPositionSelector setEnd(String end) {
		setLiteral(OAAnnotation.endIRI, end);
		return this;
	}

	public String getEnd() {
		return getLiteral(OAAnnotation.endIRI);
	}
}
