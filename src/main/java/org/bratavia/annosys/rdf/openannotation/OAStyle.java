package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Style resource wrapper with no behaviour beyond the base class.
 */
public class OAStyle extends OAResource {
	private static final long		serialVersionUID	= 3352738204950750252L;

	@SuppressWarnings("unused")
	static final Logger			logger	= LoggerFactory.getLogger(OAStyle.class);

	/**
	 * Constructor restricted to package and subclass access.
	 * 
	 * @param store
	 *            the store
	 * @param resource
	 *            the wrapped resource
	 */
	protected OAStyle(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

}
