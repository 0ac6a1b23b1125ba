/*
 * Represents an XPath selector as an RDF resource whose XPath expressions are stored as repeated
 * xpath literals. The copy constructor reads each expression from the source with listXPaths and
 * re-adds it with addXPath, so the copy carries the same XPaths in the given model. The
 * constructor taking a Resource wraps an existing node without adding anything.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.List;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationXPathSelector extends OpenAnnotationSelector {

    static final Logger logger = LoggerFactory.getLogger(OpenAnnotationXPathSelector.class);

    public OpenAnnotationXPathSelector(Model model, String resourceURI) {
        super(model, resourceURI, OpenAnnotationExtension.XPathSelector);
    }

    public OpenAnnotationXPathSelector(Model model, OpenAnnotationXPathSelector xPathSelector) {
        super(model, xPathSelector);

        // Each source expression is added as its own xpath property on this selector's resource.
        List<String> xPathStrings = xPathSelector.listXPaths();
        for (String xPathString : xPathStrings) {
            addXPath(xPathString);
        }

    }

    public OpenAnnotationXPathSelector(Model model, Resource resource) {
        super(model, resource);
    }

    /**
     * add a new XPath to this selector
     * 
     * @param xpath the XPath expression to add
     */
    public Model addXPath(String xpath) {
        // Adds one more xpath value to the resource, so a selector can hold several expressions.
        return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationExtension.xpath, xpath);
    }

    /**
     * get a list of all xpaths of this selector
     * 
     * @return xpath list
     */
    public List<String> listXPaths() {
        return RDFUtil.listPropertyLiteralsAsString(getModel(), getResource(), OpenAnnotationExtension.xpath);
    }

}
