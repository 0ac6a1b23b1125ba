/*
 * Turns a stored state node into the wrapper for its concrete subclass by checking the node's RDF
 * classes.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAState extends OAResource {
	private static final long		serialVersionUID	= -8348651432987670885L;

	static final Logger				logger	= LoggerFactory.getLogger(OAState.class);

	/**
	 * Constructor restricted to package and subclass access.
	 * 
	 * @param store
	 *            the store
	 * @param resource
	 *            the wrapped resource
	 */
	protected OAState(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * Builds no wrapper itself; the chosen subclass's getInstance builds the result from the same
	 * id.
	 */
	public static OAState getInstance(AnnotationStore store, String resourceId) {
		OAState result = null;
		OAResource state = OAResource.getInstance(store, resourceId);
		// The time-state class is tested first, so a node carrying both classes becomes an
		// OATimeState, and a node with neither class gives null.
		if (state.hasClass(OAAnnotation.TimeStateIRI))
			result = OATimeState.getInstance(store, resourceId);
		else  if (state.hasClass(OAAnnotation.HttpRequestStateIRI))
			result = OARequestHeaderState.getInstance(store, resourceId);
		return result;
	}

}
