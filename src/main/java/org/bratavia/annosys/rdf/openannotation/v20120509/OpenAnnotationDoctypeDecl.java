/*
 * Wraps a DOCTYPE declaration node and stores its doctype name, internal subset, public id and
 * system id as literals from the content vocabulary, each read and written through RDFUtil. The
 * URI constructor types the new node with ContentInRDF.dtDecl. The copy constructor builds the
 * node in another model and copies the four literals.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;

public class OpenAnnotationDoctypeDecl extends OpenAnnotationResourceBase {

	public OpenAnnotationDoctypeDecl(Model model, String resourceURI) throws UnsupportedDataTypeException {
		super(model, resourceURI, ContentInRDF.dtDecl);
	}
	
	public OpenAnnotationDoctypeDecl(Model model, OpenAnnotationDoctypeDecl resource) throws UnsupportedDataTypeException {
		// The base copy runs first, so the setters below write onto the node it created in the
		// target model.
		super(model, resource);		
		this.setDoctypeName(resource.getDoctypeName());
		this.setInternalSubset(resource.getInternalSubset());
		this.setPublicId(resource.getPublicId());
		this.setSystemId(resource.getSystemId());
	}
	

	/**
	 * Adds nothing to the base constructor; the getters read values from the graph on demand.
	 */
	public OpenAnnotationDoctypeDecl(Model model, Resource resource) {
		super(model, resource);
	}
	
	public String getDoctypeName(){
		return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.doctypeName);
	}
	
	public Model setDoctypeName(String doctypeName){
		return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.doctypeName, doctypeName);
	}
	
	public String getInternalSubset(){
		return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.internalSubset);
	}
	
	public Model setInternalSubset(String internalSubset){
		return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.internalSubset, internalSubset);
	}
	
	public String getPublicId(){
		return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.publicId);
	}
	
	public Model setPublicId(String publicId){
		return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.publicId, publicId);
	}
	
	public String getSystemId(){
		return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.systemId);
	}
	
	public Model setSystemId(String systemId){
		return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.systemId, systemId);
	}
}
