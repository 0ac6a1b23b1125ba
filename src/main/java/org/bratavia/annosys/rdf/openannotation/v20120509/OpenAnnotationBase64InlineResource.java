/*
 * Inline body node typed ContentAsBase64 whose payload is the literal of the bytes property; the
 * copy constructor creates the node in the target model and then copies that literal.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;

public class OpenAnnotationBase64InlineResource extends OpenAnnotationInlineResource {

	/**
	 * @param model
	 * @param resourceURI
	 * @throws UnsupportedDataTypeException 
	 */
	public OpenAnnotationBase64InlineResource(Model model, String resourceURI) throws UnsupportedDataTypeException {
		super(model, resourceURI, ContentInRDF.ContentAsBase64);
	}
	
	public OpenAnnotationBase64InlineResource(Model model, OpenAnnotationBase64InlineResource resource) throws UnsupportedDataTypeException {
		// The base copy constructor runs first, so setBytes writes onto the node it created.
		super(model, resource);		
		this.setBytes(resource.getBytes());
	}

	public String getBytes(){
	    return RDFUtil.getPropertyLiteralAsString(this.getModel(), this.getResource(), ContentInRDF.bytes);
	}
	
	public Model setBytes(String bytes){
		return RDFUtil.addProperty(this.getModel(), this.getResource(), ContentInRDF.bytes, bytes);
	}

}
