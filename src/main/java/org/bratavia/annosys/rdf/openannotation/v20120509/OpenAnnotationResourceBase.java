/*
 * Holds the model, the wrapped RDF node and its cached rdf:type that every annotation wrapper
 * builds on, plus shared type lookup, removal and equality. Constructors do one of three things:
 * create the node with a given type, rebind an existing node into the model, or copy another
 * wrapper's URI and type into a new model. Constructors given no type resolve it at once through
 * getType, which subclasses may override.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.List;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationResourceBase.class);
	private Resource resource;
	private Model model;
	/**
	 * Cached rdf:type. It is protected so that subclass getType overrides can fill it.
	 */
	protected Resource type;

	protected OpenAnnotationResourceBase(Model model, String resourceURI, Resource type) {
		this.model = model;
		this.resource = model.createResource(resourceURI, type); 
		this.type = type;
	}

	protected OpenAnnotationResourceBase(Model model, Resource resource) {
		this.model = model;
		// inModel rebinds the node to this model, so later reads and writes go here rather than to
		// the node's original model.
		this.resource = resource.inModel(model).as(Resource.class);
		// This call runs any subclass override before the subclass constructor body, so an
		// override can rely only on model and resource being set.
		getType();
	}

	protected OpenAnnotationResourceBase(Model model, Resource resource, Resource type) {
		this.model = model;
		this.resource = resource.inModel(model).as(Resource.class);
		this.type = type;
	}

	protected OpenAnnotationResourceBase(Model model, OpenAnnotationResourceBase inlineResource) {
		this.model = model;
		// Only the URI and this single type statement are copied into the target model; subclass
		// copy constructors add the remaining properties.
		this.resource = model.createResource(inlineResource.getResource().getURI(), inlineResource.getType());
		this.type = inlineResource.getType();
	}

	protected OpenAnnotationResourceBase(Model model, String resourceURI) {
		this.model = model;
		// getResource adds no statement, so the node has types only if the model already holds
		// them.
		this.resource = model.getResource(resourceURI); 
		getType();
	}
	
	public Resource getType() {
		if(type == null) {
			List<Resource> types = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
            // Takes the first listed rdf:type; with no rdf:type the list is empty and get(0)
            // throws IndexOutOfBoundsException.
            type = types.get(0);
		}
		return type;
	}

	public Resource getResource() {
		return resource;
	}

	public Model getModel() {
		return model;
	}

	// properties are only removed when no other resource still references this one
	public void remove() {
		// removeProperties deletes only statements with this node as subject; statements pointing
		// at it stay.
		if(RDFUtil.listReferences(getModel(), getResource()).size() <= 1) 
			getResource().removeProperties();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the resource and the type URI, while equals also compares the model, so equal
		// objects still share a hash.
		result = prime * result + ((resource == null) ? 0 : resource.hashCode());
		result = prime * result + ((type == null) ? 0 : type.getURI().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OpenAnnotationResourceBase other = (OpenAnnotationResourceBase) obj;
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		if (resource == null) {
			if (other.resource != null)
				return false;
		} else if (!resource.equals(other.resource))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
