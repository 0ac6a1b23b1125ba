/*
 * Represents an annotation target as a body subclass, so it shares content-type handling with
 * bodies. The creation factories first make the node through OAResource.newInstance and then pass
 * its Resource along with a content type. getInstance and copyInstance reuse existing or copied
 * nodes without adding a content type.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OATarget extends OABody {
	private static final long	serialVersionUID	= 2959936773326506743L;


	static final Logger		logger	= LoggerFactory.getLogger(OATarget.class);

	/**
	 * Used by getInstance; it wraps an existing OAResource and sets no content type.
	 */
	protected OATarget(AnnotationStore store, OAResource resource) {
		super(store, resource);
	}

	protected OATarget(AnnotationStore store, Resource resource, String contentTypeURI) {
		super(store, resource, contentTypeURI);
	}

	public static OATarget newInstance(AnnotationStore store, String contentTypeURI) {
		return new OATarget(store, OAResource.newInstance(store).getResource(), contentTypeURI);
	}

	public static OATarget newInstance(AnnotationStore store, String resourceURI, String contentTypeURI) {
		return new OATarget(store, OAResource.newInstance(store, resourceURI).getResource(), contentTypeURI);
	}

	public static OATarget newInstance(String resourceURI, String contentTypeURI) {
		return new OATarget(null, OAResource.newInstance(resourceURI).getResource(), contentTypeURI);
	}

	public static OATarget getInstance(AnnotationStore store, String resourceURI) {
		return new OATarget(store, OAResource.getInstance(store, resourceURI));
	}

	public static OATarget copyInstance(AnnotationStore store, OATarget target) {
		// The copy is cast to OATarget, so OAResource.copyInstance must return an object of that
		// type here.
		OATarget result = (OATarget) OAResource.copyInstance(store, target);
		return result;
	}

	@Override
	public OATarget addContentType(String contentTypeURI) {
		// Narrows the return type so chained calls stay typed as OATarget.
		return (OATarget) super.addContentType(contentTypeURI);
	}

	@Override
	public List<String> listContentTypes() {
		return super.listContentTypes();
	}

}
