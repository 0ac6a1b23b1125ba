/*
 * Wraps an RDF resource typed in the ContentInRDF namespace, and picks or copies the concrete
 * Base64, text or XML subclass for it. getInstance chooses the subclass by reading the resource's
 * rdf:type values in a model. newInstance copies an existing wrapper into another model through
 * the copy constructors, which carry over extra classes, the character encoding and equivalents.
 * The content type is cached in the inherited type field on the first getType call, and
 * listClasses relies on it to leave that type out.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.List;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationInlineResource extends OpenAnnotationResource {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationInlineResource.class);

	public OpenAnnotationInlineResource(Model model, String resourceURI, Resource type) throws UnsupportedDataTypeException {
		super(model, resourceURI, type);
	}
	
	/**
	 * Copy constructor: the base constructor recreates the node with the same URI and content type
	 * in the target model, then this body adds every further rdf:type, the encoding if present,
	 * and each equivalent. Each equivalent is wrapped in the source model and then passed to the
	 * OpenAnnotation constructor that takes the target model; an InstantiationException skips only
	 * that equivalent after printing its stack trace.
	 */
	public OpenAnnotationInlineResource(Model model, OpenAnnotationInlineResource inlineResource) {
		super(model, inlineResource);

		// listClasses leaves out the content type, which the base constructor already wrote, so
		// only the other classes are added here.
		List<Resource> clazzes = inlineResource.listClasses();
		for(Resource clazz : clazzes) {
			addClass(clazz);
		}
		
		setCharacterEncoding(inlineResource.getCharacterEncoding());

		List<Resource> equivalents = inlineResource.listEquivalents();
		for(Resource equivalent : equivalents) {
			try {
				addEquivalent(new OpenAnnotation(model, new OpenAnnotation(inlineResource.getModel(), equivalent)));
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	public OpenAnnotationInlineResource(Model model, Resource resource) throws UnsupportedDataTypeException {
		super(model, resource);
	}

	public OpenAnnotationInlineResource(Model model, Resource resource, Resource type) throws UnsupportedDataTypeException {
		super(model, resource, type);
	}
	
	/**
	 * Returns the subclass for the first Base64, text or XML type found in the resource's rdf:type
	 * list, in list order; for example, types [ContentAsText, X] yield a text inline resource. If
	 * none of the three is present, it logs a warning and falls back to a plain inline resource,
	 * whose type is the first ContentInRDF-namespace rdf:type or stays null.
	 */
	public static OpenAnnotationResourceBase getInstance(Model model, Resource resource) throws UnsupportedDataTypeException {	
		List<Resource> types = RDFUtil.listPropertyObjects(model, resource, RDF.type);
		for(Resource type : types) {
			if(type.equals(ContentInRDF.ContentAsBase64))
				return new OpenAnnotationBase64InlineResource(model, resource.getURI());
			if(type.equals(ContentInRDF.ContentAsText))
				return new OpenAnnotationTextInlineResource(model, resource.getURI());
			if(type.equals(ContentInRDF.ContentAsXML))
				return new OpenAnnotationXMLInlineResource(model, resource.getURI());
		}
		
		logger.warn("getInstance(): Unspecific InlineResource type :" + resource.getURI());
		return new OpenAnnotationInlineResource(model, resource);
	}
	
	/**
	 * Dispatches on the wrapper's cached type and casts to the matching subclass, so a
	 * ContentAsText wrapper of another class throws ClassCastException. For any other type it logs
	 * an error and returns null, so callers must check the result. After an
	 * UnsupportedDataTypeException it logs two errors and also returns null.
	 */
	public static OpenAnnotationInlineResource newInstance(Model model, OpenAnnotationResourceBase inlineResource) {
		try {
			if(inlineResource.getType().equals(ContentInRDF.ContentAsBase64))
				return new OpenAnnotationBase64InlineResource(model, (OpenAnnotationBase64InlineResource) inlineResource);
			if(inlineResource.getType().equals(ContentInRDF.ContentAsText))
				return new OpenAnnotationTextInlineResource(model, (OpenAnnotationTextInlineResource) inlineResource);
			if(inlineResource.getType().equals(ContentInRDF.ContentAsXML))
				return new OpenAnnotationXMLInlineResource(model, (OpenAnnotationXMLInlineResource) inlineResource);

		} catch(UnsupportedDataTypeException e) {
			logger.error("newInstance(): Unsupported Datatype :" + inlineResource.getType().getURI());
		}
		logger.error("newInstance(): Unsupported inline resource type :" + inlineResource.getType().getURI());
		return null;
	}
	
	// the type of an inline resource is the first rdf:type from the ContentInRDF namespace
	@Override
	public Resource getType() {
		// Only a null cache triggers the lookup; if no rdf:type is in that namespace the field
		// stays null, and every later call searches again.
		if(type == null) {
			List<Resource> types = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
			for(Resource t : types) {
				if(t.getNameSpace().equals(ContentInRDF.getURI())) {
					type = t;
					break;
				}
			}
		}
		return type;
	}

	public Model addClass(Resource clazz) {
		return getModel().add(getResource(), RDF.type, clazz);
	}

	public List<Resource> listClasses() {
		List<Resource> result = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
		// Drops the content type from the list so that callers see only the additional classes.
		result.remove(getType());
		return result;
	}

    public String getCharacterEncoding() {
            return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.characterEncoding);
    }

    public Model setCharacterEncoding(String encoding) {
    		// A null encoding adds nothing and returns the model unchanged, so copying a resource
    		// without an encoding writes no literal.
    		if(encoding != null)
    			return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.characterEncoding, encoding);
    		else 
    			return getModel();
    }
	
    public Model addEquivalent(OpenAnnotation equivalent) {
        // Adds only the linking triple to the equivalent's node; none of the equivalent's own
        // statements are written by this call.
        return RDFUtil.addProperty(getModel(), getResource(),  OpenAnnotationCore.equivalent, equivalent.getResource());
    }

    public List<Resource> listEquivalents() {
            return RDFUtil.listPropertyObjects(getModel(), getResource(), OpenAnnotationCore.equivalent);
    }
}
