/*
 * Wraps an oa:Style and copies it to another model, keeping only its URI and type.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationStyle extends OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationStyle.class);

	public OpenAnnotationStyle(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.Style);
	}

	public OpenAnnotationStyle(Model model, OpenAnnotationStyle style) {
		super(model, style);
	}

	public OpenAnnotationStyle(Model model, Resource resource) {
		super(model, resource);
	}


	/**
	 * Any type other than oa:Style logs an error and returns null instead of copying.
	 */
	public static OpenAnnotationStyle newInstance(Model model, OpenAnnotationResourceBase style) {
		if(style.getType().equals(OpenAnnotationCore.Style)) 
			return new OpenAnnotationStyle(model, (OpenAnnotationStyle) style);
		else {
			logger.error("getInstance(): Unspecific Resource type :" + style.getType().getURI());
			return null;
		}
	}

	@Override
	public void remove() {
		// Skips the base class reference check, so the properties go even when other resources
		// still link to this style.
		getResource().removeProperties();
	}


}
