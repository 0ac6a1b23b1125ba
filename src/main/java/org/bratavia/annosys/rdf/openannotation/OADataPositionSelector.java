package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'Data Position Selector' OAResource as described in the Open Annotation Data Model.<br><br>
 * 
 * A selector is usually created with the help of the Selector or an target object by ussing the newSelector method.<br>
 * For example:<br>
 * {@code OATarget.newTarget().newSelectorWithClass(OAAnnotation.DataPositionSelectorIRI)}
 * <br><br>
 * 
 * Related classes and properties:<br>
 * <ul>
 * 	 <li>DataPositionSelector: http://www.w3.org/ns/oa#: oa:DataPositionSelector</li>
 * 	 <li>DataPosition: start, end</li>
 * </ul>
 * 
 *
 */
public class OADataPositionSelector extends OASelector
{
	private static final long serialVersionUID = -7861436712859956728L;

	static final Logger logger = LoggerFactory.getLogger(OADataPositionSelector.class);

	// Constructors
	/*
	* Constructors are not public. To create instances of this class, please call newInstance or copyInstance
	*/
	protected OADataPositionSelector(AnnotationStore store, Resource resource)
	{
		super(store, resource);
	}

	/**
	 * Creates a new anonymous DataPositionSelector.<br><br>
	 * To specify the target/source use the newSelector method of an OATarget object.<br><br>
	 * For example:<br>
	 * {@code OATarget.newTarget().newSelectorWithClass(OAAnnotation.DataPositionSelectorIRI)}
	 * 
	 * @param store The store object where the new selectpor is regesterd.
	 * @return The new selector object attached to the given store
	 */
	public static OADataPositionSelector newAnonymousInstance(AnnotationStore store)
	{
		// A blank node is created with the selector class added, so the selector's type is set
		// from the start.
		OADataPositionSelector result = new OADataPositionSelector(store, store.getModel().createResource());
		result.addClass(OAAnnotation.DataPositionSelectorIRI);
		return result;
	}

	public static OADataPositionSelector newInstanceWithUri(AnnotationStore store, String resourceId)
	{
		OADataPositionSelector result = new OADataPositionSelector(store, store.getModel().createResource(resourceId));
		result.addClass(OAAnnotation.DataPositionSelectorIRI);
		return result;
	}

	/**
	 * Creates new OADataPositionSelector without a store (independent of an existing Jena model).
	 * @param resourceId
	 * @return
	 */
	public static OADataPositionSelector newInstanceWithoutStore(String resourceId)
	{
		// The store is null here, so store-bound operations have no store to use on this selector.
		OADataPositionSelector result = new OADataPositionSelector(null, ResourceFactory.createResource(resourceId));
		result.addClass(OAAnnotation.DataPositionSelectorIRI);
		return result;
	}

	/**
	 * Returns the OADataPositionSelector object with the given URI from the store.
	 * @param store The store object where the new selectpor is regesterd.
	 * @param resourceURI
	 * @return
	 */
	public static OADataPositionSelector getInstanceFromStore(AnnotationStore store, String resourceURI)
	{
		// Wraps the stored resource without adding the class again.
		return new OADataPositionSelector(store, OAResource.getInstance(store, resourceURI).getResource());
	}

	/**
	 * Copies an exsting OADataPosition selector to a new other store.
	 * 
	 * @param store
	 * @param selectorToCopy
	 * @return
	 */
	public static OADataPositionSelector copyInstance(AnnotationStore store, OADataPositionSelector selectorToCopy)
	{
		// Copy selector resource whitout target resources
		OADataPositionSelector result = (OADataPositionSelector) OAResource.copyInstance(store, selectorToCopy);
		return result;
	}

	public OADataPositionSelector setStart(String start)
	{
		// Start is kept as a string literal, with no parsing or range check, and setLiteral takes
		// the place of any earlier value.
		this.setLiteral(OAAnnotation.startIRI, start);
		return this;
	}

	public String getStart()
	{
		return this.getLiteral(OAAnnotation.startIRI);
	}

	public OADataPositionSelector setEnd(String end)
	{
		// End, like start, is a plain string; nothing checks that end is not before start.
		this.setLiteral(OAAnnotation.endIRI, end);
		return this;
	}

	public String getEnd()
	{
		return this.getLiteral(OAAnnotation.endIRI);
	}

	// Static register methods

	/**
	 * @param store The store object where this object is regesterd.
	 * @param resourceURI
	 * @return The OASelector object with the given URI
	 */
	public static OASelector getInstance(AnnotationStore store, String resourceURI)
	{
		return OADataPositionSelector.getInstanceFromStore(store, resourceURI);
	}

	/**
	 * @param store The store object where the new selectpor is regesterd.
	 * @param resourceId
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store, String resourceId)
	{
		return OADataPositionSelector.newInstanceWithUri(store, resourceId);
	}

	/**
	 * @param resourceId
	 * @return
	 */
	public static OAResource newInstance(String resourceId)
	{
		return OADataPositionSelector.newInstanceWithoutStore(resourceId);
	}

	/**
	 * @param store The store object where the new selectpor is regesterd.
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store)
	{
		return OADataPositionSelector.newAnonymousInstance(store);
	}

}
