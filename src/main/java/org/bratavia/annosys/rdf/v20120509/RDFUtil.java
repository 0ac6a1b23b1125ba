package org.bratavia.annosys.rdf.v20120509;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PropertyNotFoundException;
import com.hp.hpl.jena.sparql.core.Prologue;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers over a Jena model; every lookup re-resolves the resource by its URI in the given
 * model, so statements stored in another model are not seen.
 */
public class RDFUtil {

	static final Logger logger = LoggerFactory.getLogger(RDFUtil.class);

	/**
	 * Iterates over all resources having the given property with the given value.
	 * @param model
	 * @param property
	 * @param resource
	 * @return
	 */
	public static List<Resource> listSubjectsWithProperty(Model model, Property property, Resource resource) {
		ArrayList<Resource> result = new ArrayList<Resource>();
		ResIterator resourceIt = model.listSubjectsWithProperty(property, resource);
		while(resourceIt.hasNext()) {
			result.add(resourceIt.nextResource());
		}
		return result;
	}
	
	/**
	 * Iterates over properties of resource.
	 * @param model
	 * @param resource
	 * @param property
	 * @return
	 */
	public static List<Resource> listPropertyObjects(Model model, Resource resource, Property property) {
		ArrayList<Resource> result = new ArrayList<Resource>();
		// Each object must be a resource; a literal-valued statement makes getResource throw
		// instead of being skipped.
		StmtIterator statementIt = model.getResource(resource.getURI()).listProperties(property);
		while(statementIt.hasNext()) {
			result.add(statementIt.nextStatement().getResource());
		}
		return result;
	}
	
	public static List<String> listPropertyLiteralsAsString(Model model, Resource resource, Property property) {
		ArrayList<String> result = new ArrayList<String>();
		StmtIterator statementIt = model.getResource(resource.getURI()).listProperties(property);
		while(statementIt.hasNext()) {
			// Each object must be a literal; a resource-valued statement makes getLiteral throw.
			result.add(statementIt.nextStatement().getLiteral().getString());
		}
		return result;
	}
	
	public static List<Calendar> listPropertyLiteralsAsCalendar(Model model, Resource resource, Property property, DateFormat dateFormat) throws NoSuchElementException, ParseException {
		ArrayList<Calendar> result = new ArrayList<Calendar>();
		StmtIterator statementIt = model.getResource(resource.getURI()).listProperties(property);
		while(statementIt.hasNext()) {
			// The first literal that does not parse aborts the whole list with ParseException;
			// nothing is returned for partial success.
			result.add(literalAsCalendar(statementIt.nextStatement().getLiteral(), dateFormat));
		}
		return result;
	}
	
	/**
	 * @param literal
	 * @param dateFormat
	 * @return
	 * @throws ParseException
	 */
	public static Calendar literalAsCalendar(Literal literal, DateFormat dateFormat) throws ParseException {
		Calendar result = null;
		String time = literal.getString();
		// A null lexical form yields null rather than a calendar. The calendar uses the default
		// time zone and locale, with its instant set from the parsed date.
		if(time != null) {
			result = new GregorianCalendar();
			result.setTime(dateFormat.parse(time));
		}
		return result;
	}
	
	/**
	 * Returns a resource's namespace URI in short form.
	 * @param resource
	 * @return
	 */
	public static String getResourceAsNamespaceString(Model model, Resource resource) {
		// If the namespace has no registered prefix, getNsURIPrefix gives null and the result
		// reads "null:local".
		return new StringBuilder().append(model.getNsURIPrefix(resource.getNameSpace())).append(":").append(resource.getLocalName()).toString();
	}
	
	/**
	 * Return the object of the given resource's property,
	 * null if such a property does not exist.
	 * @param model
	 * @param resource
	 * @param property
	 * @return
	 */
	public static Resource getPropertyObject(Model model, Resource resource, Property property) {
		// A missing property makes getProperty return null, and the chained call then throws
		// NullPointerException, which is mapped to null. A null resource or model is also hidden
		// this way.
		try {
			return model.getResource(resource.getURI()).getProperty(property).getResource();
		} catch(NullPointerException e) {
			return null;
		}
	}
	
	public static Resource getResource(Model model, String uri) {
		return model.getResource(uri);
	}
	
	/**
	 * Return the literal of the given resource's property,
	 * null if such a property does not exist.
	 * @param model
	 * @param resource
	 * @param property
	 * @return
	 */
	public static String getPropertyLiteralAsString(Model model, Resource resource, Property property) {
		try {
			return model.getResource(resource.getURI()).getProperty(property).getLiteral().getString();
		} catch(NullPointerException e) {
			return null;
		}
	}
	
	public static Calendar getPropertyLiteralAsCalendar(Model model, Resource resource, Property property, DateFormat dateFormat) throws ParseException {
		try {
			// A ParseException from an unparsable literal is not caught and still reaches the
			// caller; only a missing property gives null.
			return literalAsCalendar(model.getResource(resource.getURI()).getProperty(property).getLiteral(), dateFormat);
		} catch(NullPointerException e) {
			return null;
		}
	}
	
	/**
	 * Return the object of the given resource's property.
	 * Throws a runtime exception if not found!
	 * @param model
	 * @param resource
	 * @param property
	 * @return
	 */
	public static Resource getRequiredPropertyObject(Model model, Resource resource, Property property) {
		try {
			// getRequiredProperty throws PropertyNotFoundException when absent, and that exception
			// is not caught here, so it reaches the caller.
			return model.getResource(resource.getURI()).getRequiredProperty(property).getResource();
		} catch(NullPointerException e) {
			return null;
		}
	}
	
	/**
	 * Return the literal of the given resource's property,
	 * null if such a property does not exist.
	 * @param model
	 * @param resource
	 * @param property
	 * @return
	 */
	public static String getRequiredPropertyLiteralAsString(Model model, Resource resource, Property property) {
		try {
			// Unlike getRequiredPropertyObject, PropertyNotFoundException is caught here, so an
			// absent property returns null.
			return model.getResource(resource.getURI()).getRequiredProperty(property).getLiteral().getString();
		} catch(NullPointerException | PropertyNotFoundException e) {
			return null;
		}
	}
	
	public static Model addProperty(Model model, Resource resource, Property property, Resource object) {
		return model.add(resource, property, object);
	}
	
	public static Model addProperty(Model model, Resource resource, Property property, String literal) {
		return model.add(resource, property, literal);
	}
	
	public static Model addProperty(Model model, Resource resource, Property property, Calendar time, DateFormat dateFormat) {
		// The time is stored as a plain string literal in the given format, so reading it back
		// needs the same DateFormat.
		return addProperty(model, resource, property, dateFormat.format(time.getTime()));
	}
	
	public static List<Resource> listReferences(Model model, Resource resource) {
		ArrayList<Resource> result = new ArrayList<Resource>();
		// The resource's toString is inserted between angle brackets, so this only forms a valid
		// IRI when the resource is a URI node. The result lists every subject that points at it
		// through any property.
		String queryString = new StringBuilder()
			.append("SELECT ?resource ")
			.append("WHERE { ")
			.append("?resource ?property ")
			.append("<").append(resource).append(">")
			.append("}")
			.toString();
		List<QuerySolution> queryResult = query(model, queryString);
		for(QuerySolution solution : queryResult) {
			result.add(solution.getResource("resource"));
		}
		return result;
	}
	
	public static List<QuerySolution> query(Model model, String queryString) {
		ArrayList<QuerySolution> result = new ArrayList<QuerySolution>();
		// Seeding the query with the model's prologue lets query text use the model's namespace
		// prefixes without declaring them.
		Query query = QueryFactory.parse(new Query(new Prologue(model)), queryString, null, null);
		QueryExecution qe = QueryExecutionFactory.create(query, model);
		ResultSet selectResult = qe.execSelect();
		while(selectResult.hasNext()) {
			result.add(selectResult.nextSolution());
		}
		// close is skipped if iteration throws; all solutions are copied first because they are
		// not used after the execution is closed.
		qe.close();
		return result;
	}
	
	public static boolean ask(Model model, String queryString) {
		Query query = QueryFactory.parse(new Query(new Prologue(model)), queryString, null, null);
		QueryExecution qe = QueryExecutionFactory.create(query, model);
		boolean result = qe.execAsk();
		qe.close();
		return result;
	}
	
}
