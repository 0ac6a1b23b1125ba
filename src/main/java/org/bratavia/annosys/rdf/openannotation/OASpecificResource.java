/*
 * Wraps an RDF resource typed as an Open Annotation specific resource and links it to a source,
 * selector, state and scope through four properties. The factories either create the node in a
 * store's model, by URI or as a blank node, or build a storeless resource from a URI alone, and
 * each adds the specific-resource class. getInstance only wraps an existing node. copyInstance and
 * remove walk the same four links, so a new link must be added to the getters, setters,
 * copyInstance and remove together.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OASpecificResource extends OAResource {
	private static final long					serialVersionUID	= -5065343896023507256L;


	static final Logger					logger	= LoggerFactory.getLogger(OASpecificResource.class);


	protected OASpecificResource(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	public static OASpecificResource newInstance(AnnotationStore store, String resourceURI) {
		OASpecificResource result = new OASpecificResource(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.SpecificResourceIRI);
		return result;
	}

	public static OASpecificResource newInstance(AnnotationStore store) {
		OASpecificResource result = new OASpecificResource(store, store.getModel().createResource());
		result.addClass(OAAnnotation.SpecificResourceIRI);
		return result;
	}

	public static OASpecificResource newInstance(String resourceURI) {
		// With no store, the resource comes from ResourceFactory outside any model, and the store
		// passed on is null.
		OASpecificResource result = new OASpecificResource(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.SpecificResourceIRI);
		return result;
	}

	/**
	 * Adds no class; returns null when the id names no stored resource.
	 */
	public static OASpecificResource getInstance(AnnotationStore store, String resourceId) {
		OAResource resource = OAResource.getInstance(store, resourceId);
		return resource == null ? null : new OASpecificResource(store, resource.getResource());
	}

	public static OASpecificResource copyInstance(AnnotationStore store, OASpecificResource spResource) {
		logger.debug(new StringBuilder("copyInstance(").append(spResource).append(")").toString());
		// Only the specific resource itself is copied here. Its source, selector and state are
		// then copied as separate resources, and so is its scope.
		OASpecificResource result = OASpecificResource.getInstance(store, OAResource.copyInstance(store, spResource).getId());
		if (spResource.getSource() != null)
			OAResource.copyInstance(store, spResource.getSource());
		if (spResource.getSelector() != null)
			OASelector.copyInstance(store, spResource.getSelector());
		if (spResource.getState() != null)
			OAState.copyInstance(store, spResource.getState());
		if (spResource.getScope() != null)
			OAResource.copyInstance(store, spResource.getScope());
		logger.debug(new StringBuilder("copyInstance(").append(spResource).append(") returns ").append(result).toString());
		return result;
	}

	@Override
	public void remove() {
		// All four links are read before anything is removed, including this resource's own
		// statements in super.remove.
		OAResource source = getSource();
		OASelector selector = getSelector();
		OAState state = getState();
		OAResource scope = getScope();

		// A linked resource is removed only when listReferences with a null property finds at most
		// one reference; a selector shared by two specific resources has two references and is
		// kept.
		if (source != null && source.listReferences((Property)null).size() <= 1) 
			source.remove(); 
		if (selector != null && selector.listReferences((Property)null).size() <= 1) 
			selector.remove();
		if (state != null && state.listReferences((Property)null).size() <= 1) 
			state.remove();
		if (scope != null && scope.listReferences((Property)null).size() <= 1) 
			scope.remove();
		super.remove();
	}

	public OAResource getSource() {
		return getResource(OAAnnotation.hasSourceIRI);
	}

	public OASpecificResource setSource(OAResource source) {
		setResource(OAAnnotation.hasSourceIRI, source);
		// Setters return this so calls can be chained, for example
		// newInstance(store).setSource(src).setSelector(sel).
		return this;
	}

	/**
	 * The linked node is wrapped again through OASelector.getInstanceFromStore, so the result follows
	 * whatever that lookup returns for the node's class.
	 */
	public OASelector getSelector() {
		OASelector result = null;
		OAResource selector = getResource(OAAnnotation.hasSelectorIRI);
		if (selector != null) 
			result = OASelector.getInstanceFromStore(getStore(), selector.getId());
		return result;
	}

	public OASpecificResource setSelector(OASelector selector) {
		setResource(OAAnnotation.hasSelectorIRI, selector);
		return this;
	}

	public OAState getState() {
		OAState result = null;
		OAResource state = getResource(OAAnnotation.hasStateIRI);
		// Resolved through OAState.getInstance, which yields null for a state that is neither a
		// time state nor an HTTP request state, so this getter can return null even when a state
		// is linked.
		if (state != null) 
			result = OAState.getInstance(getStore(), state.getId());
		return result;
	}

	public OASpecificResource setState(OAState state) {
		setResource(OAAnnotation.hasStateIRI, state);
		return this;
	}

	public OAResource getScope() {
		return getResource(OAAnnotation.hasScopeIRI);
	}

	/**
	 * Scope, like source, is returned as a plain OAResource with no subclass lookup.
	 */
	public OASpecificResource setScope(OAResource scope) {
		setResource(OAAnnotation.hasScopeIRI, scope);
		return this;
	}

}
