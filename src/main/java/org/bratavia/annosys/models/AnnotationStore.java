/*
 * Defines the persistence contract for annotations over an RDF model. It covers id generation from
 * a base resource id, transaction control, merging and resetting, publishing, serialization, typed
 * and record-based lookups, agents, removal and raw SPARQL selection. Callers pass the flag
 * returned by beginTransaction to endTransaction(boolean) in a finally block.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;

import java.net.URI;
import java.util.List;

import org.bratavia.annosys.rdf.openannotation.OASpecificResource;

/**
 * Interface für das Persistieren von Annotationen.
 */
public interface AnnotationStore {
	// TODO Verschieben nach Config
	GUID getBaseResourceId();

	/**
	 * New resource ids; AnnotatedElement uses the URI form when it creates targets and bodies.
	 */
	URI generateResourceIdAsURI();

	GUID generateResourceIdAsGUID();

	boolean supportsTransactions();

	/**
	 * The returned flag is what callers later pass to endTransaction(boolean) or
	 * abortTransaction(boolean).
	 */
	boolean beginTransaction(ReadWrite rw);

	AnnotationStore abortTransaction();

	AnnotationStore abortTransaction(boolean transactionInitiated);

	AnnotationStore endTransaction();

	AnnotationStore endTransaction(boolean transactionInitiated);

	boolean isInTransaction();

	AnnotationStore add(AnnotationStore store);

	AnnotationStore reset();

	/**
	 * Rewrites resource URIs from one base to another.
	 */
	AnnotationStore updateResourceURIs(URI origURIBase, URI newURIBase);

	/**
	 * Publish overloads for mass, curation and plain annotations; failures are reported as
	 * AnnotationStoreException.
	 */
	MassAnnotation publish(MassAnnotation massAnnotation, String privateComment) throws AnnotationStoreException;

	Annotation publish(CurationAnnotation annotation, String privateComment) throws AnnotationStoreException;

	Annotation publish(Annotation annotation, String privateComment) throws AnnotationStoreException;

	Annotation publish(Annotation annotation, String privateComment, List<String> contactEmails)
			throws AnnotationStoreException;

	String model2String();

	String model2String(String format);

	boolean isEmpty();

	List<Annotation> listAnnotations();

	List<Record> listRecords();

	List<Annotation> listAnnotationsByType(String type);

	List<Annotation> findAnnotations(GUID recordGUID);

	List<Annotation> findAnnotations(GUID recordGUID, String annotationType);

	List<Annotation> findAnnotations(GUID recordGUID, List<String> annotationTypes);

	List<CurationAnnotation> findCurationAnnotations(GUID recordGUID);

	Annotation findAnnotation(String annotationId);

	Annotation findAnnotation(OASpecificResource object);

	Model getModel();

	Agent getAgent(String id);

	List<Agent> listAgents(String agentClass, String AnnoSYSCuratorNS, Agent agentOrganisation);

	boolean hasAgent(String agentClass, String AnnoSYSCuratorNS, Agent agentOrganisation);

	void remove(String annotationId);

	int numberOfAnnotations();

	/**
	 * Runs a SPARQL SELECT on the store and returns its rows.
	 */
	List<QuerySolution> select(String sparqlCommand);

}
