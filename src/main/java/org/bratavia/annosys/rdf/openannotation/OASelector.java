/*
 * Serves as the common type of the selector wrappers and holds the factory that resolves an id in
 * a store to one of them. getInstance hides the OAResource method, so a lookup made through a
 * selector type returns a typed selector.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the selector types; getInstanceFromStore picks the subclass from the resource's rdf:type.
 */
public class OASelector extends OAResource {

	private static final long serialVersionUID = -7069738562722031958L;
	final static Logger logger = LoggerFactory.getLogger(OASelector.class);

	protected OASelector(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	public static OASelector getInstanceFromStore(AnnotationStore store, String resourceId) {
		OASelector result = null;
		
		OAResource resource = OAResource.getInstance(store, resourceId);
		if (resource != null) {
			// Classes are tested in this order and the first match wins, so a resource with
			// several selector classes becomes a fragment selector before any other kind. No known
			// class, or an id absent from the store, gives null.
			if (resource.hasClass(OAAnnotation.FragmentSelectorIRI)) {
				result = OAFragmentSelector.getInstanceFromStore(store, resourceId);
			} else if (resource.hasClass(OAAnnotation.TextPositionSelectorIRI)) {
				result = OATextPositionSelector.getInstance(store, resourceId);
			} else if (resource.hasClass(OAAnnotation.TextQuoteSelectorIRI)) {
				result = OATextQuoteSelector.getInstance(store, resourceId);
			} else if (resource.hasClass(OAAnnotation.DataPositionSelectorIRI)) {
				result = OADataPositionSelector.getInstanceFromStore(store, resourceId);
			} else if (resource.hasClass(OAAnnotation.SvgSelectorIRI)) {
				result = OASVGSelector.getInstanceFromStore(store, resourceId);
			}
		}
		
		return result;
	}
	public static OAResource getInstance(AnnotationStore store, String resourceId) {
		// The declared return type stays OAResource, while the object returned is an OASelector
		// subclass or null.
		return getInstanceFromStore(store, resourceId);
	}

}
