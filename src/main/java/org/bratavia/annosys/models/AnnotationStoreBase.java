/*
 * Implements an annotation store over one Jena Model that every method shares. It offers SPARQL
 * queries that list and find annotations, records and agents, and it publishes annotations by
 * copying them into this store. Many operations wrap their work in beginTransaction and
 * endTransaction and pass along the flag that beginTransaction returned, so only the call that
 * actually opened a transaction commits it. The inTransaction field is the only record of an open
 * transaction, so nested calls see it set and leave the commit to the outer caller. A subclass
 * must supply the model through setModel before any method that dereferences getModel(), and
 * initModel loads the namespace prefixes that prefixed query names depend on.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.StringWriter;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.rdf.SPARQLExecutor;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.rdf.openannotation.OASpecificResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AnnotationStoreBase implements AnnotationStore {

    public Logger logger = LoggerFactory.getLogger(AnnotationStoreBase.class);
	
    /**
     * The single graph that every query and update runs against. It stays null until a subclass
     * calls setModel, so any method that dereferences getModel() needs it set first.
     */
    private Model model; 
    
    /**
     * Base GUID from which generateResourceIdAsGUID derives new ids; it is set only through
     * setBaseResourceId.
     */
    private GUID baseResourceId;
	
	/**
	 * True from a successful beginTransaction until a commit or abort clears it. It is the only
	 * nesting guard, because beginTransaction refuses to start a second transaction while it is
	 * set.
	 */
	private boolean inTransaction = false;
    
    protected void setModel(Model model){
    	
    	this.model = model;    	
    }
    
    protected void initModel() {

    	logger.debug("initModel()");
    	
        // Commits any transaction left open first. While the flag is set, beginTransaction would
        // return false, and the prefix update would then run inside a transaction that this method
        // does not commit.
        endTransaction();
    	
    	//start init Model
        logger.debug("initModel().ANY TRANSACTION ENDED.");
        
        logger.debug("initModel().beginTransaction(WRITE)");
        
        boolean transactionInitiated = beginTransaction(ReadWrite.WRITE);
        //BEGIN TRANSACTION  //END TRANSACTION in finally
        
        try {

        	logger.debug("getModel().getNsPrefixMap()={}", getModel().getNsPrefixMap());
        	
        	// Copies the shared namespace prefixes into the model. findAnnotations relies on them,
        	// because its query uses the prefixed name oa:Annotation. Errors here are logged and
        	// swallowed, so initialisation still finishes.
        	getModel().setNsPrefixes(Namespaces.getInstance().getNsPrefixMap());

        	logger.debug("getModel().getNsPrefixMap()={}", getModel().getNsPrefixMap());
        	
		} catch (Exception e) {
	        logger.error("initModel().ERROR setting Prefixes()", e); 
		} finally {
        	logger.debug("initModel().endTransaction(WRITE)");			

        	// Commits only if this method opened the transaction above.
        	endTransaction(transactionInitiated);  //END TRANSACTION
		}        
       
        
        //end init Model
        
        logger.debug("initModel() returns");
    }    

    @Override
    public Model getModel(){
    	
    	return model;
    	
    }

	@Override
	public boolean supportsTransactions() {
		return getModel().supportsTransactions();
	}

	@Override
	public boolean beginTransaction(ReadWrite readWrite) {
		// Returns true only when this call actually opened a transaction. If the model has no
		// transaction support, or the flag is already set, nothing happens and false comes back.
		// The readWrite argument is only logged, so model.begin() is called the same way for READ
		// and WRITE.
		boolean result = false;
		logger.debug("beginTransaction({}).isinTransaction= {}", readWrite, isInTransaction());
		logger.debug("beginTransaction({}).supportsTransaction= {}", readWrite, supportsTransactions());
		
		if (getModel().supportsTransactions() && (!isInTransaction())) {
			getModel().begin();
			logger.debug("beginTransaction({}).nach getModel().begin()", readWrite);
			setInTransaction(true);
			result = true;
		}
		
		logger.debug("beginTransaction({}).returns {}", readWrite, result);
		
		return result;
	}

	@Override
	public AnnotationStore abortTransaction() {
		
		return abortTransaction(true);
	}
	
	@Override
	public AnnotationStore abortTransaction(boolean initiator) {
		
		// Like endTransaction, abort honours the initiator flag, so a nested caller passing
		// false leaves the outer transaction running.
		if (getModel().supportsTransactions() && (initiator)){
			// There is no isInTransaction check here, so callers in publish pass transactionInit
			// && isInTransaction(). That keeps abort from running when nothing is open.
			getModel().abort();
			setInTransaction(false);
		}
		
		return this;
	}

	@Override
	public AnnotationStore endTransaction() {
		// Commits as initiator, which ends any open transaction no matter who began it; initModel
		// uses this to clear leftover state.
		return endTransaction(true);
	}
	
	@Override
	public AnnotationStore endTransaction(boolean initiator) {
		logger.debug("endTransaction({}).isinTransaction= {}", initiator, isInTransaction());

		// Only the initiator commits: a caller passing false because an outer operation began the
		// transaction leaves it open for the outer operation to end.
		if (supportsTransactions()  && (isInTransaction()) && (initiator)){
			getModel().commit();
			setInTransaction(false);
		}

		logger.debug("endTransaction({}).return.isinTransaction= {}", initiator, isInTransaction());

		return this;
	}	
	
	@Override
	public AnnotationStore add(AnnotationStore store) {

		// Merges another store. Its prefix map is laid over this model's prefixes, so a prefix
		// with the same name is overwritten. Then all its statements are added, and triples
		// already present are not duplicated, because a Jena model is a set of statements.
		boolean transactionInitiated = beginTransaction(ReadWrite.WRITE);
 		
		///BEGIN TRANSACTION
		getModel().setNsPrefixes(store.getModel().getNsPrefixMap());
    	getModel().add(store.getModel());
    	///END TRANSACTION
		
    	endTransaction(transactionInitiated);
		
		return this;
	}	
	
	@Override
	public AnnotationStore reset(){

		// Deletes every statement in the model; namespace prefixes are left in place.
		boolean transactionInitiated = beginTransaction(ReadWrite.WRITE);
 		
		///BEGIN TRANSACTION
        getModel().removeAll(); 
    	///END TRANSACTION        
       
        endTransaction(transactionInitiated);
		
		return this;
	}
	
	@Override
	public AnnotationStore updateResourceURIs(URI origURIBase, URI newURIBase) {

		logger.debug("updateResourceURIs({}, {})", origURIBase, newURIBase);

		boolean transactionInitiated = beginTransaction(ReadWrite.WRITE);
 		
		///BEGIN TRANSACTION
		{
			// Subjects are renamed first, then URI objects, so resources that appear only as
			// objects are also moved to the new base. Both are listed before renaming, which
			// changes the model.
			Iterator<Resource> resourceIt = getModel().listSubjects().toList().iterator();
			while (resourceIt.hasNext()) {
				Resource resource = resourceIt.next();
				logger.debug("updateResourceURIs().subject={}", resource);
				updateResourceURI(resource, origURIBase, newURIBase);
			}
			
			Iterator<RDFNode> objectIt = getModel().listObjects().toList().iterator();
			while (objectIt.hasNext()) {
				RDFNode object = objectIt.next();
				// Literals and blank nodes are skipped here, and updateResourceURI also ignores
				// URIs outside the original base.
				if (object.isURIResource()){
					logger.debug("updateResourceURIs().object={}", object);
					updateResourceURI(object.asResource(), origURIBase, newURIBase);
				}
			}
		}
    	///END TRANSACTION
		
    	endTransaction(transactionInitiated);
		
		return this;
	}		

	/**
	 * Renames a resource whose URI begins with origURIBase. For example, with origURIBase ns1/ and
	 * newURIBase ns2/, the URI ns1/r1 becomes ns2/r1. Blank nodes have a null URI and are left
	 * alone. It runs in whatever transaction the caller holds.
	 */
	public AnnotationStore updateResourceURI(Resource resource, URI origURIBase, URI newURIBase) {
		logger.debug("updateResourceURI({}, {})", resource, origURIBase
				+ ", " + newURIBase);
		if ((resource.getURI() != null)
				&& (resource.getURI().startsWith(origURIBase.toString()))) {

			// String.replace swaps every occurrence of the base text, not only the leading one, so
			// each copy of the base inside the URI is rewritten.
			String newURI = resource.getURI().replace(origURIBase.toString(),
					newURIBase.toString());

			logger.debug("updateResourceURI().newURI={}", newURI);

			logger.debug("Updating resource {} ...", resource);

			// renameResource moves the statements in which the resource is subject or object onto
			// the new URI and returns a new Resource; the Resource passed in keeps its old URI.
			Resource updateResource = ResourceUtils.renameResource(resource, newURI);
			
			logger.debug("Updated resource to {}.", updateResource);
		}
		return this;
	}

	@Override
	public MassAnnotation publish(MassAnnotation massAnnotation, String privateComment) throws AnnotationStoreException{
		// Copies the mass annotation and each contained annotation into this store and stamps them
		// with the current time, all in one write transaction. It commits before the optional
		// backup copy, so the backup is made from the timestamped result. On a ParseException the
		// originals stay in place, because removal comes after the try.
		logger.debug("publish({}, {})", massAnnotation, privateComment);		
		
		MassAnnotation resultMassAnnotation = null;
		boolean transactionInit = false;
		
		try {
			
			transactionInit = beginTransaction(ReadWrite.WRITE);
			
			resultMassAnnotation = MassAnnotation.copyInstance(this, massAnnotation);
			resultMassAnnotation.setAnnotatedAt(Timestamp.asCalendar());
			
			// Each contained annotation gets its own Timestamp.asCalendar() call, so its time may
			// differ slightly from the mass annotation's.
			for (Annotation resultAnnotation : resultMassAnnotation.getAnnotations()){
				resultAnnotation.setAnnotatedAt(Timestamp.asCalendar());
			}

			endTransaction(transactionInit);
			
			//publish backup 
			if (AnnotationStoreFactory.getBackupInstance() != null) {
				Annotation backupMassAnnotation = MassAnnotation.copyInstance(AnnotationStoreFactory.getBackupInstance(), resultMassAnnotation);
				logger.debug("publish().backupMassAnnotation={}", backupMassAnnotation);	
			}
			
		} catch (ParseException e) {
			// The flag test skips the abort when this call did not open the transaction or has
			// already committed it at the end of the try.
			abortTransaction(transactionInit && isInTransaction());
			logger.error("publish(" + massAnnotation + "):" +"Error parsing annotation "
					+ massAnnotation.toString() + ".", e);
			throw new AnnotationStoreException("Error parsing annotation "
					+ massAnnotation.toString() + ".", e);
		}
		
		// Removal runs outside the transaction and only after the copy succeeded, so a failed copy
		// never deletes the original.
		for (Annotation annotation : massAnnotation.getAnnotations()){
			annotation.remove();
		}
		
		massAnnotation.remove();

		MessageSystem.getInstance().sendMessages(resultMassAnnotation, privateComment);
		
		return resultMassAnnotation;
		
	}
	
	@Override
	public Annotation publish(Annotation annotation, String privateComment)  throws AnnotationStoreException{
		return publish(annotation, privateComment, Collections.<String>emptyList());
	}

	@Override
	public Annotation publish(Annotation annotation, String privateComment, List<String> contactEmails)  throws AnnotationStoreException{
		// Mass and curation annotations are sent to their own overloads, which ignore
		// contactEmails. A plain annotation is published only if it lists annotated elements;
		// otherwise nothing is copied or removed, and null is returned.
		logger.debug("publish({}, {})", annotation, privateComment);
		Annotation resultAnnotation = null;
		
		if (annotation instanceof MassAnnotation){
			return publish((MassAnnotation) annotation, privateComment);
		} else if (annotation instanceof CurationAnnotation){
			return publish((CurationAnnotation) annotation, privateComment);
		}
		
		//only if node based
		//TODO: Remove workaround with catching NullPointerException
		if (!annotation.listAnnotatedElements().isEmpty()){
		
			boolean transactionInit = false;

	    	//Anlegen einer Kopie    			
	    	try {
				logger.debug("publish().this={} isInTransaction()={}", this, isInTransaction());
				logger.debug("publish().annotation.getStore()={} isInTransaction()={}", annotation.getStore(), annotation.getStore().isInTransaction());

				// The copy is made before this method opens its own transaction, so it runs in
				// whatever transaction is already open, or in none. Only the timestamp update
				// below is wrapped here.
				resultAnnotation = Annotation.copyInstance(this, annotation);

				logger.debug("publish().resultAnnotation={}", resultAnnotation);
				
				transactionInit = beginTransaction(ReadWrite.WRITE);

				resultAnnotation.setAnnotatedAt(Timestamp.asCalendar());
				
				endTransaction(transactionInit);

				//publish backup 
				if (AnnotationStoreFactory.getBackupInstance() != null) {
					// The backup store, when one is configured, receives a copy of the published
					// result after the commit, so the copy carries the timestamp.
					Annotation backupAnnotation = Annotation.copyInstance(AnnotationStoreFactory.getBackupInstance(), resultAnnotation);
					logger.debug("publish().backupAnnotation={}", backupAnnotation);	
				}
				
				// The original is removed only after the copy and the backup succeed; any
				// exception above skips removal.
				annotation.remove();
				
				logger.debug("publish().annoation removed={}", resultAnnotation);
	    		
			} catch (ParseException e) {
				abortTransaction(transactionInit && isInTransaction());
				logger.error("publish(" + annotation + "):" +"Error parsing annotation "
						+ annotation.toString() + ".", e);
				throw new AnnotationStoreException("Error parsing annotation "
						+ annotation.toString() + ".", e);
			} catch (NullPointerException e){
				logger.error("publish(" + resultAnnotation + "):" + "Error instantiating annotation.", e);
				// A NullPointerException ends the transaction, which commits it when this call
				// opened it, instead of aborting like the other catch blocks.
				endTransaction(transactionInit);
				throw new AnnotationStoreException("Error getting annotation", e);	
			} catch (Exception e) {
				logger.error("publish(" + resultAnnotation + "):" + "Error sending message.", e);
				abortTransaction(transactionInit && isInTransaction());
				throw new AnnotationStoreException("Error sending message", e);	
			} 	
			
			// Messages and the subscription are created only after a successful publish, because
			// every catch block above throws.
			MessageSystem messaging = MessageSystem.getInstance();
			
			messaging.sendMessages(resultAnnotation, contactEmails, privateComment);
		
			messaging.addSubscription(resultAnnotation);
		}
		
		return resultAnnotation;
	}
	
	@Override
	public Annotation publish(CurationAnnotation curationAnnotation, String privateComment)  throws AnnotationStoreException{
        logger.debug("publish({}, {})", curationAnnotation, privateComment);
        // Publishes only when the curation annotation is dirty; otherwise result stays null and is
        // still passed to sendMessages and returned. A mass curation is reloaded by its annotation
        // id from its own store and copied into the factory instance, while a single curation is
        // copied into this store. The originals are removed in the same write transaction.
        CurationAnnotation result = null;
		logger.debug("publish().AnnotationStoreFactory.isInTransaction()={}", AnnotationStoreFactory.getInstance().isInTransaction());
        if (curationAnnotation.isDirty()){
              logger.debug("publish().curationAnnotation.isDirty()={}", curationAnnotation.isDirty());
              logger.debug("publish().AnnotationStoreFactory.isInTransaction()={}", AnnotationStoreFactory.getInstance().isInTransaction());
              boolean transactionInit = false;
              
              transactionInit = beginTransaction(ReadWrite.WRITE);
              try {

                  // One Calendar value is shared by the curation and all its members, so they
                  // carry identical times.
                  Calendar annotatedAt = Timestamp.asCalendar();

                if (curationAnnotation.getCuratedAnnotation().isMassAnnotation()){
                  MassCurationAnnotation massCurationAnnotation = MassCurationAnnotation.getInstance(curationAnnotation.getStore(), curationAnnotation.getAnnotation().getId());
                  
                  result = MassCurationAnnotation.copyInstance(AnnotationStoreFactory.getInstance(), massCurationAnnotation);
                  result.setAnnotatedAt(annotatedAt);

                  for (CurationAnnotation publishedCurationAnnotation : ((MassCurationAnnotation) result).getCurationAnnotations()){
                      publishedCurationAnnotation.setAnnotatedAt(annotatedAt);
                  }

                  //publish backup 
              	  if (AnnotationStoreFactory.getBackupInstance() != null) {
                      // The backup copies the original mass curation, not result, so it does not
                      // carry the annotatedAt set above.
                      MassCurationAnnotation.copyInstance(AnnotationStoreFactory.getBackupInstance(), massCurationAnnotation);
                  }
                  
                  for (CurationAnnotation origCurationAnnotation : massCurationAnnotation.getCurationAnnotations()){
                      origCurationAnnotation.remove();
                  }

                  massCurationAnnotation.remove();
                } else {
                                
                  result = CurationAnnotation.copyInstance(this, curationAnnotation);

                  result.setAnnotatedAt(annotatedAt);

                  //publish backup 
              	  if (AnnotationStoreFactory.getBackupInstance() != null) {
                      CurationAnnotation.copyInstance(AnnotationStoreFactory.getBackupInstance(), result);
                  }
                  
                  curationAnnotation.remove();
                }

          } catch (ParseException e) {
              logger.error("publish(" + curationAnnotation + "):" +"Error parsing annotation "
                            + curationAnnotation.toString() + ".", e);
              abortTransaction(transactionInit && isInTransaction());
              throw new AnnotationStoreException("Error parsing annotation "
                            + curationAnnotation.toString() + ".", e);
                
          } catch (NullPointerException e){
              logger.error("publish(" + curationAnnotation + "):" + "Error instantiating annotation.", e);
              throw new AnnotationStoreException("Error getting annotation", e);        
          } catch (Exception e) {
              logger.error("publish(" + result + "):" + "Error sending message.", e);
              throw new AnnotationStoreException("Error sending message", e);        
          } finally {
              // Runs on every path. After an abort the flag is already false, so this commits
              // nothing.
              endTransaction(transactionInit);
          }
        }
        //send response message to curator.
        MessageSystem.getInstance().sendMessages(result);
        logger.debug("publish().returns {}",result);
        return result;
        }
    
    @Override
	public String model2String(){
    	return model2String(null);
    }
	
	@Override
	public String model2String(String language){
		// Writes the whole model with Jena's writer, where a null language selects Jena's default
		// format. A write error is logged, and whatever was written up to that point is returned.
		StringWriter writer = new StringWriter();
		
		boolean transInit = beginTransaction(ReadWrite.READ);
		
		try {
			getModel().write(writer, language); 
		} catch (Exception e){
			logger.error("model2String({}).ERROR writing model.", language, e);
		} finally {
			endTransaction(transInit);
		}
		
		return writer.toString();
	}	
	

	@Override
	public URI generateResourceIdAsURI() {
		return generateResourceIdAsGUID().getURI();
	}	
	
	@Override
	public GUID generateResourceIdAsGUID() {
		// Builds a GUID from the base id and sets its object id to the current timestamp string
		// from Timestamp.asString.
		GUID result = new GUID(getBaseResourceId()).setObjectid(Timestamp.asString());
		logger.debug("generateResourceIdAsGUID() returns "+result);
		return result;
	}

	@Override
	public boolean isEmpty() {
		return getModel().isEmpty();
	}

	@Override
	public List<Annotation> listAnnotationsByType(String type) {
		logger.debug("listAnnotationsByType({}).", type);
		
		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		String queryString = 
				"SELECT DISTINCT ?annotation WHERE { \n"				
				+ "\t?annotation <" + RDF.type + "> <" + OAAnnotation.AnnotationIRI + "> ; \n"
				+ " \t\t\t    <" + OAAnnotation.motivatedByIRI +"> ?motivation. \n"
				+ "}";

		// The motivation IRI is the configured namespace followed by the type; for example, type
		// Curation gives the namespace plus Curation. setParam puts this IRI in place of
		// ?motivation before the query is parsed.
		String motivation = Config.getInstance().getAnnoSysNamespaceURI() + type;
		
		ParameterizedSparqlString sparqlString = new ParameterizedSparqlString(queryString, getModel());
		sparqlString.setParam("motivation", ResourceFactory.createResource(motivation));
		
		Query query = sparqlString.asQuery();
		QueryExecution exec = QueryExecutionFactory.create(query, getModel());
		ResultSet resultSet = exec.execSelect();

		logger.debug("listAnnotationsByType().resultSet={}", resultSet);

		// The result set is read lazily from the model, so it must be drained here before the
		// transaction ends below.
		List<Annotation> result = resultSetToAnnotation(resultSet);

		endTransaction(transactionInitiated);

		return result;
	}
	
	@Override
	public List<Annotation> listAnnotations() {

		// Returns every resource typed as an annotation, whatever its motivation. The finally
		// block ends the transaction even when getInstance throws.
		List<Annotation> results = new LinkedList<Annotation>();

	    String queryString = 
	    	    "SELECT DISTINCT ?annotation "
	    	  + "WHERE \n"
	    	  + "{ \n"
	    	  + "    ?annotation <" + RDF.type + "> <" + OAAnnotation.AnnotationIRI + "> ; \n"
	    	  + "}";

	    logger.debug("listAnnotations().queryString={}", queryString);
        
        boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		try {
		    SPARQLExecutor executor = new SPARQLExecutor(getModel(), queryString);

		    List<QuerySolution> solutions = executor.query();

		    for (QuerySolution solution : solutions) {
		    	// Every solution binds ?annotation, because the only pattern in the query requires
		    	// it.
		    	results.add(Annotation.getInstance(this, solution.get("annotation").asNode().getURI()));
		    }
		
		    return results;
			
		} finally {
			endTransaction(transactionInitiated);
		}		
	}	
	
	@Override
	public List<Record> listRecords(){
		// Each distinct cachedSource URI becomes a Record. A value that GUID cannot parse is
		// logged and skipped, so the list can be shorter than the query result.
		ArrayList<Record> result = new ArrayList<Record>();
		
		String queryString =
				"SELECT DISTINCT ?cachedSource WHERE \n"
				+"{ \n"
				+ "    ?resource <"+   OAAnnotation.cachedSourceIRI  +"> ?cachedSource . \n"
				+"}";
		
		boolean transInit = beginTransaction(ReadWrite.READ);

        logger.debug("listRecords().queryString={}", queryString);
        
        List<QuerySolution> queryResult = new SPARQLExecutor(getModel(), queryString).query();
        logger.debug("listRecords():queried records: {}", queryResult.size());
        
        for (QuerySolution solution : queryResult){
        	try {
        		logger.debug("listRecords().solution="+solution.getResource("cachedSource"));
        		logger.debug("listRecords().solutionasGUID="+ new GUID(solution.getResource("cachedSource").getURI()));
        		logger.debug("listRecords().solutionasGUID="+ new GUID(solution.getResource("cachedSource").getURI()).setBaseURI(Config.getInstance().getRepositoryRecordURI()));
        		result.add(new Record(new GUID(solution.getResource("cachedSource").getURI())));
			} catch (GUIDException e) {
				logger.error("listRecords(): Error instantiating GUID for "
						+ solution.getResource("cachedSource").getURI());
			}
        }
		
		endTransaction(transInit);

        
		return result;
	}

		
	@Override
	public List<Annotation> findAnnotations(GUID recordGUID, String type) {

		// A null type leaves the list empty, which findAnnotations treats like null: no motivation
		// condition is added.
		List<String> list = new LinkedList<String>();
		if (type != null){
			list.add(type);
		}
		
		return findAnnotations(recordGUID, list);
		
	}
	
	@Override
	public List<Annotation> findAnnotations(GUID recordGUID, List<String> types) {
		logger.debug("findAnnotations(" + recordGUID + ", " + types + ")");

		// Finds annotations whose target, either directly or as an item of a composite target, has
		// a state whose cachedSource is the record GUID. Each type adds a UNION branch on
		// motivation; for example, types [A, B] give ?motivation0 UNION ?motivation1, later bound
		// to the namespace plus A and the namespace plus B. A null or empty list adds no
		// motivation condition.
		List<Annotation> result = null;

		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		try {

			String queryString =
				"SELECT DISTINCT ?annotation WHERE \n"
				+ " { \n"
				+"\t?annotation <" + RDF.type + ">\toa:Annotation ;\n";
	
			if (types != null) {		
				for (int i=0; i < types.size(); i++) {
					if (i == 0){
						queryString += " \t{\n"
								+ "\t\t?annotation <" + OAAnnotation.motivatedByIRI + "> ?motivation"+i+". \n"
					    		+ "\t}";
					}else{
						queryString += " \tUNION {\n"
					    		+ "\t\t?annotation <" + OAAnnotation.motivatedByIRI + "> ?motivation"+i+". \n"					
					    		+ "\t}";
					}
				}
			}
			
			queryString += "\t{ \n"
	    		+ "  \t\t?annotation <" + OAAnnotation.hasTargetIRI + "> ?composite. \n "
				+ "  \t\t?composite  <" + OAAnnotation.itemIRI + "> ?specificTarget. \n"
				+ "\t} UNION { \n"
	    		+ "  \t\t?annotation <" + OAAnnotation.hasTargetIRI + "> ?specificTarget. \n"
				+ "\t} \n"
				+ "   ?specificTarget <" + OAAnnotation.hasStateIRI + "> ?state. \n"
				+ "   ?state <" + OAAnnotation.cachedSourceIRI + "> ?guid. \n"
				+ "}";

			ParameterizedSparqlString sparqlString = new ParameterizedSparqlString(queryString, getModel());
			
			if (types != null) {		
				for (int i=0; i < types.size(); i++) {
					// The branch numbers match the loop above, so variable ?motivationN receives
					// the IRI for types.get(N).
					sparqlString.setIri("motivation"+i, Config.getInstance().getAnnoSysNamespaceURI() + types.get(i));
				}
			}			
			// Binding ?guid to the record URI limits cachedSource to this one record.
			sparqlString.setIri("guid", recordGUID.getURI().toString());
			
			logger.debug("guid=\n" + recordGUID.getURI());
			logger.debug("query=\n" + sparqlString);
			
			Query query = sparqlString.asQuery();
	
			ResultSet resultSet = QueryExecutionFactory.create(query, getModel()).execSelect();
	
			// The streamed results are consumed before the finally block ends the transaction.
			result = resultSetToAnnotation(resultSet);
		} finally {
			endTransaction(transactionInitiated);
		}
			
		return result;
	}
	
	@Override
	public List<Annotation> findAnnotations(GUID recordGUID) {
		return findAnnotations(recordGUID, (List<String>) null);
	}

	@Override
	public List<CurationAnnotation> findCurationAnnotations(GUID recordGUID){
        // Filters the Curation-typed annotations by the record GUID of each one. Every result is
        // cast to CurationAnnotation, so listAnnotationsByType must return that subtype for
        // Curation annotations. A GUIDException is logged, and that annotation is left out.
        logger.error("findCurationAnnotations({})", recordGUID);
        List<CurationAnnotation> result = new ArrayList<CurationAnnotation>();
        for (Annotation annotation : listAnnotationsByType("Curation")){
              CurationAnnotation curationAnnotation = (CurationAnnotation) annotation;
              logger.error("findCurationAnnotations().curationAnnotation={}", curationAnnotation);
              try {
                    if (recordGUID.equals(curationAnnotation.getRecord().getRecordGUID())){
                          result.add(curationAnnotation);
                          logger.debug("findCurationAnnotations().Added curationAnnotation={}", curationAnnotation);
                    }        
              } catch (GUIDException e) {
                    logger.error("findCurationAnnotations({}).Error getting recordGUID", recordGUID, e);
              }
        }
        return result;
    }

	
	@Override
	public int numberOfAnnotations(){
		// COUNT always yields exactly one row, so next() finds a row even when the store is empty.
		// For example, three annotations give total 3 as an integer literal.
		String queryString = 
				"SELECT (COUNT (DISTINCT ?annotation) AS ?total) WHERE \n"				
					+ "{ \n"
					+ "    ?annotation <" + RDF.type + "> <" + OAAnnotation.AnnotationIRI + ">; \n"
					+ "}";
		
				ResultSet resultSet = query(queryString);

				resultSet.hasNext();
				RDFNode result = resultSet.next().get("total");
				return result.as(Literal.class).getInt();				
	}
	
	private ResultSet query(String queryString){
		logger.debug(queryString);
		
		// The rows are copied before the transaction ends, so the caller iterates the copy
		// outside it.
		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		// Parsed with ARQ syntax, which accepts the COUNT aggregate that numberOfAnnotations uses.
		Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);
	    QueryExecution exec = QueryExecutionFactory.create(query, getModel());
	    ResultSet resultSet = ResultSetFactory.copyResults(exec.execSelect());
	    
	    endTransaction(transactionInitiated);
	    
	    return resultSet;
	}
	
	@Override
	public Agent getAgent(String agentURI) {
		return Agent.getInstance(this, agentURI);
	}
	
	@Override
	public List<Agent> listAgents(String agentClass, String agentName, Agent agentOrganisation) {
		
		ArrayList<Agent> result = new ArrayList<Agent>();
		
		// Each null argument turns its condition into an OPTIONAL pattern, so that condition no
		// longer limits the result. For example, giving only agentClass returns agents of that
		// class with any name or organisation, or none. The class name goes through
		// Agent.toClassURI, and no transaction is opened here.
		String queryString = "SELECT ?resource WHERE { ";
		
		if (agentClass != null){
			queryString += "?resource <" + RDF.type + "> <" + Agent.toClassURI(agentClass) + "> . ";
		} else {
			queryString += "OPTIONAL { ?resource <" + RDF.type + "> ?agentClassURI } . ";
		}
		if (agentName != null){
			// escape the name so it stays a single string literal
			queryString += "?resource <" + FOAF.name + "> \"" + agentName.replace("\\", "\\\\").replace("\"", "\\\"") + "\" . ";
		} else {
			queryString += "OPTIONAL { ?resource <" + FOAF.name + "> ?agentName } . ";
		}
		if (agentOrganisation != null){
			queryString += "<" + agentOrganisation.getId() + "> <" + FOAF.member + "> ?resource .";
		} else {
			queryString += "OPTIONAL { ?organisation <" + FOAF.member + "> ?resource } .";			
		}
		queryString += "}";
		
		logger.debug("queryString={}", queryString);

		List<QuerySolution> queryResult = new SPARQLExecutor(getModel(), queryString).query();

		logger.debug("queryResult={}", queryResult);
		
		// The query has no DISTINCT, so an agent that matches several optional bindings appears
		// once per row.
		for (QuerySolution solution : queryResult){
			result.add(Agent.getInstance(this, solution.getResource("resource").getURI()));
		}
		
		return result;

	}
	
	@Override
	public boolean hasAgent(String agentClass, String agentName, Agent agentOrganisation) {
		
		logger.debug("hasAgent({},{})", agentClass, agentName+ ", "+ agentOrganisation);
		
		// Uses the same conditions as listAgents, but as ASK, so only whether a match exists is
		// returned.
		String askString = "ASK { ";
		
		if (agentClass != null){
			askString += "?resource <" + RDF.type + "> <" + Agent.toClassURI(agentClass) + "> . ";
		} else {
			askString += "OPTIONAL { ?resource <" + RDF.type + "> ?agentClassURI } .";
		}
		if (agentName != null){
			// escape the name so it stays a single string literal
			askString += "?resource <" + FOAF.name + "> \"" + agentName.replace("\\", "\\\\").replace("\"", "\\\"") + "\" . ";
		} else {
			askString += "OPTIONAL { ?resource <" + FOAF.name + "> ?agentName } .";
		}
		if (agentOrganisation != null){
			askString += "<" + agentOrganisation.getId() + "> <" + FOAF.member + "> ?resource .";
		} else {
			askString += "OPTIONAL { ?organisation <" + FOAF.member + "> ?resource } .";			
		}
		askString += "}";
		
		logger.debug("hasAgent().askString={}", askString);


		boolean result = new SPARQLExecutor(getModel(), askString).ask();
		
		logger.debug("hasAgent().returns={}", result);

		
		return result;

	}

	
	@Override
	public void remove(String resourceId){
		// Deletes the statements that have the resource as subject, but only when no statement in
		// the model refers to it as object; a resource that is still referenced stays untouched.
		// No transaction is opened here.
		if (!getModel().contains(null, null, getModel().getResource(resourceId))){
			getModel().removeAll(getModel().getResource(resourceId), null, null);
		}
	}
	

	
	@Override
	public Annotation findAnnotation(String id) {
		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		Annotation result = null;
		
		String queryString = "ASK \n" + "{ \n" + "\t?annotation <" + RDF.type + "> <" + OAAnnotation.AnnotationIRI + ">; \n" + "}";

		ParameterizedSparqlString query = new ParameterizedSparqlString(queryString, getModel());
		// setIri puts the id in place of ?annotation, so the ASK checks whether this exact
		// resource is typed as an annotation. Only then is an Annotation instance created;
		// otherwise null is returned.
		query.setIri("annotation", id);

		boolean annotationExists = new SPARQLExecutor(getModel(), query.toString()).ask();
		if (annotationExists){
			result = Annotation.getInstance(this, id);
		}

		endTransaction(transactionInitiated);
		
		return result;
	}
	
	@Override
	public Annotation findAnnotation(OASpecificResource specificResource){
		logger.debug("findAnnotation({})", specificResource);

		// Finds an annotation that links to the resource through any predicate, either directly or
		// through an item of a composite. When several solutions match, the last one wins.
		Annotation result =null;
		
		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		try {
			String queryString = "SELECT ?annotation WHERE { ";

			if (specificResource != null){
				queryString += "?annotation <" + RDF.type + "> <" + OAAnnotation.AnnotationIRI + "> . ";
				queryString += "{ ?annotation ?hasBodyOrTarget ?composite . ";
				
				queryString += "?composite <" + OAAnnotation.itemIRI + "> " + "<"
						+ specificResource.getURI() + "> } UNION ";

				queryString += "{ ?annotation ?hasBodyOrTarget <"
						+ specificResource.getURI() + "> } . ";
			}
			queryString += "}";
			logger.debug("queryString={}", queryString);

			List<QuerySolution> queryResult = new SPARQLExecutor(getModel(), queryString).query();

			logger.debug("queryResult={}", queryResult);
			
			for (QuerySolution solution : queryResult){
				// With a null argument the query is SELECT ?annotation WHERE { }, which yields one
				// row with ?annotation unbound; that row is skipped, and null is returned.
				if (solution.getResource("annotation") == null) {
					continue;
				}
				result = Annotation
						.getInstance(this, solution.getResource("annotation")
										.getURI());
				
			}
		} finally {
			endTransaction(transactionInitiated);
		}

		
		return result;
	}

	private List<Annotation> resultSetToAnnotation(ResultSet resultSet) {
		// Drains the result set. Only nodes that are resources become annotations, so literals
		// bound to ?annotation are dropped.
		logger.debug("resultSetToAnnotation({})", resultSet);

		List<Annotation> result = new LinkedList<Annotation>();
		
		while (resultSet.hasNext()){
			RDFNode rdfNode = resultSet.next().get("annotation");
			if (rdfNode.isResource()){
				result.add(Annotation.getInstance(this, rdfNode.asNode().getURI()));
			}
		}

		logger.debug("resultSetToAnnotation().returns {}", result);
		return result;
	}

	@Override
	public GUID getBaseResourceId() {
		return baseResourceId;
	}

	protected void setBaseResourceId(GUID baseResourceId) {
		this.baseResourceId = baseResourceId;
	}
	
	@Override
	public List<QuerySolution> select(String sparqlCommand) {
		
		// Runs any SPARQL SELECT string inside a read transaction. SPARQLExecutor returns the
		// solutions as a list, so they are complete before the transaction ends.
		boolean transactionInitiated = beginTransaction(ReadWrite.READ);
		
		List<QuerySolution> result = new SPARQLExecutor(getModel(), sparqlCommand).query();
		
		endTransaction(transactionInitiated);
		
		return result;
	}

	@Override
	public boolean isInTransaction() {
		return inTransaction;
	}

	/**
	 * It is protected, so subclasses can change the flag too, besides beginTransaction,
	 * endTransaction and abortTransaction. It returns this so that calls can be chained.
	 */
	protected AnnotationStore setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
		
		return this;
	}

}
