/*
 * Represents XML inline content as an RDF resource in a Jena model. Each getter reads, and each
 * setter adds, one literal property on that resource through RDFUtil: the declared encoding,
 * leading misc, rest, standalone and version. The doctype declaration is kept as a separate linked
 * resource wrapped by OpenAnnotationDoctypeDecl. The copy constructor moves every part from a
 * source instance into the target model, and remove deletes the linked doctype resource together
 * with this one.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;

public class OpenAnnotationXMLInlineResource extends OpenAnnotationInlineResource {

    public OpenAnnotationXMLInlineResource(Model model, String resourceURI)
        throws UnsupportedDataTypeException {
        // Passes the XML content type so the superclass records this resource as XML content.
        super(model, resourceURI, ContentInRDF.ContentAsXML);
    }

    public OpenAnnotationXMLInlineResource(Model model, OpenAnnotationXMLInlineResource xmlInlineResource)
        throws UnsupportedDataTypeException {
        super(model, xmlInlineResource);
        setDeclaredEncoding(xmlInlineResource.getDeclaredEncoding());
        // The doctype is rebuilt in the target model rather than reused, because setDtDecl links
        // only its resource and the source's resource may live in a different model.
        setDtDecl(new OpenAnnotationDoctypeDecl(model, xmlInlineResource.getDtDecl()));
        setLeadingMisc(xmlInlineResource.getLeadingMisc());
        setRest(xmlInlineResource.getRest());
        setStandalone(xmlInlineResource.getStandalone());
        setVersion(xmlInlineResource.getVersion());
    }

    public String getDeclaredEncoding() {
        return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.declaredEncoding);
    }

    public Model setDeclaredEncoding(String declaredEncoding) {
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.declaredEncoding, declaredEncoding);
    }

    public OpenAnnotationDoctypeDecl getDtDecl() {
        // Builds a new wrapper on each call around whatever object the dtDecl property points to.
        return new OpenAnnotationDoctypeDecl(getModel(), RDFUtil.getPropertyObject(getModel(), getResource(),
            ContentInRDF.dtDecl));
    }

    public Model setDtDecl(OpenAnnotationDoctypeDecl dtDecl) {
        // Links the doctype by its resource, so the declaration must already exist as a resource
        // in this model.
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.dtDecl, dtDecl.getResource());
    }

    public String getLeadingMisc() {
        return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.leadingMisc);
    }

    public Model setLeadingMisc(String leadingMisc) {
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.leadingMisc, leadingMisc);
    }

    public String getRest() {
        return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.rest);
    }

    public Model setRest(String rest) {
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.rest, rest);
    }

    public String getStandalone() {
        return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.standalone);
    }

    public Model setStandalone(String standalone) {
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.standalone, standalone);
    }

    public String getVersion() {
        return RDFUtil.getPropertyLiteralAsString(getModel(), getResource(), ContentInRDF.version);
    }

    public Model setVersion(String version) {
        return RDFUtil.addProperty(getModel(), getResource(), ContentInRDF.version, version);
    }

    @Override
    public void remove(){
        // The doctype is removed first, while it can still be found through this resource's dtDecl
        // property.
        getDtDecl().remove();
        super.remove();
    }

}
