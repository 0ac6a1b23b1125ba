package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bratavia.annosys.filter.AnnotatedElementFilter;
import org.bratavia.annosys.filter.CuratedElementFilter;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.rdf.openannotation.OAComposite;
import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.bratavia.annosys.rdf.openannotation.OASpecificResource;
import org.bratavia.annosys.util.DateTimeUtil;
import org.eclipse.jface.viewers.AcceptAllFilter;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Descriptor for annotation objects.
 * 
 */
public class CurationAnnotation extends Annotation{
	private static final long serialVersionUID = 5839182176554382467L;
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotation.class);
	public static final String motivationCuration = "Curation";
	private Annotation curatedAnnotation;
	
	/**
	 * Creates a new instance of a CurationAnnotation which is the wrapper of the specified OAAnnotation.
	 * @param annStore the annotation store the instance belongs to
	 * @param annotation the annotation to be wrapped
	 */
	protected CurationAnnotation(AnnotationStore annStore, OAAnnotation annotation) {
		super(annStore, annotation);
	}

	/**
	 * Creates a new instance as motivation "Curation" and adds it to the specified <code>Annotation</code>
	 * <code>curatedAnnotation</code>. If <code>curatedAnnotation</code> is null,
	 * a CurationAnnotation with no curated annotation is created.
	 * 
	 * @param annStore the annotation store to which the instance should be added.
	 * @param annotatedBy the annotator of this instance
	 * @param curatedAnnotation the instance of an <code>Annotation</code> that this instance curates
	 * @return the new curation annotation instance
	 */
	public static CurationAnnotation newInstance(AnnotationStore annStore, Agent annotatedBy, Annotation curatedAnnotation) {
		CurationAnnotation result = null;
		logger.debug("newInstance(): "+annStore.getBaseResourceId());
		logger.debug("newInstance().Vor beginTransaction(WRITE)");
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			result = new CurationAnnotation(annStore, 
					OAAnnotation.newInstance(annStore, annStore.generateResourceIdAsURI().toString()));
			result.addAnnotatedBy(annotatedBy);
			result.setCuratedAnnotation(curatedAnnotation);
			result.addMotivation(motivationCuration);
		} catch (Exception e) {
			logger.error("newInstance("+annStore.getBaseResourceId()+").ERROR creating curation annotation.", e);
		} finally {
			annStore.endTransaction(transactionInitiated);
			logger.debug("newInstance().nach endTransaction(WRITE)");
		}
		return result;
	}

	/**
	 * Returns the instance with the specified id of the specified annotation store if it has a CurationAnnotation
	 * motivation. Otherwise null is returned.
	 *  
	 * @param annStore the annotation store containing this instance
	 * @param annotationId the instance id of this instance
	 * @return the curation annotation instance
	 */
	public static CurationAnnotation getInstance(AnnotationStore annStore, String annotationId) {
		logger.debug("getInstance({},{})", annStore.getBaseResourceId(), annotationId);
		CurationAnnotation result = null;
		try {
			OAAnnotation annotation = OAAnnotation.getInstance(annStore, annotationId);
			logger.debug("getInstance().annotation={}", annotation);
			logger.debug("getInstance().annotation.listMotivations()={}",annotation.listMotivations());
			if(annotation!=null && annotation.hasMotivation(Annotation.motivationToURI(motivationCuration))) {
				result = new CurationAnnotation(annStore, annotation);
			}
		} catch (Exception e) {
			logger.debug("getInstance().ERROR getting annotation.", e);
		}
		logger.debug("getInstance().returns {}",result);
		return result;
	}

	/**
	 * Copies the specified <code>annotation</code> and its curated elements to the specified
	 * <code>dest</code> which can belong to another record than the specified annotation.
	 * @param dest the target annotation store
	 * @param annotation the instance that will be copied
	 * @return the copy, or null if the annotation could not be copied
	 * @throws ParseException
	 */
	public static CurationAnnotation copyInstance(AnnotationStore dest, CurationAnnotation annotation) throws ParseException {
		logger.debug("copyInstance({}, {})",dest,annotation);
		CurationAnnotation result = null;
		boolean annotationTransactionInitiated = false;
		boolean transactionInitiated = false;
		try {
			// The curated annotation is copied first, and only when it lives in another store, so
			// the copy's target id resolves in the destination; the copy's return value is not
			// used.
			if(annotation.hasCuratedAnnotation() && annotation.getCuratedAnnotation().getStore()!=dest) {
				Annotation.copyInstance(dest, annotation.getCuratedAnnotation());
			}
			logger.debug("copyInstance().Vor annotation.beginTransaction(READ).isInTransaction()={}",annotation.getStore().isInTransaction());
			annotationTransactionInitiated = annotation.beginTransaction(ReadWrite.READ);
			logger.debug("copyInstance().srcTransInit={}",annotationTransactionInitiated);
			logger.debug("copyInstance().Vor dest.beginTransaction(WRITE).isInTransaction()={}",dest.isInTransaction());
			// The source is opened for READ before the destination is opened for WRITE. The two
			// flags record whether each call started its own transaction, so the finally block
			// ends only transactions opened here and leaves any outer ones open.
			transactionInitiated = dest.beginTransaction(ReadWrite.WRITE);
			logger.debug("copyInstance().destTransInit={}",transactionInitiated);
			// Curated elements are copied only when the underlying OAAnnotation copy succeeded, so
			// no orphaned elements are written to the destination.
			OAAnnotation copyOfOAAnnotation = OAAnnotation.copyInstance(dest, annotation.getAnnotation());
			if(copyOfOAAnnotation!=null) {
				result = new CurationAnnotation(dest, copyOfOAAnnotation);
				for(CuratedElement curatedElement : annotation.listCuratedElements()) {
					CuratedElement.copyInstance(dest, curatedElement);
				}
			}
		} catch (Exception e) {
			logger.debug("copyInstance().ERROR copying annotation.",e);
		} finally {
			logger.debug("copyInstance().Vor annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}",annotation.getStore().isInTransaction());
			// Both transactions are ended even after a failure. A false flag leaves a caller's
			// outer transaction untouched.
			annotation.endTransaction(annotationTransactionInitiated);
			logger.debug("copyInstance().Nach annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}",annotation.getStore().isInTransaction());
			logger.debug("copyInstance().Vor dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}",dest.isInTransaction());
			dest.endTransaction(transactionInitiated);
			logger.debug("copyInstance().Nach dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}",dest.isInTransaction());
		}
		return result;
	}
	
	/**
	 * Removes this instance and all instances of <code>CuratedElement</code> from its store.
	 * The instance should not be used after calling this method. 
	 */
	@Override
	public void remove() {
		logger.debug("remove().Vor beginTransaction(WRITE)");
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			// This curation is detached only from mass curations in the same store. Referencing
			// mass curations held in other stores keep their reference.
			for(MassCurationAnnotation referencingMassCurationAnnotation : listReferencingMassCurationAnnotations()) {
				logger.debug("remove().referencingMassCurationAnnotation = {}", referencingMassCurationAnnotation);
				if(getStore().equals(referencingMassCurationAnnotation.getStore())) {
					logger.debug("remove().remove this from referencingMassCurationAnnotation");
					referencingMassCurationAnnotation.removeCurationAnnotation(this);
				}
			}
			if(getAnnotatedBy()!=null)
				getAnnotation().removeProperty(OAAnnotation.annotatedByIRI, getAnnotatedBy().getAgent());
			if(getSerializedBy()!=null)
				getAnnotation().removeProperty(OAAnnotation.serializedByIRI, getSerializedBy().getAgent());
			// Curated elements are removed before the bodies and targets are scanned. Afterwards
			// only composite wrappers are deleted explicitly, and the OAAnnotation itself is
			// removed last.
			for(CuratedElement curatedElement : listCuratedElements()) {
				logger.debug("remove().curatedElement="+curatedElement);
				curatedElement.remove();
			}
			for(String bodyId : this.getAnnotation().listBodies()) {
				OAResource body = OAResource.getInstance(this.getStore(), bodyId);
				// Only composite bodies and targets are deleted here. Plain resources are left for
				// their owners, such as curated elements or the curated annotation.
				if(body.hasClass(OAAnnotation.CompositeIRI)) {
					OAComposite.getInstance(this.getStore(), bodyId).remove();
				}				
			}
			for(String targetId : this.getAnnotation().listTargets()) {
				OAResource target = OAResource.getInstance(this.getStore(), targetId);
				if(target.hasClass(OAAnnotation.CompositeIRI)) {
					OAComposite.getInstance(this.getStore(), targetId).remove();
				}								
			}
			this.getAnnotation().remove();
		} finally {
			this.getStore().endTransaction(transactionInitiated);
			logger.debug("remove().Nach endTransaction(WRITE)");
		}
	}

	/**
	 * Sets the annotation that this instance curates. If necessary, the annotation is added via its id
	 * as target to the underlying <code>OAAnnotation</code>.
	 * @param curatedAnnotation the instance that is curated by this instance
	 * @return this instance
	 */
	public CurationAnnotation setCuratedAnnotation(Annotation curatedAnnotation) {
		boolean transInit = beginTransaction(ReadWrite.WRITE);
		try {
			// The target is added only if its id is not already present, so repeated calls,
			// including those from hasCuratedAnnotation, add no duplicate target.
			if(!getAnnotation().hasTarget(curatedAnnotation.getAnnotation().getId()))
				getAnnotation().addTarget(curatedAnnotation.getAnnotation());
			// The cached reference is set only after the target was added. If adding throws, the
			// error is logged and the cache keeps its previous value.
			this.curatedAnnotation = curatedAnnotation;
		} catch (Exception e) {
			logger.error("setCuratedAnnotation().ERROR adding target.", e);
		} finally {
			endTransaction(transInit);
			logger.debug("setCuratedAnnotation().Nach endTransaction(WRITE).");
		}
		return this;
	}

	@Override
	public boolean isDirty() {
		boolean result = false;
		for(CuratedElement curatedElement : listCuratedElements()) {
			// An element counts as changed when its decision differs from DECISIONURI_UNDECIDED by
			// reference or its comment is non-empty. The first match stops the scan.
			if(curatedElement.getDecision()!=CuratedElement.DECISIONURI_UNDECIDED || (curatedElement.getComment()!=null && !curatedElement.getComment().isEmpty())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false, if no curated annotation had been set and the annotation has no
	 * target. Also returns false if an annotation id is the target of the underlying OAAnnotation
	 * but cannot be retrieve via the AnnotationStoreFactory.
	 * 
	 * @return true, if a curated annotation is available
	 */
	public boolean hasCuratedAnnotation() {
		boolean result = this.curatedAnnotation!=null;
		// When nothing is cached, targets are resolved through the global AnnotationStoreFactory
		// store, not this instance's store. The first target typed as an OA annotation is cached
		// through setCuratedAnnotation, which may open a WRITE transaction.
		if(!result && this.getAnnotation().hasTarget()) {
			List<String> targetIds = this.getAnnotation().listTargets();
			if(!targetIds.isEmpty()) {
				for(String targetId : targetIds) {
					Annotation curatedAnnotation = Annotation.getInstance(AnnotationStoreFactory.getInstance(), targetId);
					if(curatedAnnotation!=null && curatedAnnotation.getAnnotation().listClasses().contains(OAAnnotation.AnnotationIRI)) {
						this.setCuratedAnnotation(curatedAnnotation);
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the <code>Annotation</code> that is the target of the underlying <code>OAAnnotation</code> or
	 * null if no target had been set. If no curated annotation had been set, the first target is set as
	 * the curated annotation.
	 * 
	 * @return the <code>Annotation</code> that is curated by this instance which can be an <code>AnnotationSet</code> itself 
	 * @throws GUIDException 
	 */
	public Annotation getCuratedAnnotation() throws GUIDException {
		logger.debug("getCuratedAnnotation()");
		Annotation result = null;
		if(hasCuratedAnnotation()) {
			if(this.curatedAnnotation!=null)
				result = this.curatedAnnotation;
			else {
				// The target is looked up in this instance's store first and in the global factory
				// store second. Whatever is found, including null, is cached.
				List<String> targets = this.getAnnotation().listTargets();
				if(!targets.isEmpty()) {
					result = Annotation.getInstance(this.getStore(), targets.get(0));
					if(result==null) {
						result = Annotation.getInstance(AnnotationStoreFactory.getInstance(), targets.get(0));
					}
					this.curatedAnnotation = result;
				}
			}
		}
		logger.debug("getCuratedAnnotation() returns {}", result);
		return result;
	}

	/**
	 * Adds the specified <code>agent</code> as value of the annotatedBy property of the underlying <code>OAAnnotation</code>
	 *  
	 * @param agent the agent to be added as annotatedBy
	 * @return this instance
	 */
	@Override
	public CurationAnnotation addAnnotatedBy(Agent agent) {
		logger.debug("addAnnotatedBy({})", agent);
		return (CurationAnnotation) super.addAnnotatedBy(agent);
	}
	
	/**
	 * Sets the specified <code>agent</code> as value of the serializedBy property of the underlying <code>OAAnnotation</code>
	 *  
	 * @param agent the agent to be added as serializedBy
	 * @return this instance
	 */
	@Override
	public CurationAnnotation addSerializedBy(Agent agent) {
		logger.debug("addSerializedBy({}).Vor beginTransaction(WRITE).",agent);
		return (CurationAnnotation) super.addSerializedBy(agent);
	}

	/**
	 * Adds the specified motivation to the underlying annotation.
	 * @param motivation the motivation to be added
	 * @return this instance
	 */
	@Override
	public CurationAnnotation addMotivation(String motivation) {
		logger.debug("addMotivation({}).Vor beginTransaction(WRITE).",motivation);
		return (CurationAnnotation) super.addMotivation(motivation);
	}
	
	public CurationAnnotation addCuratedElement(AnnotatedElement annotatedElement)
		throws GUIDException {
		logger.debug("addCuratedElement({})",annotatedElement);
		if(annotatedElement==null)
			throw new IllegalArgumentException("addCuratedElement().Parameter annotatedElement must not be null.");
		// The element is resolved through its selector, so the curated element is built from the
		// curated annotation's own element for that selector, not from the argument.
		return addCuratedElement(annotatedElement.getSelector());
	}
	
	public CurationAnnotation addCuratedElement(ElementSelector annotatedElementSelector)
			throws GUIDException {
		logger.debug("addCuratedElement({})",annotatedElementSelector);
		if(annotatedElementSelector==null)
			throw new IllegalArgumentException("addCuratedElement().Parameter annotatedElementSelector must not be null.");
		CuratedElement curatedElement = CuratedElement.newInstance(this.getStore(), 
				getCuratedAnnotation().getAnnotatedElement(annotatedElementSelector).getBody());
		return addCuratedElement(curatedElement);
	}
	
	public CurationAnnotation addCuratedElement(CuratedElement curatedElement) {
		logger.debug("addCuratedElement().vor beginTransaction(WRITE)");
		if(curatedElement==null)
			throw new IllegalArgumentException("addCuratedElement().Parameter curatedElement must not be null.");
		boolean transactionInit =  this.getStore().beginTransaction(ReadWrite.WRITE);
		try {
			// The annotation holds at most one body. With zero bodies the element body is added
			// directly. With one plain body, that body and the new one are wrapped in a new
			// composite, which replaces it. With one composite body, the new body is appended to
			// it.
			List<String> listBodies = this.getAnnotation().listBodies();
			if(listBodies.isEmpty()) {
				logger.debug("addCuratedElement().listBodies.isEmpty()");
				this.getAnnotation().addBody(curatedElement.getBody());
				logger.debug("addCuratedElement().nach addBody()");
			} else if(listBodies.size()==1) {
				logger.debug("addCuratedElement().listBodies.size()==1");
				OAResource annotationBody = OAResource.getInstance(this.getStore(), listBodies.get(0));
				if(annotationBody.listClasses().contains(OAAnnotation.CompositeIRI)) {
					OAComposite.getInstanceFromStore(this.getStore(), annotationBody.getId()).addItem(curatedElement.getBody());
				} else {
					OAComposite compositeBody = OAComposite.newAnonymousInstance(this.getStore());
					logger.debug("addAnnotationElement().nach compositeBody.newInstance()=");
					// The existing body is put into the composite before it is removed from the
					// annotation, so it is never left unreferenced.
					compositeBody.addItem(annotationBody);
					logger.debug("addAnnotationElement().nach compositeBody.addItem=");
					compositeBody.addItem(curatedElement.getBody());
					logger.debug("addAnnotationElement().nach compositeBody.addItem2=");
					this.getAnnotation().removeBody(annotationBody.getId());
					logger.debug("addAnnotationElement().nach compositeBody.removebody=");
					this.getAnnotation().addBody(compositeBody);
					logger.debug("addAnnotationElement().nach compositeBody.addBody=");
				}
			} else { //listBodies.size() > 1
				// With more than one body, nothing is added and the element is silently dropped
				// apart from the log entry.
				logger.debug("addCuratedElement().listBodies.size()>1");
				logger.error("CurationAnnotation contains "+this.getAnnotation().listBodies().size()+"(>1) bodies."); 
			}
		} catch (Exception e) {
			logger.error("addCuratedElement.ERROR ",e);
		} finally {
			this.getStore().endTransaction(transactionInit);
		}
		return this;
	}
	
	public CurationAnnotation removeCuratedElement(CuratedElement curatedElement) throws GUIDException {
		logger.debug("removeCuratedElement({})",curatedElement);
		if(curatedElement!=null) {
			boolean transactionInitiated = this.getStore().beginTransaction(ReadWrite.WRITE);
			try {
				// This mirrors addCuratedElement in reverse. With several elements, the body is a
				// composite. When only one item remains, that item is promoted back to a plain
				// body and the composite is deleted. With a single element, the only target and
				// body are detached.
				List<CuratedElement> listCuratedElements = listCuratedElements();
				if(listCuratedElements.size()>1) {
					List<String> listBodies = this.getAnnotation().listBodies();
					OAComposite compositeBody = OAComposite.getInstanceFromStore(this.getStore(), listBodies.get(0));
					compositeBody.removeItem(curatedElement.getBody());
					if(compositeBody.listItems().size()==1) { // only one item left
						this.getAnnotation().addBody(listCuratedElements().get(0).getBody());
						this.getAnnotation().removeBody(compositeBody.getId());
						compositeBody.remove();
					}
				} else if(listCuratedElements.size()==1) {
					this.getAnnotation().removeTarget(this.getAnnotation().listTargets().get(0));
					this.getAnnotation().removeBody(this.getAnnotation().listBodies().get(0));
				}
				// The element itself is removed after it has been unlinked from the annotation's
				// structure.
				curatedElement.remove();
			} finally {
				this.getStore().endTransaction(transactionInitiated);
			}
		}
		return this;
	}
	
	/**
	 * Updates the criteria of the specified curated element.
	 * @param curatedElement the curated element to be updated
	 */
	public void updateCuratedElement(CuratedElement curatedElement) {
		logger.debug("updateCuratedElement({})",curatedElement);
		boolean transactionInitiated = this.getStore().beginTransaction(ReadWrite.WRITE);
		try {
			// Every curated element sharing the given element's scope receives its decision and
			// comment, so duplicates with the same scope stay consistent.
			for(CuratedElement updateCuratedElement : listCuratedElements(CuratedElementFilter.getInstance(curatedElement.getBody().getScope()))) {
				logger.debug("updateCuratedElement().updateCuratedElement before ="+updateCuratedElement);
				updateCuratedElement.setDecision(curatedElement.getDecision());
				updateCuratedElement.setComment(curatedElement.getComment());
				logger.debug("updateCuratedElement().updateCuratedElement after ="+updateCuratedElement);
			}
		} finally {
			this.getStore().endTransaction(transactionInitiated);
		}
	}

	public void updateCuratedElement(AnnotatedElement annotatedElement, URI decisionURI, String comment) {
		updateCuratedElement(annotatedElement.getSelector(), decisionURI, comment);
	}
	
	public void updateCuratedElement(ElementSelector annotatedElementSelector, URI decisionURI, String comment) {
		logger.debug("updateCuratedElement({},{})", annotatedElementSelector , decisionURI+", "+comment);
		boolean transactionInitiated = this.getStore().beginTransaction(ReadWrite.WRITE);
		try {
			// Every annotated element matching the selector that has a curated element is updated. A null decision or a null
			// comment leaves that field unchanged, so either value can be changed on its own.
			for(AnnotatedElement annotatedElement : getCuratedAnnotation().listAnnotatedElements(AnnotatedElementFilter.getInstance(annotatedElementSelector))) {
				CuratedElement updateCuratedElement = getCuratedElement(annotatedElement);
				logger.debug("updateCuratedElement().updateCuratedElement="+updateCuratedElement);
				if(decisionURI!=null && updateCuratedElement!=null)
					updateCuratedElement.setDecision(decisionURI);
				logger.debug("updateCuratedElement().updateCuratedElement after setDecision="+updateCuratedElement);
				if(comment!=null && updateCuratedElement!=null)
					updateCuratedElement.setComment(comment);
				logger.debug("updateCuratedElement().updatedCuratedElement="+updateCuratedElement);
			}
		} catch (GUIDException e) {
			logger.error("updateCuratedElement("+annotatedElementSelector+", "+decisionURI +", "+comment+").Error getting curated annotation.",e);
		} finally {
			this.getStore().endTransaction(transactionInitiated);
		}
	}
	
	public boolean hasCuratedElement(OAResource scope) {
		boolean result = false;
		result = !listCuratedElements(CuratedElementFilter.getInstance(scope)).isEmpty();
		return result;
	}
	
	public boolean hasCuratedElement(String resourceId) {
		return hasCuratedElement(OAResource.getInstance(this.getStore(),resourceId));
	}
	
	public boolean hasCuratedElement(AnnotatedElement annotatedElement) {
		boolean result = false;
		// An element without a body or scope is reported as not curated, without querying.
		if(annotatedElement.getBody()!=null && annotatedElement.getBody().getScope() != null) {
			result = !listCuratedElements(CuratedElementFilter.getInstance(annotatedElement.getBody().getScope())).isEmpty();
		}
		return result;
	}
	
	public boolean hasCuratedElements() {
		// This is true as soon as any body exists, even a malformed or empty composite that
		// listCuratedElements would skip.
		if(this.getAnnotation().listBodies().size()>0)
			return true;
		else
			return false;
	}
	
	public List<CuratedElement> listCuratedElements() {
		return listCuratedElements(null);
	}
	
	/**
	 * Returns the list of curated elements of this instance each one matching the specified <code>filter</code>.
	 * If no elements can be retrieved, the returned list is empty.
	 * @param filter the filter that objects have to match to be listed in the returned list
	 * @return the matching curated elements
	 */
	public List<CuratedElement> listCuratedElements(IFilter filter) {
		logger.debug("listCuratedElements({})",filter);
		// The transaction is opened before the try block, so the finally block always closes it. A
		// null filter accepts every element.
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.READ);
		ArrayList<CuratedElement> result = new ArrayList<CuratedElement>();
		if(filter==null)
			filter = AcceptAllFilter.getInstance();
		try {
			// Elements are read only from a single body, which is either a composite of items or a
			// plain specific resource. Zero bodies yield an empty list, and more than one body is
			// logged and also yields an empty list.
			if(getAnnotation().listBodies().size()==1) {
				OAResource annotationBody = OAResource.getInstance(this.getStore(), getAnnotation().listBodies().get(0));
				if(annotationBody.listClasses().contains(OAAnnotation.CompositeIRI)) {
					OAComposite compositeBody = OAComposite.getInstanceFromStore(this.getStore(), annotationBody.getId());
					for(String bodyId : compositeBody.listItems()) {
						OASpecificResource body = OASpecificResource.getInstance(this.getStore(), bodyId);
						// Composite items without a scope are skipped and logged as invalid rather
						// than failing the whole listing.
						if(body!=null && body.getScope()!=null && this.getStore()!=null) {
							CuratedElement curatedElement = CuratedElement.getInstance(this.getStore(), body);
							if(filter.select(curatedElement))
								result.add(curatedElement);
						} else {
							logger.error("listCuratedElements(): Invalid annotation detected {}",this.getURI());
						}
					}
				} else {
					OASpecificResource body = OASpecificResource.getInstance(this.getStore(), annotationBody.getId());
					CuratedElement curatedElement = CuratedElement.getInstance(this.getStore(), body);
					// A plain body counts only if it has a scope and passes the filter.
					if(curatedElement!=null && curatedElement.getScope()!=null && filter.select(curatedElement))
						result.add(curatedElement);
				}
			} else if(getAnnotation().listBodies().size()>1){
				logger.error("listCuratedElements("+filter+") evaluates "+getAnnotation().listBodies().size() +" (>1) bodies.");
			}
		} catch(Exception e) {
			logger.error("listCuratedElements(IFilter) Exception caught:{}",e);
		} finally {
			getStore().endTransaction(transactionInitiated);
		}
		logger.debug("listCuratedElements().returns [{}]{}",result.size(),result);
		return result;
	}
	
	public CuratedElement getCuratedElement(OAResource scope) {
		logger.debug("getCuratedElement({})",scope);
    	CuratedElement result = null;
		// Only the first element matching the scope is returned, or null when none matches.
		Iterator<CuratedElement> iterator = listCuratedElements(CuratedElementFilter.getInstance(scope)).iterator();
		while(iterator.hasNext()) {
    		CuratedElement curatedElement = iterator.next();
			result = curatedElement;
    		break; 
		}
		logger.debug("getCuratedElement().returns {}", result);
		return result;
	}
	
	public CuratedElement getCuratedElement(String resourceId) {
		return getCuratedElement(OAResource.getInstance(this.getStore(), resourceId));
	}
	
	/**
	 * Returns the first entry of curated elements which is curated by the specified
	 * <code>AnnotatedElement</code> or null, if the specified annotated element is not
	 * curated by this instance. 
	 * @param annotatedElement the annotation of which the curated element is requested
	 * @return the curated element or null
	 */
	public CuratedElement getCuratedElement(AnnotatedElement annotatedElement) {
		if(annotatedElement==null)
			throw new IllegalArgumentException("getCuratedElement().Parameter annotatedElement must not be null.");
		CuratedElement result = null;
		// This is matched by the annotated element's body used as scope. A missing body gives
		// null.
		if(annotatedElement.getBody()!=null)
			result = getCuratedElement(annotatedElement.getBody());
		return result;
	}
	
	/**
	 * Returns the first entry of curated elements which is curated by the specified
	 * <code>ElementSelector</code> or null, if the specified annotated element is not
	 * curated by this instance. 
	 * @param annotatedElementSelector the annotation of which the curated element is requested
	 * @return the curated element or null
	 */
	public CuratedElement getCuratedElement(ElementSelector annotatedElementSelector) {
		if(annotatedElementSelector==null)
			throw new IllegalArgumentException("getCuratedElement().Parameter annotatedElementSelector must not be null.");
		CuratedElement result = null;
		try {
			result = getCuratedElement(getCuratedAnnotation().getAnnotatedElement(annotatedElementSelector));
		} catch (GUIDException e) {
			logger.error("getCuratedElement("+annotatedElementSelector+").Error getting curated annotation.",e);
		}
		return result;
	}
	
	public CuratedElement getCuratedElement(Annotation annotation) {
		if(annotation==null)
			throw new IllegalArgumentException("getCuratedElement().Parameter annotation must not be null.");
		return getCuratedElement(annotation.getAnnotation());
	}
	
	/**
	 * Returns the text value of the general comment of this curation annotation.
	 * If no general comment is set, null is returned.
	 * @return the text value of the general comment or <b>null</b>, if not set
	 */
	@Override
	public String getGeneralComment() {
		logger.debug("getGeneralComment()");
		String result = null;
		try {
			CuratedElement curatedElement = getGeneralCommentAsCuratedElement();
			logger.debug("getGeneralComment().curatedElement={}",curatedElement);
			if(curatedElement!=null)
				result = curatedElement.getComment();
		} catch (GUIDException e) {
			logger.error("getGeneralComment();Error getting curated annotation",e);
		}
		logger.debug("getGeneralComment().returns {}", result);
		return result;
	}
	
	public CuratedElement getGeneralCommentAsCuratedElement() throws GUIDException {
		// The general comment is the curated element whose scope is the curated annotation itself,
		// not one of its annotated elements.
		CuratedElement result = getCuratedElement(getCuratedAnnotation());
		logger.debug("getGeneralCommentAsCuratedElement().returns {}",result);
		return result;
	}
	
	/**
	 * Sets the general comment of this curation annotation. If no general comment exists yet,
	 * a new curated element for the curated annotation is created and added.
	 * 
	 * @param generalComment the comment text; null leaves the instance unchanged
	 * @return this instance
	 */
	@Override
	public CurationAnnotation setGeneralComment(String generalComment) {
		logger.debug("setGeneralComment({})", generalComment);
		// A null comment skips the store entirely, so the method cannot be used to clear a
		// comment.
		if(generalComment != null) {
			boolean transactionInitiated = this.getStore().beginTransaction(ReadWrite.WRITE);
			try {
				CuratedElement curatedElement = getCuratedElement(this.getCuratedAnnotation());
				logger.debug("setGeneralComment().curatedElement={}", curatedElement);
				if(curatedElement==null) {
					// A new general comment creates a curated element scoped to the curated
					// annotation and adds it. An existing one is updated through
					// updateCuratedElement, so every element with that scope gets the comment.
					curatedElement = CuratedElement.newInstance(this.getStore(), getCuratedAnnotation().getAnnotation());
					curatedElement.setComment(generalComment);
					addCuratedElement(curatedElement);
					logger.debug("setGeneralComment().added curatedElement={}", curatedElement);
				} else {
					curatedElement.setComment(generalComment);
					updateCuratedElement(curatedElement);
					logger.debug("setGeneralComment().updated curatedElement={}", curatedElement);
				}
			} catch (Exception e) {
				logger.error("setGeneralComment({}).ERROR creating/setting general comment.", generalComment, e);
			} finally {
				this.getStore().endTransaction(transactionInitiated);
			}
		}
		logger.debug("setGeneralComment().returns {}",this);
		return this;
	}

	/**
	 * Returns a string representation of this instance.
	 */
	@Override
	public String toString() {
		boolean transactionInitiated = this.getStore().beginTransaction(ReadWrite.READ);
		String result = "";
		try {
			Calendar annotatedAt = getAnnotatedAt();
			if(annotatedAt!=null)
				result += DateTimeUtil.getDateTime(annotatedAt.getTime(), DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
			else
				result += "unpublished";
			result += " "+((hasMotivation())?listMotivations().get(0):"motivation_undetermined");
			Agent annotatedBy = getAnnotatedBy();
			if(annotatedBy!=null && annotatedBy.getName()!=null) {
				result += " "+annotatedBy.getName();
			} else
				result += " annotator_undetermined";
			// Building the string may resolve and cache the curated annotation as a side effect.
			result += " curatedAnnotation="+getCuratedAnnotation();
			for(CuratedElement element : listCuratedElements()) {
				result += "\n"+element.toString();
			}
		} catch (ParseException e) {
			logger.error("toString() error parsing annotation date.",e);
		} catch (GUIDException e) {
			logger.error("toString() error parsing record.",e);
		} finally {
			this.getStore().endTransaction(transactionInitiated);
		}
		return result;
	}
	
	@Override
	public Record getRecord() throws GUIDException {
		Record result = null;
		// A curation has no record of its own. It reports the record of the annotation it curates,
		// or null when there is none.
		if(getCuratedAnnotation()!=null)
			result =  getCuratedAnnotation().getRecord();
		return result;
	}

	@Override
	public GUID getRecordTripleGUID() throws GUIDException {
		GUID result = null;
		// The GUID is taken from the first annotated element of the curated annotation, and the
		// result is null if it has none.
		if(getCuratedAnnotation().hasAnnotatedElements())
			result = getCuratedAnnotation().listAnnotatedElements().get(0).getRecordTripleGUID();
		return result;
	}


}
