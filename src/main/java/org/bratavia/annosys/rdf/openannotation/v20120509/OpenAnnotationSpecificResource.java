/*
 * Wraps an oa:SpecificResource, which ties one source resource to states, selectors and styles
 * linked by oa:hasSource, oa:hasState, oa:hasSelector and oa:hasStyle. Each list method reads the
 * linked nodes and wraps them, and each add method writes one linking triple. The copy constructor
 * copies the source and every state, selector and style into another model through their
 * newInstance factories, and remove deletes the linked parts before the resource itself.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationSpecificResource extends OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationSpecificResource.class);

	public OpenAnnotationSpecificResource(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.SpecificResource);
	}

	public OpenAnnotationSpecificResource(Model model,	Resource resource) {
		super(model, resource);
	}
	
	
	/**
	 * The base-typed argument is cast to OpenAnnotationSpecificResource, so a wrapper of another
	 * class throws ClassCastException. Each part is copied into the target model first and then
	 * linked. A style whose type is not oa:Style makes OpenAnnotationStyle.newInstance return
	 * null, and addStyle then throws NullPointerException.
	 */
	public OpenAnnotationSpecificResource(Model model,	OpenAnnotationResourceBase specificResource) {
		super(model, specificResource);
		
		OpenAnnotationSpecificResource resource = (OpenAnnotationSpecificResource) specificResource;
		// The source is re-read from the old model as a plain OpenAnnotationResource whose type is
		// its first rdf:type, and newInstance dispatches on that type.
		setSource((OpenAnnotationResource) OpenAnnotationResource.newInstance(model, resource.getSource()));
		
		List<OpenAnnotationState> states = resource.listStates();
        for(OpenAnnotationState state : states)
            addState(OpenAnnotationState.newInstance(model, state));
        
        List<OpenAnnotationSelector> selectors = resource.listSelectors();
        for(OpenAnnotationSelector selector : selectors)
            addSelector(OpenAnnotationSelector.newInstance(model, selector));

        
        List<OpenAnnotationStyle> styles = resource.listStyles();
        for(OpenAnnotationStyle style : styles)
            addStyle(OpenAnnotationStyle.newInstance(model, style));
	}


	/**
	 * Returns a wrapper only if some rdf:type equals oa:SpecificResource; otherwise it logs an
	 * error and returns null.
	 */
	public static OpenAnnotationResourceBase getInstance(Model model, Resource resource) {
		List<Resource> types = RDFUtil.listPropertyObjects(model, resource, RDF.type);
		for(Resource type : types) {
			if(type.equals(OpenAnnotationCore.SpecificResource))
				return new OpenAnnotationSpecificResource(model, resource);
		}
		logger.error("getInstance(): Unsupported SpecificResource type :" + resource.getURI());
		return null;
	}

	/**
	 * Builds a new wrapper on each call from the object of oa:hasSource, read through
	 * getRequiredPropertyObject.
	 */
	public OpenAnnotationResource getSource() {
		return new OpenAnnotationResource(getModel(), RDFUtil.getRequiredPropertyObject(getModel(),
				getResource(), OpenAnnotationCore.hasSource));
	}

	public Model setSource(OpenAnnotationResource source) {
		return RDFUtil.addProperty(getModel(), getResource(),
				OpenAnnotationCore.hasSource, source.getResource());
	}
		
	public List<Resource> listStatesAsResource() {
		return RDFUtil.listPropertyObjects(getModel(), getResource(),
				OpenAnnotationCore.hasState);
	}

	/**
	 * Wraps every linked state as OpenAnnotationState whatever its rdf:type; each wrapper takes
	 * its first rdf:type as its type.
	 */
	public List<OpenAnnotationState> listStates() {
		List<OpenAnnotationState> result = new ArrayList<OpenAnnotationState>();
		List<Resource> resources = listStatesAsResource();

		for(Resource resource : resources) 
			result.add(new OpenAnnotationState(getModel(), resource));
		
		return result;
	}

	public Model addState(OpenAnnotationState state) {
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.hasState, state.getResource());
	}
	
	public List<Resource> listSelectorsAsResource() {
		return RDFUtil.listPropertyObjects(getModel(), getResource(),
				OpenAnnotationCore.hasSelector);
	}

	public List<OpenAnnotationSelector> listSelectors() {
		List<OpenAnnotationSelector> result = new ArrayList<OpenAnnotationSelector>();
		List<Resource> resources = listSelectorsAsResource();

		// The type is read once per branch using only one rdf:type value; XPath typed selectors
		// are wrapped as XPath selectors, fragment typed ones as fragment selectors.
		for(Resource resource : resources)
			if(OpenAnnotationExtension.XPathSelector.equals(RDFUtil.getPropertyObject(getModel(), resource, RDF.type)))
				result.add(new OpenAnnotationXPathSelector(getModel(), resource)); 
			else if(OpenAnnotationCore.FragmentSelector.equals(RDFUtil.getPropertyObject(getModel(), resource, RDF.type)))
				result.add(new OpenAnnotationFragmentSelector(getModel(), resource));
			else
				result.add(new OpenAnnotationSelector(getModel(), resource));

		return result;
	}

	public Model addSelector(OpenAnnotationSelector selector) {
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.hasSelector, selector.getResource());
	}
	
	public List<Resource> listStylesAsResource() {
		return RDFUtil.listPropertyObjects(getModel(), getResource(),
				OpenAnnotationCore.hasStyle);
	}

	/**
	 * Like listStates, every linked style is wrapped as a plain OpenAnnotationStyle.
	 */
	public List<OpenAnnotationStyle> listStyles() {
		List<OpenAnnotationStyle> result = new ArrayList<OpenAnnotationStyle>();
		List<Resource> resources = listStylesAsResource();

		for(Resource resource : resources) 
			result.add(new OpenAnnotationStyle(getModel(), resource));
		
		return result;
	}

	public Model addStyle(OpenAnnotationStyle style) {
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.hasStyle, style.getResource());
	}
	
	@Override
	public void remove() {
		// Parts are removed while this node's links to them still exist. Styles always delete
		// their properties; states and selectors go through the base class check.
		for (OpenAnnotationState state : listStates())
			state.remove();
		for (OpenAnnotationSelector selector : listSelectors())
			selector.remove();
		for (OpenAnnotationStyle style : listStyles())
			style.remove();
		// getSource needs oa:hasSource to be present, so it must run before super.remove deletes
		// this node's properties.
		getSource().remove();
		super.remove();
	}

}
