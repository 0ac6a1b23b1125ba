package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'RequestHead State Selector' OAResource as described in the Open Annotation Data Model.<br><br>
 * 
 * A state is usually created with the help of the State or an target object by ussing the newState method. 
 * <br><br>
 * 
 * Related classes and properties:<br>
 * <ul>
 * 	 <li>Request: http://www.w3.org/ns/oa#: HttpRequestState</li>
 * 	 <li>Value: rdf:value</li>
 * </ul>
 * 
 *
 */
public class OARequestHeaderState extends OAState
{
	private static final long serialVersionUID = 2498179654768116815L;

	static final Logger logger = LoggerFactory.getLogger(OARequestHeaderState.class);

	// Constructors
	/*
	* Constructors are not public. To create instances of this class, please call newInstance or copyInstance
	*/
	protected OARequestHeaderState(AnnotationStore store, Resource resource)
	{
		super(store, resource);
	}

	/**
	 * Creates a new anonymous OARequestHeaderState.<br><br>
	 * To specify the target/source use the newState method of an OATarget object.
	 * 
	 * @param store The store object where the new state is regesterd.
	 * @return The new state object attached to the given store
	 */
	public static OARequestHeaderState newAnonymousInstance(AnnotationStore store)
	{
		// Blank node carrying the HttpRequestState class, so it has no URI of its own.
		OARequestHeaderState result = new OARequestHeaderState(store, store.getModel().createResource());
		result.addClass(OAAnnotation.HttpRequestStateIRI);
		return result;
	}

	public static OARequestHeaderState newInstanceWithUri(AnnotationStore store, String resourceURI)
	{
		OARequestHeaderState result = new OARequestHeaderState(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.HttpRequestStateIRI);
		return result;
	}

	/**
	 * Create a new object independent of an existing store or Jena model.
	 * @param resourceURI
	 * @return
	 */
	public static OARequestHeaderState newInstanceWithoutStore(String resourceURI)
	{
		// The store is null here, so store-bound operations have no store to use on this state.
		OARequestHeaderState result = new OARequestHeaderState(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.HttpRequestStateIRI);
		return result;
	}

	/**
	 * Returns an existing object from the store.
	 * @param store The store object where this object is regesterd.
	 * @param resourceId
	 * @return
	 */
	public static OARequestHeaderState getInstanceFromStore(AnnotationStore store, String resourceId)
	{
		// Wraps the stored resource without adding the class again.
		return new OARequestHeaderState(store, OAResource.getInstance(store, resourceId).getResource());
	}

	/**
	 * Copies an exsting OARequestHeaderState to a new other store.
	 * 
	 * @param store
	 * @param stateToCopy
	 * @return
	 */
	public static OARequestHeaderState copyInstance(AnnotationStore store, OARequestHeaderState stateToCopy)
	{
		// Copy state resource whitout target resources
		OARequestHeaderState result = (OARequestHeaderState) OAResource.copyInstance(store, stateToCopy);
		return result;
	}

	public OARequestHeaderState setValue(String value)
	{
		// The header value goes to rdf:value and takes the place of any earlier value.
		this.setLiteral(RDF.value.getURI(), value);
		return this;
	}

	public String getValue()
	{
		return this.getLiteral(RDF.value.getURI());
	}

	// Static register methods

	/**
	 * @param store The store object where this object is regesterd.
	 * @param resourceId
	 * @return The OAState object with the given URI
	 */
	public static OAState getInstance(AnnotationStore store, String resourceId)
	{
		return OARequestHeaderState.getInstanceFromStore(store, resourceId);
	}

	/**
	 * @param store The store object where the new state is regesterd.
	 * @param resourceURI
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store, String resourceURI)
	{
		return OARequestHeaderState.newInstanceWithUri(store, resourceURI);
	}

	/**
	 * @param resourceURI
	 * @return
	 */
	public static OAResource newInstance(String resourceURI)
	{
		return OARequestHeaderState.newInstanceWithoutStore(resourceURI);
	}

	/**
	 * @param store The store object where the new state is regesterd.
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store)
	{
		return OARequestHeaderState.newAnonymousInstance(store);
	}

}
