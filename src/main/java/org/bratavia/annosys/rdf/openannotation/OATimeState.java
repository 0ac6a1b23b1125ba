package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Time state: when timestamps plus cached copies of the source.
 */
public class OATimeState extends OAState {
	private static final long		serialVersionUID	= 7595680475508319412L;

	@SuppressWarnings("unused")
	static final Logger			logger	= LoggerFactory.getLogger(OATimeState.class);

	/**
	 * Constructor restricted to package and subclass access.
	 * 
	 * @param store
	 *            the store
	 * @param resource
	 *            the wrapped resource
	 */
	protected OATimeState(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATimeState newInstance(AnnotationStore store) {
		// The resource gets a blank node id in the store.
		OATimeState result = new OATimeState(store, store.getModel().createResource());
		result.addClass(OAAnnotation.TimeStateIRI);
		return result;
	}

	/**
	 * Factory for getting instances from model or creating new.
	 */
	public static OATimeState newInstance(AnnotationStore store, String resourceURI) {
		// Uses the given URI in the store and adds the time-state class to it.
		OATimeState result = new OATimeState(store, store.getModel().createResource(resourceURI));
		result.addClass(OAAnnotation.TimeStateIRI);
		return result;
	}

	/**
	 * Factory for new annotation resources.
	 */
	public static OATimeState newInstance(String resourceURI) {
		// Built with no store, so the resource is not added to any model.
		OATimeState result = new OATimeState(null, ResourceFactory.createResource(resourceURI));
		result.addClass(OAAnnotation.TimeStateIRI);
		return result;
	}

	/**
	 * Factory for getting instances from a resource's id.
	 */
	public static OATimeState getInstance(AnnotationStore store, String resourceURI) {
		// Adds no class. OAState.getInstance relies on the time-state class to choose this
		// subclass.
		return new OATimeState(store, OAResource.getInstance(store, resourceURI).getResource());
	}

	/**
	 * Factory for instances that were retrieved from another store.
	 */
	public static OATimeState copyInstance(AnnotationStore store, OATimeState state) {
		// The cast only works if OAResource.copyInstance returns this subclass.
		OATimeState result = (OATimeState) OAResource.copyInstance(store, state);
		return result;
	}

	/**
	 * Dates are written with the W3C date format, and listWhen parses them back with the same
	 * format.
	 */
	public OATimeState addWhen(Calendar time) {
		return (OATimeState) addCalendar(OAAnnotation.whenIRI, time, OAAnnotation.w3cDateFormat);
	}

	/**
	 * Throws ParseException if a stored value does not match the W3C date format.
	 */
	public List<Calendar> listWhen() throws ParseException {
		return listCalendar(OAAnnotation.whenIRI, OAAnnotation.w3cDateFormat);
	}

	public OATimeState addCachedSource(String cachedSourceURL) {
		// Despite the add name, this calls setResource. The cached source is created as a resource
		// in this state's store.
		return (OATimeState) setResource(OAAnnotation.cachedSourceIRI, OAResource.newInstance(getStore(), cachedSourceURL));
	}


	public List<String> listCachedSources() {
		return listResources(OAAnnotation.cachedSourceIRI);
	}
}
