/*
 * Inline resource of type ContentAsText whose content is a ContentInRDF chars literal. The text
 * can be read and written, and it is carried over when the resource is copied into another model.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;

public class OpenAnnotationTextInlineResource extends
		OpenAnnotationInlineResource {
	public OpenAnnotationTextInlineResource(Model model, String resourceURI) throws UnsupportedDataTypeException {
		super(model, resourceURI, ContentInRDF.ContentAsText);
	}
	
	public OpenAnnotationTextInlineResource(Model model, OpenAnnotationTextInlineResource inlineResource) throws UnsupportedDataTypeException {
		super(model, inlineResource);
		// Runs after the inline copy constructor, so the copy already has its classes, encoding
		// and equivalents when the text is added.
		setChars(inlineResource.getChars());
	}

	public OpenAnnotationTextInlineResource(Model model, Resource resource) throws UnsupportedDataTypeException {
		// Fixes ContentAsText as the cached type without reading the resource's own rdf:type
		// values.
		super(model, resource, ContentInRDF.ContentAsText);
	}
	
    public String getChars() {
            return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.chars);
    }

    public Model setChars(String chars) {
    		return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.chars, chars);
    }
}
