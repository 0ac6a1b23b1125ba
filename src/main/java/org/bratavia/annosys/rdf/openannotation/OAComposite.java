package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Composite resource (oa:Composite) holding a list of items (oa:item).
 * 
 *
 */
public class OAComposite extends OAResource
{
	private static final long serialVersionUID = 3748378943668761886L;

	static final Logger logger = LoggerFactory.getLogger(OAComposite.class);

	protected OAComposite(AnnotationStore store, Resource resource)
	{
		super(store, resource);
	}

	/**
	 * Creates an anonymous (=blank) Composite in the store.
	 * 
	 * @param store
	 * @return
	 */
	public static OAComposite newAnonymousInstance(AnnotationStore store)
	{
		// createResource() with no URI makes a blank node, so this Composite has no URI of its
		// own.
		OAComposite result = new OAComposite(store, store.getModel().createResource());
		result.addClass(OAAnnotation.CompositeIRI);
		return result;
	}

	/**
	 * Creates a Composite with the given URI attached to the Model of the Store.
	 * @param store
	 * @param resourceURI
     * @return
	 */
	public static OAComposite newInstanceWithUri(AnnotationStore store, String resourceURI)
	{
		OAComposite result = new OAComposite(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.CompositeIRI);
		return result;
	}

	/**
	 * Returns the Composite with the given id from the store.
	 * @param store
	 * @param resourceId
	 * @return
	 */
	public static OAComposite getInstanceFromStore(AnnotationStore store, String resourceId)
	{
		// A missing id makes OAResource.getInstance return null in OAAgent's null check, which
		// would throw here when getResource is called.
		return new OAComposite(store, OAResource.getInstance(store, resourceId).getResource());
	}

	/**
	 * Adds a Resource as a Item to a Composite.
	 * @param resource
	 * @return
	 */
	public OAComposite addItem(OAResource resource)
	{
		// Items are added and never replaced, so the same Composite can hold many items.
		this.addResource(OAAnnotation.itemIRI, resource);
		return this;
	}

	/**
	 * Removes an Item (Resource) from the Composite.
	 * @param resource
	 * @return
	 */
	public OAComposite removeItem(OAResource resource)
	{
		this.removeProperty(OAAnnotation.itemIRI, resource);
		return this;
	}

	/**
	 * Returns a String-List with URIs of all attached items.
	 * @return
	 */
	public List<String> listItems()
	{
		return this.listResources(OAAnnotation.itemIRI);
	}

	// Static util methods

	/**
	 * Returns a Composite with the given resourceURI from the store.
	 * @param store
	 * @param resourceId
	 * @return
	 */
	public static OAResource getInstance(AnnotationStore store, String resourceId)
	{
		return OAComposite.getInstanceFromStore(store, resourceId);
	}

	/**
	 * Creates a Composite with the given URI in the store.
	 * @param store
	 * @param resourceURI
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store, String resourceURI)
	{
		return OAComposite.newInstanceWithUri(store, resourceURI);
	}

	/**
	 * Creates an anonymous Composite in the store.
	 * @param store
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store)
	{
		return OAComposite.newAnonymousInstance(store);
	}

}
