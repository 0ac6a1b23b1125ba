/*
 * Wraps a generic annotation body or target that can carry dc:format literals, and routes reading
 * and copying to the inline or specific resource wrappers when the types call for it. getInstance
 * inspects rdf:type values in a model, and newInstance dispatches on an existing wrapper's cached
 * type to copy it into another model. The Dublin Core constants give callers standard classes for
 * such resources.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTypes;
import com.hp.hpl.jena.vocabulary.DC_11;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.List;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationResource extends OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationResource.class);
	
	public final static Resource DataSet = DCTypes.Dataset;
	public final static Resource Image = DCTypes.Image;
	public final static Resource Sound  = DCTypes.Sound;
	public final static Resource Text  = DCTypes.Text;

	public OpenAnnotationResource(Model model, String resourceURI, Resource type) {
		super(model, resourceURI, type);
	}

	public OpenAnnotationResource(Model model, Resource resource) {
		super(model, resource);
	}

	/**
	 * After the base recreates the node and its type in the target model, each dc:format literal
	 * from the source is added, so formats survive the copy.
	 */
	public OpenAnnotationResource(Model model, OpenAnnotationResource resource) {
		super(model, resource);
		List<String> formats = resource.listFormats();
		for(String format : formats)
			addFormat(format);
	}

	public OpenAnnotationResource(Model model, String resourceURI) {
		super(model, resourceURI);
	}

	public OpenAnnotationResource(Model model, Resource resource, Resource type) {
		super(model, resource, type);
	}
	
	/**
	 * The first matching type in list order decides: any ContentInRDF-namespace type goes to the
	 * inline factory, oa:SpecificResource to the specific factory, and other types are skipped.
	 * For example, types [X, SpecificResource] give a specific resource. If nothing matches, a
	 * plain wrapper is returned.
	 */
	public static OpenAnnotationResourceBase getInstance(Model model, Resource resource) throws UnsupportedDataTypeException {
		List<Resource> types = RDFUtil.listPropertyObjects(model, resource, RDF.type);
		for(Resource type : types) {
			if(type.getNameSpace().equals(ContentInRDF.getURI()))
				return OpenAnnotationInlineResource.getInstance(model, resource);
			else if(type.equals(OpenAnnotationCore.SpecificResource))
				return OpenAnnotationSpecificResource.getInstance(model, resource);
		}
		return new OpenAnnotationResource(model, resource);
	}
	
	/**
	 * Every wrapper that is neither inline nor specific is cast to OpenAnnotationResource, so such
	 * a wrapper of another class throws ClassCastException.
	 */
	public static OpenAnnotationResourceBase newInstance(Model model, OpenAnnotationResourceBase resource) {
		if(resource.getType().getNameSpace().equals(ContentInRDF.getURI()))
			return OpenAnnotationInlineResource.newInstance(model, resource);
		else if(resource.getType().equals(OpenAnnotationCore.SpecificResource))
			return new OpenAnnotationSpecificResource(model, resource);
		else
			return new OpenAnnotationResource(model, (OpenAnnotationResource) resource);
	}
	
	public List<String> listFormats() {
		return RDFUtil.listPropertyLiteralsAsString(getModel(), getResource(), DC_11.format);
	}

	public Model addFormat(String format) {
		return RDFUtil.addProperty(getModel(), getResource(), DC_11.format, format);
	}
}
