package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Selector represents a fragment contained in the URI {@link #getValue()} of 
 * a specific resource, see {@link OpenAnnotationSpecificResource}
 */
public class OpenAnnotationFragmentSelector extends OpenAnnotationSelector {
	
	/**
	 * The fragment is stored as an rdf:value literal on the selector node, not as a resource.
	 */
	static final Logger logger = LoggerFactory.getLogger(OpenAnnotationFragmentSelector.class);

	/**
	 * @param model
	 * @param resourceURI
	 */
	public OpenAnnotationFragmentSelector(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.FragmentSelector);
	}

	public OpenAnnotationFragmentSelector(Model model, Resource resource) {
		super(model, resource);
	}

	/**
	 * Instantiates a new OpenAnnotationFragmentSelector resource as a copy of the given selector.
	 * @param selector
	 */
	public OpenAnnotationFragmentSelector(Model model, OpenAnnotationFragmentSelector selector){
		// getValue uses the required-literal lookup, so copying a selector that has no value
		// follows RDFUtil's handling of a missing required literal.
		super(model, selector);
		this.setValue(selector.getValue());
	}
	
	/**
	 * The value is added as a literal string, so passing a URI here does not create a resource
	 * link.
	 */
	public Model setValue(String valueURI){
		return RDFUtil.addProperty(getModel(), getResource(), RDF.value, valueURI);
	}
	public String getValue(){
		return RDFUtil.getRequiredPropertyLiteralAsString(getModel(), getResource(), RDF.value);
	}
	
	

}
