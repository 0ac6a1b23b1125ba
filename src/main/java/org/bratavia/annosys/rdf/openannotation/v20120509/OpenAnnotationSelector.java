/*
 * Wraps an annotation selector and copies selectors between models, creating XPath or fragment
 * subclasses when the source's type matches those classes.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationSelector extends OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationSelector.class);

	public OpenAnnotationSelector(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.Selector);
	}

	public OpenAnnotationSelector(Model model, OpenAnnotationSelector selector) {
		super(model, selector);
	}

	/**
	 * Protected so that subclasses can create their node with a more specific selector type.
	 */
	protected OpenAnnotationSelector(Model model, String resourceURI, Resource type) {
		super(model, resourceURI, type);
	}

	public OpenAnnotationSelector(Model model, Resource resource) {
		super(model, resource);
	}
	
	/**
	 * Dispatches on the cached type and casts to the matching subclass. Any other type is copied
	 * as a plain selector holding only its URI and type, after a warning.
	 */
	public static OpenAnnotationSelector newInstance(Model model, OpenAnnotationSelector selector) {
		if(selector.getType().equals(OpenAnnotationCore.FragmentSelector))
			return new OpenAnnotationFragmentSelector(model, (OpenAnnotationFragmentSelector) selector);
		else if(selector.getType().equals(OpenAnnotationExtension.XPathSelector))
			return new OpenAnnotationXPathSelector(model, (OpenAnnotationXPathSelector) selector);
		else {
			logger.warn("getInstance(): Unspecific Resource type :" + selector.getType().getURI());
			return new OpenAnnotationSelector(model, selector);
		}
	}

}
