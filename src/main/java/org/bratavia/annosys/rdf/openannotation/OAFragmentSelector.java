package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'Fragment Selector' OAResource as described in the Open Annotation Data model.<br><br>
 * 
 * A Fragment Selector uses a specific syntax depending on the content-type of the target resource. Preferably these are formalized in a media type definition or
 * in an internet standard. The format used MUST be specified using the http://purl.org/dc/terms/conformsTo property. If no conformsTo property is specified, the 
 * default MUST be assumed to be http://www.w3.org/TR/media-frags/.<br><br>
 * 
 * A selector is usually created with the help of the Selector or an target object by using the newSelector method.<br>
 * For example:<br>
 * {@code OATarget.newTarget().newSelectorWithClass(OAAnnotation.FragmentSelectorIRI)}
 * <br><br>
 * 
 *
 */
public class OAFragmentSelector extends OASelector
{
	private static final long serialVersionUID = 2875907643003522597L;

	static final Logger logger = LoggerFactory.getLogger(OAFragmentSelector.class);

	/**
	 * SpecificationURI of {@link https://tools.ietf.org/html/rfc3236}
	 */
	public final static String rfc3236SpecificationURI = "http://tools.ietf.org/rfc/rfc3236";
	/**
	 * SpecificationURI of {@link https://tools.ietf.org/html/rfc3778}
	 */
	public final static String rfc3778SpecificationURI = "http://tools.ietf.org/rfc/rfc3778";
	/**
	 * SpecificationURI of {@link https://tools.ietf.org/html/rfc5147}
	 */
	public final static String rfc5147SpecificationURI = "http://tools.ietf.org/rfc/rfc5147";
	/**
	 * SpecificationURI of {@link https://tools.ietf.org/html/rfc3023}
	 */
	public final static String rfc3023SpecificationURI = "http://tools.ietf.org/rfc/rfc3023";
	/**
	 * SpecificationURI of {@link https://tools.ietf.org/html/rfc3870}
	 */
	public final static String rfc3870SpecificationURI = "http://tools.ietf.org/rfc/rfc3870";
	/**
	 * SpecificationURI of {@link https://www.w3.org/TR/media-frags/}
	 */
	public final static String w3cMediaFragmentsSpecificationURI = "http://www.w3.org/TR/media-frags/";
	/**
	 * SpecificationURI of {@link https://www.w3.org/TR/SVG/}
	 */
	public final static String svgSpecificationURI = "http://www.w3.org/TR/SVG/";

	// Constructors
	/*
	* Constructors are not public. To create instances of this class, please call newInstance or getInstance
	*/
	protected OAFragmentSelector(AnnotationStore store, Resource resource)
	{
		super(store, resource);
	}

	/**
	 * Creates a new anonymous Fragment Selector.<br><br>
	 * To specify the target/source use the newSelector method of an OATarget object.<br><br>
	 * For example:<br>
	 * {@code OATarget.newTarget().newSelectorWithClass(OAAnnotation.FragmentSelectorIRI)}
	 * 
	 * @param store The store object where the new selectpor is regesterd.
	 * @return The new selector object attached to the given store
	 */
	public static OAFragmentSelector newAnonymousInstance(AnnotationStore store)
	{
		// Blank node carrying the FragmentSelector class, so it has no URI of its own.
		OAFragmentSelector result = new OAFragmentSelector(store, store.getModel().createResource());
		result.addClass(OAAnnotation.FragmentSelectorIRI);
		return result;
	}

	public static OAFragmentSelector newInstanceWithUri(AnnotationStore store, String resourceURI)
	{
		OAFragmentSelector result = new OAFragmentSelector(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.FragmentSelectorIRI);
		return result;
	}

	/**
	 * Create a new object independent of an existing store or Jena model.
	 * @param resourceURI
	 * @return
	 */
	public static OAFragmentSelector newInstanceWithoutStore(String resourceURI)
	{
		// The store is null here, so store-bound operations have no store to use on this selector.
		OAFragmentSelector result = new OAFragmentSelector(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.FragmentSelectorIRI);
		return result;
	}

	/**
	 * Returns an existing object from the store.
	 * @param store The store object where this object is regesterd.
	 * @param resourceURI
	 * @return
	 */
	public static OAFragmentSelector getInstanceFromStore(AnnotationStore store, String resourceURI)
	{
		return new OAFragmentSelector(store, OAResource.getInstance(store, resourceURI).getResource());
	}

	public OAFragmentSelector setFragmentIdentifier(String fragmentIdentifier)
	{
		// The fragment identifier is stored as rdf:value, whose syntax is given by the conformsTo
		// specification.
		this.setLiteral(RDF.value.getURI(), fragmentIdentifier);
		return this;
	}

	public String getFragmentIdentifier()
	{
		return this.getLiteral(RDF.value.getURI());
	}

	/**
	 * Set the specification URI. See {@link OAFragmentSelector#rfc3778SpecificationURI}, {@link OAFragmentSelector#rfc5147SpecificationURI}
	 * {@link OAFragmentSelector#svgSpecificationURI}
	 * 
	 * @param specificationURI
	 * @return
	 */
	public OAFragmentSelector setConformsTo(String specificationURI)
	{
		// The specification is stored as a string literal and not as a resource link; with no
		// conformsTo, readers take the media fragments specification as the default.
		this.setLiteral(DCTerms.conformsTo.getURI(), specificationURI);
		return this;
	}

	public String getConformsTo()
	{
		// Returns null when no conformsTo is set, in which case the media fragments default
		// applies.
		return this.getLiteral(DCTerms.conformsTo.getURI());
	}

	// Static register methods

	/**
	 * @param store The store object where this object is regesterd.
	 * @param resourceURI
	 * @return The OASelector object with the given URI
	 */
	public static OASelector getInstance(AnnotationStore store, String resourceURI)
	{
		// Returns the selector with OASelector as the declared type.
		return OAFragmentSelector.getInstanceFromStore(store, resourceURI);
	}

	/**
	 * @param store The store object where the new selectpor is regesterd.
	 * @param resourceURI
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store, String resourceURI)
	{
		// Uses the URI form, so the selector is registered in the given store with its class.
		return OAFragmentSelector.newInstanceWithUri(store, resourceURI);
	}

	/**
	 * @param resourceURI
	 * @return
	 */
	public static OAResource newInstance(String resourceURI)
	{
		return OAFragmentSelector.newInstanceWithoutStore(resourceURI);
	}

	/**
	 * @param store The store object where the new selectpor is regesterd.
	 * @return
	 */
	public static OAResource newInstance(AnnotationStore store)
	{
		return OAFragmentSelector.newAnonymousInstance(store);
	}

}
