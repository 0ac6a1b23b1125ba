package org.bratavia.annosys.rdf.openannotation;

import com.hp.hpl.jena.rdf.model.Resource;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bratavia.annosys.models.AnnotationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that implements the 'Annotation' class of the Open Annotation Data Model
 * (http://www.w3.org/ns/oa#) and holds the vocabulary IRIs the other OA classes use.<br><br>
 * 
 * An annotation links its bodies and targets (hasBody, hasTarget), its motivations (motivatedBy),
 * its agents (annotatedBy, serializedBy) and its dates (annotatedAt, serializedAt).
 */
public class OAAnnotation extends OAResource {

	private static final long serialVersionUID = 4361198843217759251L;

	static final Logger logger = LoggerFactory.getLogger(OAAnnotation.class);

	/**
	 * Namespace of the Open Annotation vocabulary.
	 */
	public final static String oaNamespaceIRI = "http://www.w3.org/ns/oa#";

	// Classes
	public final static String AnnotationIRI = oaNamespaceIRI + "Annotation";
	public final static String CompositeIRI = oaNamespaceIRI + "Composite";
	public final static String SpecificResourceIRI = oaNamespaceIRI + "SpecificResource";
	public final static String FragmentSelectorIRI = oaNamespaceIRI + "FragmentSelector";
	public final static String TextPositionSelectorIRI = oaNamespaceIRI + "TextPositionSelector";
	public final static String TextQuoteSelectorIRI = oaNamespaceIRI + "TextQuoteSelector";
	public final static String DataPositionSelectorIRI = oaNamespaceIRI + "DataPositionSelector";
	public final static String SvgSelectorIRI = oaNamespaceIRI + "SvgSelector";
	public final static String TimeStateIRI = oaNamespaceIRI + "TimeState";
	public final static String HttpRequestStateIRI = oaNamespaceIRI + "HttpRequestState";

	// Properties
	public final static String hasBodyIRI = oaNamespaceIRI + "hasBody";
	/**
	 * Property IRIs, built the same way; hasBodyIRI ends in "#hasBody".
	 */
	public final static String hasTargetIRI = oaNamespaceIRI + "hasTarget";
	public final static String motivatedByIRI = oaNamespaceIRI + "motivatedBy";
	public final static String annotatedByIRI = oaNamespaceIRI + "annotatedBy";
	public final static String annotatedAtIRI = oaNamespaceIRI + "annotatedAt";
	public final static String serializedByIRI = oaNamespaceIRI + "serializedBy";
	public final static String serializedAtIRI = oaNamespaceIRI + "serializedAt";
	public final static String itemIRI = oaNamespaceIRI + "item";
	public final static String hasSourceIRI = oaNamespaceIRI + "hasSource";
	public final static String hasSelectorIRI = oaNamespaceIRI + "hasSelector";
	public final static String hasStateIRI = oaNamespaceIRI + "hasState";
	public final static String hasScopeIRI = oaNamespaceIRI + "hasScope";
	public final static String cachedSourceIRI = oaNamespaceIRI + "cachedSource";
	public final static String whenIRI = oaNamespaceIRI + "when";
	public final static String startIRI = oaNamespaceIRI + "start";
	public final static String endIRI = oaNamespaceIRI + "end";
	public final static String exactIRI = oaNamespaceIRI + "exact";
	public final static String prefixIRI = oaNamespaceIRI + "prefix";
	public final static String suffixIRI = oaNamespaceIRI + "suffix";

	/**
	 * Formatter for annotatedAt, serializedAt and when, in the W3C dateTime format. The message
	 * routes read dates on several threads at once, so parsing and formatting are synchronized.
	 */
	public static final DateFormat w3cDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX") {
		// Locks the formatter instance, because SimpleDateFormat keeps parsing and formatting
		// state in fields. DateFormat routes format(Date) and parse(String) through these two
		// overrides, so those calls are covered too. The pattern writes milliseconds (SSS) and the
		// offset as +01:00, or Z for UTC (XXX).
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};

	/**
	 * Protected: instances come from newInstance, getInstance and copyInstance.
	 */
	protected OAAnnotation(AnnotationStore store, Resource resource) {
		super(store, resource);
	}

	/**
	 * Creates an annotation with the given URI in the store's model and adds the annotation class.
	 */
	public static OAAnnotation newInstance(AnnotationStore store, String resourceURI) {
		// In Jena, createResource returns the existing resource for a URI already in the model.
		// Since a model holds each statement once, calling this again for an existing id adds no
		// duplicate class statement.
		OAAnnotation result = new OAAnnotation(store, store.getModel().createResource(resourceURI));
		result.addClass(AnnotationIRI);
		return result;
	}

	/**
	 * Returns the annotation with the given id from the store, or null when the id is null or not
	 * in the store. Adds no class and checks none.
	 */
	public static OAAnnotation getInstance(AnnotationStore store, String resourceId) {
		OAAnnotation result = null;
		OAResource resource = OAResource.getInstance(store, resourceId);
		if (resource != null) {
			result = new OAAnnotation(store, resource.getResource());
		}
		return result;
	}

	/**
	 * Copies the annotation's own statements to dest, together with its composite bodies and
	 * targets; the composites' items, the agents and the other linked resources are copied by
	 * their owners.
	 */
	public static OAAnnotation copyInstance(AnnotationStore dest, OAAnnotation annotation) {
		logger.debug("copyInstance({}, {})", dest, annotation);
		// The annotation's own statements are copied first; the composites follow.
		OAAnnotation result = new OAAnnotation(dest, OAResource.copyInstance(dest, annotation).getResource());
		List<String> linked = annotation.listBodies();
		linked.addAll(annotation.listTargets());
		for (String id : linked) {
			// Linked ids are looked up in the source store. Ids not found there are skipped, and
			// only resources with the Composite class are copied.
			OAResource resource = OAResource.getInstance(annotation.getStore(), id);
			if (resource != null && resource.hasClass(CompositeIRI)) {
				OAResource.copyInstance(dest, resource);
			}
		}
		logger.debug("copyInstance({}) returns {}", annotation, result);
		return result;
	}

	// Agents

	public OAAnnotation addAnnotatedBy(OAAgent agent) {
		// Links the agent; the agent's own statements are not added here.
		addResource(annotatedByIRI, agent);
		return this;
	}

	public boolean hasAnnotatedBy() {
		return hasProperty(annotatedByIRI);
	}

	public boolean hasAnnotatedBy(OAAgent agent) {
		// The agent must not be null; it is matched by its id.
		return hasResource(annotatedByIRI, agent.getId());
	}

	public List<OAAgent> listAnnotatedBy() {
		return listAgents(annotatedByIRI);
	}

	public OAAnnotation addSerializedBy(OAAgent agent) {
		addResource(serializedByIRI, agent);
		return this;
	}

	public boolean hasSerializedBy() {
		return hasProperty(serializedByIRI);
	}

	public boolean hasSerializedBy(OAAgent agent) {
		return hasResource(serializedByIRI, agent.getId());
	}

	public List<OAAgent> listSerializedBy() {
		return listAgents(serializedByIRI);
	}

	/**
	 * One OAAgent per linked id, in the order listResources gives.
	 */
	private List<OAAgent> listAgents(String propertyIRI) {
		List<OAAgent> result = new ArrayList<OAAgent>();
		for (String agentId : listResources(propertyIRI)) {
			result.add(OAAgent.getInstanceFromStore(getStore(), agentId));
		}
		return result;
	}

	// Bodies and targets

	public OAAnnotation addBody(OAResource body) {
		addResource(hasBodyIRI, body);
		return this;
	}

	/**
	 * Ids (URI or blank node label) of the bodies.
	 */
	public List<String> listBodies() {
		return listResources(hasBodyIRI);
	}

	/**
	 * Removes only the link; the body resource stays in the store.
	 */
	public OAAnnotation removeBody(String bodyId) {
		removeProperty(hasBodyIRI, bodyId);
		return this;
	}

	public OAAnnotation addTarget(OAResource target) {
		addResource(hasTargetIRI, target);
		return this;
	}

	/**
	 * Adds a target given by URI, which need not occur in the store yet (e.g. a record).
	 */
	public OAAnnotation addTarget(String targetURI) {
		// Creates the target resource in this annotation's store before linking it.
		return addTarget(OAResource.newInstance(getStore(), targetURI));
	}

	/**
	 * Ids (URI or blank node label) of the targets.
	 */
	public List<String> listTargets() {
		return listResources(hasTargetIRI);
	}

	/**
	 * Removes only the link; the target resource stays in the store.
	 */
	public OAAnnotation removeTarget(String targetId) {
		removeProperty(hasTargetIRI, targetId);
		return this;
	}

	public boolean hasTarget() {
		return hasProperty(hasTargetIRI);
	}

	public boolean hasTarget(String targetId) {
		return hasResource(hasTargetIRI, targetId);
	}

	// Motivations

	public OAAnnotation addMotivation(String motivationURI) {
		// The motivation URI becomes a resource in the store, then is linked.
		addResource(motivatedByIRI, OAResource.newInstance(getStore(), motivationURI));
		return this;
	}

	public boolean hasMotivation() {
		return hasProperty(motivatedByIRI);
	}

	public boolean hasMotivation(String motivationURI) {
		return hasResource(motivatedByIRI, motivationURI);
	}

	/**
	 * URIs of the motivations.
	 */
	public List<String> listMotivations() {
		// Unlike bodies and targets, only URI resources are listed here.
		return listURIResources(motivatedByIRI);
	}

	// Dates

	/**
	 * Null when not set; ParseException when the stored value is not in the W3C format.
	 */
	public Calendar getAnnotatedAt() throws ParseException {
		return getCalendar(annotatedAtIRI, w3cDateFormat);
	}

	public OAAnnotation setAnnotatedAt(Calendar annotatedAt) {
		// Written with w3cDateFormat so that getAnnotatedAt can parse it back.
		setCalendar(annotatedAtIRI, annotatedAt, w3cDateFormat);
		return this;
	}

	public Calendar getSerializedAt() throws ParseException {
		// Same rules as getAnnotatedAt: null when not set, ParseException when the stored value is
		// not in the W3C format.
		return getCalendar(serializedAtIRI, w3cDateFormat);
	}

	public OAAnnotation setSerializedAt(Calendar serializedAt) {
		// Written with w3cDateFormat so that getSerializedAt can parse it back.
		setCalendar(serializedAtIRI, serializedAt, w3cDateFormat);
		return this;
	}

}
