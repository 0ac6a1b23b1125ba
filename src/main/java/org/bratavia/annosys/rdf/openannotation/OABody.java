package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'Body' OAResource as described in the Open Annotation Data Model or in terms of the 'Resources' of 
 * the 'Basic Body' class in the Open Annotation Data Model.<br><br>
 * 
 * A body is usually created with the help of the {@link OAAnnotation} newBody method: <br> {@code OAAnnotation.newBody()} <br><br>
 * 
 * Related classes and properties:<br>
 * <ul>
 * 	 <li>optional body resources:
 * 	 	<ul>
 * 			<li>http://www.w3.org/ns/oa#: oa:Resource</li>
 * 			<li>http://www.w3.org/ns/oa#: oa:Body</li>
 * 	 	</ul>
 * 	 </li>
 * 	 <li>related properties:
 * 	 	<ul>
 * 			<li>RDF type: rdf:type</li>
 * 			<li>format</li>
 * 		</ul>
 * 	 </li>
 * </ul>
 * 
 *
 */
public class OABody extends OAResource
{
	private static final long serialVersionUID = 5854080986352511907L;

	static final Logger logger = LoggerFactory.getLogger(OABody.class);

	// Constructors
	/*
	* Constructors are not public. To create instances of this class, please call newInstance or copyInstance
	*/
	protected OABody(AnnotationStore store, OAResource resource)
	{
		super(store, resource);
	}

	protected OABody(AnnotationStore store, Resource resource, String contentTypeURI)
	{
		super(store, resource);
		// The content type becomes a class of the body, so listContentTypes returns it with all
		// other classes.
		this.addClass(contentTypeURI);
	}

	/**
	 * Creates a new anonymous body resource.
	 * 
	 * @param store The store object where the new body is regesterd.
	 * @param contentTypeURI URI of the body ContentType Class (e.g. 'http://purl.org/dc/dcmitype/Text', 'Text')
	 * @return The new OABody object (OAResource) attached to the store
	 */
	public static OABody newInstanceWithContentType(AnnotationStore store, String contentTypeURI)
	{
		// A resource without a URI is registered in the store, then wrapped with the content type as a
		// class.
		return new OABody(store, OAResource.newInstance(store, (String) null).getResource(), contentTypeURI);
	}

	/**
	 * Creates new OABody and regesters it in the Store.
	 * 
	 * @param store The store object where the new body is regesterd.
	 * @param resourceURI URI of the new Body instance.
	 * @param contentTypeURI URI of the body ContentType Class (e.g. 'http://purl.org/dc/dcmitype/Text', 'Text')
	 * @return The new OABody object (OAResource) attached to the store
	 */
	public static OABody newInstance(AnnotationStore store, String resourceURI, String contentTypeURI)
	{
		// Registers the resource in the store first, then wraps it and adds the content type as a
		// class.
		return new OABody(store, OAResource.newInstance(store, resourceURI).getResource(), contentTypeURI);
	}

	/**
	 * Creates a new body WITHOUT a store (independent of an existing Jena model).
	 * 
	 * @param resourceURI
	 * @return The new OABody object (OAResource)
	 */
	public static OABody newInstance(String resourceURI, String contentTypeURI)
	{
		// The store is null here, so store-bound operations have no store to use on this body.
		return new OABody(null, OAResource.newInstance(resourceURI).getResource(), contentTypeURI);
	}

	/**
	 * Returns the body resource with given URI from the given store.
	 * 
	 * @param store
	 * @param resourceURI
	 * @return
	 */
	public static OABody getInstanceFromStore(AnnotationStore store, String resourceURI)
	{
		return new OABody(store, OAResource.getInstance(store, resourceURI));
	}

	/**
	 * Copies an exsting OABody resource to a new other store.
	 * 
	 * @param store
	 * @param bodyToCopy
	 * @return
	 */
	public static OABody copyInstance(AnnotationStore store, OABody bodyToCopy)
	{
		// The cast relies on OAResource.copyInstance returning an OABody for an OABody argument;
		// any other type throws ClassCastException.
		OABody result = (OABody) OAResource.copyInstance(store, bodyToCopy);
		return result;
	}

	public OABody addContentType(String contentTypeURI)
	{
		this.addClass(contentTypeURI);
		return this;
	}

	public List<String> listContentTypes()
	{
		// Returns every class of the body, not only content types.
		return this.listClasses();
	}

	// Static util methods

	/**
	 * Returns the body resouce with given URI from the given store.
	 * 
	 * @param store
	 * @param resourceURI
	 * @return
	 */
	public static OAResource getInstance(AnnotationStore store, String resourceURI)
	{
		return OABody.getInstanceFromStore(store, resourceURI);
	}

	/**
	 * Creates a new body resource with the given content type.
	 * 
	 * @param store The store object where the new body is regesterd.
	 * @return The new OABody object (OAResource) attached to the store
	 */
	public static OAResource newInstance(AnnotationStore store, String contentTypeURI)
	{
		// Here the second argument is a content type URI and not a resource URI, unlike the
		// three-argument newInstance.
		return OABody.newInstanceWithContentType(store, contentTypeURI);
	}

}
