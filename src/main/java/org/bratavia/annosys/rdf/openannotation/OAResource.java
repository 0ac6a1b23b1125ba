/*
 * Wraps one Jena RDF resource together with the AnnotationStore whose model holds its statements,
 * and offers string-keyed helpers to add, replace, read, list and remove its properties, rdf:type
 * classes, literals and date literals. Each public method taking a property IRI builds a Jena
 * Property and hands it to a protected Property-based counterpart, and that counterpart works
 * through getResource(). getResource() rebinds the kept resource to the store's model on every
 * call, so all reads and writes go to that model; without a store the model is null. Resources are
 * addressed by id, meaning a URI or the label of an anonymous node. A lookup by id returns null
 * when the model holds neither form. The public mutators other than remove return this so calls
 * can be chained.
 */
package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAResource implements Serializable {

	private static final long serialVersionUID = 6473684389384192387L;
	final static Logger logger = LoggerFactory.getLogger(OAResource.class);
	/**
	 * The wrapped node; read it through getResource() so that it is bound to the store's model
	 * rather than to whatever model it was created in.
	 */
	private Resource resource;
	/**
	 * Null for instances from the store-less factories, in which case getModel() yields null.
	 */
	private AnnotationStore store;
	
	/**
	 * Shares the Jena resource of the given wrapper but pairs it with the given store.
	 */
	protected OAResource(AnnotationStore store, OAResource resource) {
		this(store, resource.getResource());
	}

	protected OAResource(AnnotationStore store, Resource resource) {
		setStore(store);
		setResource(resource);
	}

	public static OAResource newInstance(AnnotationStore store, String resourceURI) {
		OAResource result = new OAResource(store, store.getModel().createResource(resourceURI));
		return result;
	}

	public static OAResource newInstance(AnnotationStore store) {
		OAResource result = new OAResource(store, store.getModel().createResource());
		return result;
	}

	public static OAResource newInstance(String resourceURI) {
		// No store is attached, so getModel() returns null and the store-based lookups cannot be
		// used on this instance.
		return new OAResource(null, ResourceFactory.createResource(resourceURI));
	}

	public static OAResource newInstance() {
		return new OAResource(null, ResourceFactory.createResource());
	}

	/**
	 * The store must not be null because its model is queried; a null id, or an id that matches
	 * neither a URI nor an anonymous node in the model, gives null.
	 */
	public static OAResource getInstance(AnnotationStore store, String resourceId) {
		OAResource result = null;
		if (resourceId != null) {
			// look the id up as URI first, then as anonymous id
			RDFNode node = store.getModel().getRDFNode(NodeFactory.createURI(resourceId));
			if (! store.getModel().containsResource(node)) {
				// AnonId.create turns the same string into a blank-node label, so an id that
				// getId() returned for an anonymous resource is found here.
				node = store.getModel().getRDFNode(NodeFactory.createAnon(AnonId.create(resourceId)));
				if (! store.getModel().containsResource(node)) {
					node = null;
				}
			}
			if (node != null) {
				result = new OAResource(store, node.as(Resource.class));
			}
		}
		return result;
	}

	public static OAResource getInstance(AnnotationStore store, Resource resource) {
		OAResource result = null;
		if (resource != null) {
			result = new OAResource(store, resource);
		}
		return result;
	}

	/**
	 * A new Instance of the resource will be made and the properties will be copied
	 */
	public static OAResource copyInstance(AnnotationStore dest, OAResource resource) {
		logger.debug("copyInstance({}, {})", dest, resource);
		OAResource result = null;
		// The copy keeps the identity of the source: the same blank-node label or the same URI,
		// created in the destination model. The source must be anonymous or a URI resource and
		// must have a store, because both are used below.
		if (resource.isAnonymous()) {
			result = new OAResource(dest, dest.getModel().createResource(new AnonId(resource.getAnonymousId())));
		} else if (resource.isURIResource()) {
			result = new OAResource(dest, dest.getModel().createResource(resource.getURI()));
		}
		logger.debug("copyInstance().result.getStore().isInTransaction()={}", result.getStore().isInTransaction());
		logger.debug("copyInstance().resource.getStore().isInTransaction()={}", resource.getStore().isInTransaction());
		// listProperties yields the source's statements with the source node as subject. Because
		// the new node has the same label or URI, adding them to the destination model attaches
		// them to the copy. Statements in which the source is the object are not copied.
		result.getModel().add(resource.getResource().listProperties());
		logger.debug("copyInstance(" + resource + ") returns " + result);
		return result;
	}

	public void remove() {
		// Deletes only the statements with this resource as subject; statements that point at it
		// as object stay in the model.
		getResource().removeProperties();
	}

	public OAResource addClass(String classURI) {
		// Classes are kept as rdf:type statements, so the class methods below are the generic
		// property methods applied to rdf:type.
		addResource(RDF.type, ResourceFactory.createResource(classURI));
		return this;
	}
	public List<String> listClasses() {
		// Only URI-named classes are listed, because listURIResources skips blank-node types.
		return listURIResources(RDF.type.getURI());
	}
	public boolean hasClasses() {
		return hasProperty(RDF.type.getURI());
	}
	public boolean hasClass(String classIRI) {
		// The class IRI is resolved through the store by getInstance, so an IRI that appears
		// nowhere in the model gives false.
		return hasResource(RDF.type.getURI(), classIRI);
	}
	public OAResource removeClass(String classURI) {
		// As with hasClass, the class IRI is resolved through the store and must occur in the
		// model.
		removeProperty(RDF.type.getURI(), classURI);
		return this;
	}
	public OAResource removeClasses() {
		removeAllProperties(RDF.type.getURI());
		return this;
	}
	
	public OAResource addResource(String propertyIRI, OAResource resource) {
		addResource(ResourceFactory.createProperty(propertyIRI), resource.getResource());
		return this;
	}
	public OAResource addResource(String propertyIRI, String resourceId) {
		// The object id is resolved in this resource's store, so it must name an existing URI or
		// anonymous node there.
		return addResource(propertyIRI, getInstance(getStore(), resourceId));
	}
	public OAResource addLiteral(String propertyIRI, String literal) {
		addLiteral(ResourceFactory.createProperty(propertyIRI), literal);
		return this;
	}
	public OAResource addCalendar(String propertyIRI, Calendar time, DateFormat dateFormat) {
		addCalendar(ResourceFactory.createProperty(propertyIRI), time, dateFormat);
		return this;
	}
	
	public OAResource setResource(String propertyIRI, OAResource resource) {
		setResource(ResourceFactory.createProperty(propertyIRI), resource.getResource());
		return this;
	}
	public OAResource setURIResource(String propertyIRI, String resourceURI) {
		// Unlike setResource(String, OAResource), the URI is not looked up in the store; a fresh
		// URI node is used as the object.
		setResource(ResourceFactory.createProperty(propertyIRI), ResourceFactory.createResource(resourceURI));
		return this;
	}
	public OAResource setLiteral(String propertyIRI, String literal) {
		setLiteral(ResourceFactory.createProperty(propertyIRI), literal);
		return this;
	}
	public OAResource setCalendar(String propertyIRI, Calendar time, DateFormat dateFormat) {
		setCalendar(ResourceFactory.createProperty(propertyIRI), time, dateFormat);
		return this;
	}
	
	public OAResource getResource(String propertyIRI) {
		// Reads one object of the property, turns it into its id and resolves that id again in the
		// store. A missing property gives a null id and so a null result.
		return getInstance(getStore(), getId(getResource(ResourceFactory.createProperty(propertyIRI))));
	}
	public String getLiteral(String propertyIRI) {
		return getLiteral(ResourceFactory.createProperty(propertyIRI));
	}
	public Calendar getCalendar(String propertyIRI, DateFormat dateFormat) throws ParseException {
		return getCalendar(ResourceFactory.createProperty(propertyIRI), dateFormat);
	}
	
	/**
	 * Works in the reverse direction: collects the ids of the subjects that point at this resource
	 * through the property.
	 */
	public List<String> listSubjects(String propertyIRI) {
		ArrayList<String> result = new ArrayList<String>();
		for (Resource obj : listSubjects(ResourceFactory.createProperty(propertyIRI))) {
			result.add(getId(obj));
		}
		return result;
	}
	public List<String> listResources(String propertyIRI) {
		ArrayList<String> result = new ArrayList<String>();
		for (Resource obj : listResources(ResourceFactory.createProperty(propertyIRI))) {
			result.add(getId(obj));
		}
		return result;
	}
	public List<String> listAnonymousIds(String propertyIRI) {
		ArrayList<String> result = new ArrayList<String>();
		for (Resource obj : listResources(ResourceFactory.createProperty(propertyIRI))) {
			if (obj.isAnon()) {
				// Only blank-node objects are kept, reported by their label string, which
				// getInstance can resolve back to the node.
				result.add(obj.getId().getLabelString());
			}
		}
		return result;
	}
	public List<String> listURIResources(String propertyIRI) {
		ArrayList<String> result = new ArrayList<String>();
		for (Resource obj : listResources(ResourceFactory.createProperty(propertyIRI))) {
			if (obj.isURIResource()) {
				result.add(obj.getURI());
			}
		}
		return result;
	}
	public List<String> listLiterals(String propertyIRI) {
		return listLiterals(ResourceFactory.createProperty(propertyIRI));
	}
	public List<Calendar> listCalendar(String propertyIRI, DateFormat dateFormat) throws ParseException {
		return listCalendar(ResourceFactory.createProperty(propertyIRI), dateFormat);
	}
	
	public boolean hasProperty(String propertyIRI) {
		return getResource().hasProperty(ResourceFactory.createProperty(propertyIRI));
	}
	public boolean hasResource(String propertyIRI, String objId) {
		boolean result = false;
		// An id that is absent from the store yields false without the property being checked.
		OAResource obj = getInstance(getStore(), objId);
		if (obj != null) {
			result = getResource().hasProperty(ResourceFactory.createProperty(propertyIRI), obj.getResource());
		}
		return result;
	}
	/**
	 * References are statements in which this resource is the object of the property, with any
	 * subject.
	 */
	public boolean hasReferences(String propertyIRI) {
		return hasReferences(ResourceFactory.createProperty(propertyIRI));
	}
	public List<Statement> listReferences(String propertyIRI) {
		return listReferences(ResourceFactory.createProperty(propertyIRI));
	}
	
	public boolean hasLiteral(String propertyIRI, String literal) {
		// The string is matched against literal objects of the property.
		return getResource().hasProperty(ResourceFactory.createProperty(propertyIRI), literal);
	}
	
	public OAResource removeAllProperties(String propertyURI) {
		// Removes every statement with this subject and property, whatever the object.
		getResource().removeAll(ResourceFactory.createProperty(propertyURI));
		return this;
	}

	public OAResource removeProperty(String propertyURI, String objectId) {
		logger.debug("removeProperty({},{})", propertyURI, objectId);
		logger.debug("removeProperty().getModel()={}", getModel().getClass().getName() + "@" + getModel().hashCode());
		// The object id must exist in the store, because the overload below dereferences the
		// resolved wrapper.
		return removeProperty(propertyURI, getInstance(getStore(), objectId));
	}
	
	public OAResource removeProperty(String propertyURI, OAResource object) {
		logger.debug("removeProperty({},{})", propertyURI, object);
		removeResource(ResourceFactory.createProperty(propertyURI), object.getResource());
		return this;
	}
	
	public Model getModel() {
		// Returns null when no store is set, because the NullPointerException from getStore() is
		// swallowed.
		try {
			return getStore().getModel();
		} catch (NullPointerException e) {
		}
		return null;
	}
	
	public String getId() {
		String result = null;
		if (isResource()) {
			// The id is the blank-node label for an anonymous node and the URI otherwise.
			if (isAnonymous()) {
				result = getAnonymousId();
			} else {
				result = getResource().getURI();
			}
		}
		return result;
	}
	
	public String getURI() {
		return getResource().getURI();
	}

	public String getAnonymousId() {
		String result = null;
		if (isAnonymous()) {
			result = getResource().getId().getLabelString();
		}
		return result;
	}

	public boolean isAnonymous() {
		return getResource().isAnon();
	}

	public boolean isLiteral() {
		return getResource().isLiteral();
	}
	
	public boolean isResource() {
		return getResource().isResource();
	}
	
	public boolean isURIResource() {
		return getResource().isURIResource();
	}
	
	public Resource getResource() {
		// Rebinding on each call means statements are read from and written to the store's current
		// model, even when the wrapper was built around a resource from another model.
		return resource.inModel(getModel());
	}
	
	public int hashCode() {
		return getResource().hashCode();
	}

	public boolean equals(Object obj) {
		// Equality and hashCode both follow the Jena resource, so two wrappers over the same URI
		// or blank node are equal whatever their stores.
		return getResource().equals(((OAResource) obj).getResource());
	}

	public String toString() {
		// Anonymous nodes print their blank-node label and URI nodes print their URI, in the form
		// {type=...; value=...}.
		String result = "{type=";
		if (isLiteral()) {
			result += "literal; value=" + getResource().toString();
		} else if (isAnonymous()) {
			result += "anonymous; value=" + getResource().getId().getLabelString();
		} else if (isURIResource()) {
			result += "URI; value=" + getResource().getURI().toString();
		}
		result += "}";
		return result;
	}

	// Low level functions
	
	protected String getId(Resource resource) {
		// Uses the same id rule as getId(), for any resource; a null input, or a node that is
		// neither anonymous nor a URI, gives null.
		String result = null;
		if (resource != null) {
			if (resource.isAnon()) {
				result = resource.getId().getLabelString();
			} else if (resource.isURIResource()) {
				result = resource.getURI();
			}
		}
		return result;
	}
	
	protected Resource addResource(Property property, Resource object) {
		Resource result = null;
		logger.debug("addResource({},{})", property, object);
		logger.debug("addResource().getResource()={}", getResource());
		result = getResource().addProperty(property, object);
		return result;
	}

	protected Resource removeResource(Property property, Resource object) {
		logger.debug("removeResource({},{})", property, object);
		// Removes exactly the one triple with this subject, property and object; any other objects
		// of the property stay.
		getResource().getModel().remove(getResource(), property, object);
		logger.debug("removeResource().nach remove() returns {}", getResource());
		return getResource();
	}

	protected Resource addLiteral(Property property, String literal) {
		Resource result = null;
		logger.debug("addLiteral({},{})", property, literal);
		logger.debug("addLiteral().getResource()={}", getResource());
		// addProperty with a String object stores a literal and returns the subject resource.
		result = getResource().addProperty(property, literal);
		logger.debug("addLiteral().returns {}", result);
		logger.debug("addLiteral().result == getResource() is {}", result.equals(getResource()));
		return result;
	}
	
	protected Resource addCalendar(Property property, Calendar time, DateFormat dateFormat) {
		// The time is stored as the literal text that dateFormat produces, so reading it back
		// needs a format that parses that text.
		return addLiteral(property, dateFormat.format(time.getTime()));
	}
	
	protected Resource setResource(Property property, Resource resource) {
		Resource result = null;
		logger.debug("setResource({},{})", property, resource);
		logger.debug("setResource().getResource()={}", getResource());
		// If the property already has a value, one existing statement is rewritten with
		// changeObject, and when several exist only that one changes. Otherwise a new statement is
		// added. Either way the subject is returned.
		if (getResource().hasProperty(property)) {
			logger.debug("setResource({},{}).getResource().hasProperty()", property, resource);
			result = getResource().getProperty(property).changeObject(resource).getSubject();
		} else {
			logger.debug("setResource({},{}). NOT getResource().hasProperty()", property, resource);
			result = addResource(property, resource);
		}
		return result;
	}


	protected Resource setLiteral(Property property, String literal) {
		Resource result = null;
		logger.debug("setLiteral({},{})", property, literal);
		logger.debug("setLiteral().getResource()={}", getResource());
		if (getResource().hasProperty(property)) {
			logger.debug("setLiteral({},{}).getResource().hasProperty()", property, literal);
			// Follows the same replace-or-add rule as setResource, with a literal object.
			result = getResource().getProperty(property).changeObject(literal).getSubject();
		} else {
			logger.debug("setLiteral({},{}). NOT getResource().hasProperty()", property, literal);
			result = addLiteral(property, literal);
		}
		return result;
	}
	
	protected Resource setCalendar(Property property, Calendar time, DateFormat dateFormat) {
		return setLiteral(property, dateFormat.format(time.getTime()));
	}
	
	protected Resource getResource(Property property) {
		try {
			// getProperty returns null when the property is absent; the resulting
			// NullPointerException is caught and turned into a null result.
			return getResource().getProperty(property).getResource();
		} catch (NullPointerException e) {
		}
		return null;
	}

	protected String getLiteral(Property property) {
		try {
			// Returns the lexical string of the literal, or null when the property is absent.
			return getResource().getProperty(property).getLiteral().getString();
		} catch (NullPointerException e) {
		}
		return null;
	}
	
	protected Calendar getCalendar(Property property, DateFormat dateFormat) throws ParseException {
		Calendar result = null;
		String literal = getLiteral(property);
		if (literal != null) {
			// The parsed Date is placed in a calendar that uses the default time zone and locale.
			result = new GregorianCalendar();
			result.setTime(dateFormat.parse(literal));
		}
		return result;
	}
	
	protected List<Statement> listStatements() {
		return getResource().listProperties().toList();
	}

	protected List<Resource> listSubjects(Property property) {
		ArrayList<Resource> result = new ArrayList<Resource>();
		// Queries getModel() directly, so a store is required.
		ResIterator subjectIt = getModel().listResourcesWithProperty(property, getResource());
		while (subjectIt.hasNext()) {
			result.add(subjectIt.nextResource());
		}
		return result;
	}

	protected List<Resource> listResources(Property property) {
		ArrayList<Resource> result = new ArrayList<Resource>();
		for (Statement statement : getResource().listProperties(property).toList()) {
			result.add(statement.getResource());
		}
		return result;
	}

	protected List<String> listLiterals(Property property) {
		ArrayList<String> result = new ArrayList<String>();
		for (Statement statement : getResource().listProperties(property).toList()) {
			if (statement.getLiteral() != null) {
				result.add(statement.getLiteral().getString());
			}
		}
		return result;
	}

	protected List<Calendar> listCalendar(Property property, DateFormat dateFormat) throws ParseException {
		ArrayList<Calendar> result = new ArrayList<Calendar>();
		for (String literal : listLiterals(property)) {
			Calendar calendar = new GregorianCalendar();
			// The first literal that dateFormat cannot parse ends the call with ParseException,
			// and the calendars built before it are discarded.
			calendar.setTime(dateFormat.parse(literal));
			result.add(calendar);
		}
		return result;
	}

	public boolean hasReferences(Property property) {
		return getModel().contains(null, property, getResource());
	}
	
	public List<Statement> listReferences(Property property) {
		List<Statement> result = new ArrayList<Statement>();
		// When nothing matches, the empty list created above is returned.
		if (hasReferences(property)) {
			result = getModel().listStatements(null, property, getResource()).toList();
		}
		return result;
	}

	protected void setModel(Model model) {
		setResource(getResource().inModel(model));
	}
	
	protected void setResource(Resource resource) {
		this.resource = resource;
	}
	
	public AnnotationStore getStore() {
		return store;
	}

	protected void setStore(AnnotationStore store) {
		this.store = store;
	}
	
}
