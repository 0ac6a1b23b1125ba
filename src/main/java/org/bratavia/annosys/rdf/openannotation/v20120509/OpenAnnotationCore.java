/*
 * Vocabulary constants for the Open Annotation core namespace, each built once when the class
 * loads from the namespace string and a local name. OpenAnnotation checks rdf:type values against
 * this namespace and writes its body, target, agent, time, version and equivalence links with
 * these properties.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class OpenAnnotationCore {
    protected static final String uri = "http://www.w3.org/ns/openannotation/core/";

    /** returns the URI for this schema */
    public static String getURI()
    { return uri; }

    /**
     * Appends the local name to the namespace, which ends in '/', so resource("Annotation") gives
     * the namespace followed by Annotation.
     */
    protected static final Resource resource( String local )
    { return ResourceFactory.createResource( uri + local ); }

    /**
     * Gives the same full URI as resource() would, but as a Jena Property usable as a predicate.
     */
    protected static final Property property( String local )
    { return ResourceFactory.createProperty( uri, local ); }

    /**
     * Numbered member property, e.g. li(2) is the namespace followed by '_2'.
     */
    public static Property li( int i )
    { return property( "_" + i ); }

    //class
    public static final Resource Annotation = resource("Annotation");
    public static final Resource SpecificResource = resource("SpecificResource");
    public static final Resource State = resource("State");
    public static final Resource Selector = resource("Selector");
    public static final Resource FragmentSelector = resource("FragmentSelector");
    public static final Resource Style = resource("Style");
    
    //properties
    public static final Property hasBody = property("hasBody");
    public static final Property hasTarget = property("hasTarget");
    public static final Property annotator = property("annotator");
    public static final Property annotated = property("annotated");
    public static final Property generator = property("generator");
    public static final Property generated = property("generated");
    public static final Property modelVersion = property("modelVersion");
    public static final Property equivalent = property("equivalent");
    public static final Property hasSource = property("hasSource");
    public static final Property hasState = property("hasState");
    public static final Property when = property("when");
    public static final Property cachedSource = property("cachedSource");
    public static final Property hasSelector = property("hasSelector");
    
    public static final Property hasStyle = property("hasStyle");


}
