/*
 * Wraps one annotation node of a Jena Model and reads and writes its triples through RDFUtil, so
 * the graph holds the data; the only value this class caches is the main type. New annotations get
 * the core Annotation type and a modelVersion literal, while wrapping an existing node checks that
 * type first. The copy constructor rebuilds an annotation in another model from its classes,
 * agents, times, version, equivalents, body and targets, recursing into equivalents. remove
 * deletes the body and specific targets before the annotation's own triples.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.activation.UnsupportedDataTypeException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotation extends OpenAnnotationResourceBase{
	
	static final Logger logger = LoggerFactory.getLogger(OpenAnnotation.class);
	/**
	 * Written as the modelVersion literal of every annotation created from a URI.
	 */
	public static final String modelVersion = "http://www.openannotation.org/spec/core/20120509.html";
	
	/** Formatter for writing annotated, generated according to the W3C dateTime format
	 */
	public static final DateFormat w3cDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/**
	 * Builds a new formatter with the same pattern on each call; the annotated and generated
	 * setters and getters all use it, so times are parsed with the pattern they were written with.
	 */
	static DateFormat newW3cDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	/**
	 * @param model
	 * @param resourceURI
	 */
	public OpenAnnotation(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.Annotation);
		this.setModelVersion(modelVersion);
	}

	/**
	 * Instantiates a new OpenAnnotation resource from the given resource. Throws an InstantiationException if
	 * the resource type is not OpenAnnotationCore.Annotation
	 * @param resource
	 * @throws InstantiationException
	 */
	public OpenAnnotation(Model model, Resource resource) throws InstantiationException {
		super(model, resource);
		// getType returns null when no rdf:type lies in the core or extension namespace, and it
		// may pick an extension class instead of Annotation; in both cases construction fails.
		Resource type = this.getType();
		if (type !=null && type.equals(OpenAnnotationCore.Annotation))
			return;
		else
			throw new InstantiationException("Resource "+ resource.getURI()+"is not of type OpenAnnotation");
		
	}
	
	//copy constructor
	public OpenAnnotation(Model model, OpenAnnotation source){
		super(model,source);
		// Copies the cached main type so this wrapper need not search its own rdf:type triples.
		this.type = source.getType();
		// listClasses leaves out the main type, so only the extra rdf:type values are added here.
		List<Resource> clazzes = source.listClasses();
		for(Resource clazz: clazzes){
			this.addClass(clazz);
		}
		List<Resource> annotators = source.listAnnotators();
		for (Resource annotator: annotators){
			this.addAnnotator(new OpenAnnotationAgent(model, annotator));
		}
		List<Resource> generators = source.listGenerators();
		for (Resource generator: generators){
			this.addGenerator(new OpenAnnotationAgent(model, generator));
			
		}
		// If getAnnotated fails to parse, the exception also skips setGenerated; a null time read
		// here is replaced by the current time in either setter.
		try {
			this.setAnnotated(source.getAnnotated());
			this.setGenerated(source.getGenerated());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.setModelVersion(source.getModelVersion());
		List<Resource> equivalents = source.listEquivalents();
		for(Resource equivalent: equivalents){
			try {
				// The inner constructor checks that the equivalent is typed Annotation, and the
				// outer copy constructor copies it into the target model, recursing through its
				// own equivalents; a node that fails the check is skipped after its stack trace is
				// printed.
				this.addEquivalent(new OpenAnnotation(model,new OpenAnnotation(model,equivalent)));
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		logger.debug("OpenAnnotation(model,OpenAnnotation) ->Vor setBody");
		// getBody picks the body subclass, and newInstance makes the body in the target model; the
		// cast relies on newInstance returning an OpenAnnotationResource.
		this.setBody((OpenAnnotationResource) OpenAnnotationResource.newInstance(model, source.getBody()));
		logger.debug("OpenAnnotation(model,OpenAnnotation) ->Nach setBody");
		List<OpenAnnotationSpecificResource> targets = source.listTargets();
		for(OpenAnnotationSpecificResource target: targets){
		  this.addTarget( OpenAnnotationResource.newInstance(model, target));
		}
	}
	
	
	@Override
	public Resource getType() {
		// Lazy lookup: the first rdf:type in the core or extension namespace is cached. When none
		// matches, null is returned and the search runs again on the next call.
		if (type==null) {
			List<Resource> types = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
			for (Resource type : types){
				if (type.getNameSpace().equals(OpenAnnotationCore.getURI()) ||
					type.getNameSpace().equals(OpenAnnotationExtension.getURI())) {
					this.type = type;
					break;
				}
			}
		}
		return type;
	}

	/********************** Annotation specific methods ***************/

	public Model addClass(Resource annClass){
		return getModel().add(getResource(), RDF.type, annClass);
	}
	
	public List<Resource> listClasses(){
		List<Resource> result = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
		// List.remove drops only the first occurrence of the main type.
		result.remove(getType());
		return result;
	}
	
	public Model addAnnotator(OpenAnnotationAgent agent){
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.annotator, agent.getResource());
	}
	
	public List<Resource> listAnnotators(){
		return RDFUtil.listPropertyObjects(getModel(), getResource(), OpenAnnotationCore.annotator);
	}
	
	public Model addGenerator(OpenAnnotationAgent agent){
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.generator, agent.getResource());
	}
	
	
	public List<Resource> listGenerators(){
		return RDFUtil.listPropertyObjects(getModel(), getResource(), OpenAnnotationCore.generator);
	}
	
	/**
	 * Sets the ann:annotated Property to the given time.
	 * @param time null -> current time is used
	 * @return Model
	 */
	public Model setAnnotated(Calendar time){
		if (time==null) time = new GregorianCalendar();
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.annotated, time, newW3cDateFormat());
	}
	
	public Calendar getAnnotated() throws ParseException{
		return RDFUtil.getPropertyLiteralAsCalendar(getModel(), getResource(), OpenAnnotationCore.annotated, newW3cDateFormat());
	}
	
	/**
	 * Sets the ann:generated Property to the given time.
	 * @param time null -> current time is used
	 * @return Model
	 */
	public Model setGenerated(Calendar time){
		if (time==null) time = new GregorianCalendar();
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.generated, time, newW3cDateFormat());
	}
	
	public Calendar getGenerated() throws ParseException{
		return RDFUtil.getPropertyLiteralAsCalendar(getModel(), getResource(), OpenAnnotationCore.generated, newW3cDateFormat());
	}
	
	public Model setModelVersion(String modelVersion){
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.modelVersion, modelVersion);
	}
	
	public String getModelVersion(){
		return RDFUtil.getRequiredPropertyLiteralAsString(getModel(), getResource(), OpenAnnotationCore.modelVersion);
	}
	
	public Model addEquivalent(OpenAnnotation annotation){
		return RDFUtil.addProperty(getModel(), this.getResource(), OpenAnnotationCore.equivalent, annotation.getResource());
	}
	
	public List<Resource> listEquivalents(){
		return RDFUtil.listPropertyObjects(this.getModel(), getResource(), OpenAnnotationCore.equivalent);
	}
	
	
	public Model setBody(OpenAnnotationResource body){
		return RDFUtil.addProperty(getModel(), this.getResource(), OpenAnnotationCore.hasBody, body.getResource());
	}
	
	public OpenAnnotationResourceBase getBody(){
		OpenAnnotationResourceBase result = null;
		// A missing hasBody triple gives null, and an unsupported body type is logged and also
		// yields null.
		Resource body = RDFUtil.getPropertyObject(getModel(), getResource(), OpenAnnotationCore.hasBody);
		if (body == null) return null;
		try {
			result = OpenAnnotationResource.getInstance(getModel(), body);
		} catch (UnsupportedDataTypeException e) {
			logger.error("getBody(): Unspecific Body Resource type :"+body.getURI());
		}
		return result;
	}
	
	public Model addTarget(OpenAnnotationResourceBase target){
		return RDFUtil.addProperty(getModel(), getResource(), OpenAnnotationCore.hasTarget, target.getResource());
	}
	
	public List<Resource> listTargetsAsResource(){
		return RDFUtil.listPropertyObjects(getModel(), this.getResource(), OpenAnnotationCore.hasTarget);
	}
	
	/**
	 * lists the specific targets of this annotation
	 * @return
	 */
	public List<OpenAnnotationSpecificResource> listTargets(){
		ArrayList<OpenAnnotationSpecificResource> result = new ArrayList<OpenAnnotationSpecificResource>();
		for(Resource r: this.listTargetsAsResource()){
			// Every hasTarget object is wrapped as a specific resource, whatever its actual
			// rdf:type.
			result.add(new OpenAnnotationSpecificResource(this.getModel(), r));
		}
		return result;
	}
	
	/**
	 * Removes all References from this OpenAnnotation. Tries to also remove dangling Bodies and SpecificTargets
	 */
	@Override
	public void remove(){
		// The body and targets are reached through this node's hasBody and hasTarget triples, so
		// they are removed before super.remove; getBody builds a fresh wrapper on each of its two
		// calls.
		if (this.getBody()!=null){
			this.getBody().remove();
		}
		for (OpenAnnotationSpecificResource specificTarget: listTargets()){
			specificTarget.remove();
		}
		super.remove();
	}
	
}
