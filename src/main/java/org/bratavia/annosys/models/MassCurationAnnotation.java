/*
 * Groups several curation annotations as the targets of one annotation, so that edits go out to
 * every member while most reads come from the first member alone. The member list is loaded lazily
 * from the annotation's targets and kept in step with the target set by the add and remove
 * methods. Each write path opens a store transaction and closes it in a finally block with the
 * flag that beginTransaction returned. The static factories create, look up or copy instances,
 * logging failures instead of throwing them.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.rdf.openannotation.OAResource;
import org.bratavia.annosys.util.DateTimeUtil;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MassCurationAnnotation extends CurationAnnotation {
	private static final long serialVersionUID = -6377751022376886533L;
	final static Logger logger = LoggerFactory.getLogger(MassCurationAnnotation.class);

	/**
	 * Motivation that marks an annotation as a mass curation; getInstance wraps an annotation only
	 * if it carries this value after motivationToURI converts it.
	 */
	public static final String motivationMassCurationAnnotation = "MassCurationAnnotation";

	/**
	 * Cached member list; it stays null until the first getCurationAnnotations call, which fills
	 * it from the annotation's targets.
	 */
	protected List<CurationAnnotation> curationAnnotations;

	protected MassCurationAnnotation(AnnotationStore annStore, OAAnnotation annotation) {
		super(annStore, annotation);
	}

	/**
	 * Creates the annotation with a generated id and sets the agent and motivation, all in one
	 * WRITE transaction. An exception is logged, not thrown: the result is null if construction
	 * fails, or an instance with only some properties set if a later step fails.
	 */
	public static MassCurationAnnotation newInstance(AnnotationStore annStore, Agent annotatedBy) {
		MassCurationAnnotation result = null;
		logger.debug("newInstance(): "+annStore.getBaseResourceId());
		logger.debug("newInstance().Vor beginTransaction(WRITE)");
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			result = new MassCurationAnnotation(annStore,
					OAAnnotation.newInstance(annStore, annStore.generateResourceIdAsURI().toString()));
			result.addAnnotatedBy(annotatedBy);
			result.addMotivation(motivationMassCurationAnnotation);
		} catch (Exception e) {
			logger.error("newInstance({}).ERROR creating curation annotation.", annStore.getBaseResourceId(), e);
		} finally {
			annStore.endTransaction(transactionInitiated);
			logger.debug("newInstance().nach endTransaction(WRITE)");
		}
		return result;
	}

	/**
	 * Same steps and failure handling as the two-argument factory.
	 */
	public static MassCurationAnnotation newInstance(AnnotationStore annStore, Agent annotatedBy, MassAnnotation massAnnotation) {
		logger.debug("newInstance({},{})", annStore, annotatedBy + ", " + massAnnotation);
		MassCurationAnnotation result = null;
		logger.debug("newInstance().Vor beginTransaction(WRITE)");
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			result = new MassCurationAnnotation(annStore,
					OAAnnotation.newInstance(annStore, annStore.generateResourceIdAsURI().toString()));
			logger.debug("newInstance().result={}", result);
			result.addAnnotatedBy(annotatedBy);
			result.addMotivation(motivationMassCurationAnnotation);
		} catch (Exception e) {
			logger.error("newInstance({}).ERROR creating MassCuration annotation.",
					annStore.getBaseResourceId() + ", " + annotatedBy + ", " + massAnnotation, e);
		} finally {
			annStore.endTransaction(transactionInitiated);
			logger.debug("newInstance().nach endTransaction(WRITE)");
		}
		return result;
	}

	/**
	 * Returns null if the id resolves to no annotation, if the annotation lacks the mass-curation
	 * motivation, or if any exception occurs; exceptions are logged at debug level only.
	 */
	public static MassCurationAnnotation getInstance(AnnotationStore annStore, String annotationId) {
		logger.debug("getInstance({},{})", annStore.getBaseResourceId(), annotationId);
		MassCurationAnnotation result = null;
		try {
			OAAnnotation annotation = OAAnnotation.getInstance(annStore, annotationId);
			logger.debug("getInstance().annotation={}", annotation);
			logger.debug("getInstance().annotation.listMotivations()={}", annotation.listMotivations());
			if (annotation != null && annotation.hasMotivation(Annotation.motivationToURI(motivationMassCurationAnnotation)))
				result = new MassCurationAnnotation(annStore, annotation);
		} catch (Exception e) {
		  logger.debug("getInstance().ERROR getting annotation.", e);
		}
		logger.debug("getInstance().returns {}", result);
		return result;
	}

	/**
	 * Holds a READ transaction on the source and a WRITE transaction on dest at the same time,
	 * copies the backing annotation, then copies each member into dest. Any exception is logged
	 * and the method returns null, or a copy holding only the members copied so far.
	 */
	public static MassCurationAnnotation copyInstance(AnnotationStore dest, MassCurationAnnotation annotation) throws ParseException {
		logger.debug("copyInstance({}, {})", dest, annotation);
		MassCurationAnnotation result = null;
		boolean srcTransInit = false;
		boolean destTransInit = false;
		try {
			logger.debug("copyInstance().Vor annotation.beginTransaction(READ).isInTransaction()={}",
					annotation.getStore().isInTransaction());
			srcTransInit = annotation.beginTransaction(ReadWrite.READ);
			logger.debug("copyInstance().srcTransInit={}",srcTransInit);
			logger.debug("copyInstance().Vor dest.beginTransaction(WRITE).isInTransaction()={}",
					dest.isInTransaction());
			destTransInit = dest.beginTransaction(ReadWrite.WRITE);
			logger.debug("copyInstance().destTransInit={}",destTransInit);
			OAAnnotation destAnnotation = OAAnnotation.copyInstance(dest, annotation.getAnnotation());
			if (destAnnotation != null) {
				result = new MassCurationAnnotation(dest, destAnnotation);
				logger.debug("copyInstance().result={}", result);
				// Each copied member is attached through addCurationAnnotation, which skips any
				// member whose id is already a target of the copy.
				for (CurationAnnotation origAnnotation : annotation.getCurationAnnotations()) {
					CurationAnnotation copyAnnotation = CurationAnnotation.copyInstance(dest, origAnnotation);
					logger.debug("copyInstance().copyAnnotation={}", copyAnnotation);
					result.addCurationAnnotation(copyAnnotation);
					logger.debug("copyInstance().result nach copyAnnotation={}", result);
				}
			}

		} catch (Exception e) {
			logger.debug("copyInstance().ERROR copying annotation.", e);
		} finally {
			logger.debug("copyInstance().Vor annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}",
					annotation.getStore().isInTransaction());
			// The source transaction is closed before the dest transaction, and both run even if
			// copying failed.
			annotation.endTransaction(srcTransInit);
			logger.debug(
					"copyInstance().Nach annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}",
					annotation.getStore().isInTransaction());
			logger.debug("copyInstance().Vor dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}",
					dest.isInTransaction());
			dest.endTransaction(destTransInit);
			logger.debug( "copyInstance().Nach dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}",
					dest.isInTransaction());
		}
		logger.debug("copyInstance().returns={}", result);
		return result;
	}


	@Override
	public void remove() {
		logger.debug("remove().Vor beginTransaction(WRITE)");
		// Only the backing annotation is removed; the agent links are detached first, and the
		// member curation annotations stay in the store.
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			if (getAnnotatedBy() != null)
				getAnnotation().removeProperty(OAAnnotation.annotatedByIRI, getAnnotatedBy().getAgent());
			if (getSerializedBy() != null)
				getAnnotation().removeProperty(OAAnnotation.serializedByIRI, getSerializedBy().getAgent());
			getAnnotation().remove();
		} finally {
			getStore().endTransaction(transactionInitiated);
			logger.debug("remove().Nach endTransaction(WRITE)");
		}
	}

	@Override
	public boolean isDirty() {
		boolean result = false;
		for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
			if (curationAnnotation.isDirty()) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public MassCurationAnnotation addAnnotatedBy(Agent agent) {
		logger.debug("addAnnotatedBy({})", agent);
		return (MassCurationAnnotation) super.addAnnotatedBy(agent);
	}

	@Override
	public MassCurationAnnotation addSerializedBy(Agent agent) {
		logger.debug("addSerializedBy({}).Vor beginTransaction(WRITE).", agent);
		return (MassCurationAnnotation) super.addSerializedBy(agent);
	}

	/**
	 * Calling getCurationAnnotations here can trigger the lazy load from the targets.
	 */
	public boolean hasCurationAnnotations() {
		if (getCurationAnnotations().isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * The list is reloaded whenever it is empty, so an empty group queries the store again on
	 * every call. Each target id is resolved in this store first and then in the default store.
	 * For example, if target A is in this store, B is only in the default store and C is in
	 * neither, the list becomes [A, B] and C is logged and left out.
	 */
	public List<CurationAnnotation> getCurationAnnotations() {
		logger.debug("getCurationAnnotations()");
		if (curationAnnotations == null)
			curationAnnotations = new ArrayList<CurationAnnotation>();
		if (curationAnnotations.isEmpty()) {
			for (String resourceId : getAnnotation().listTargets()) {
				CurationAnnotation curationAnnotation = CurationAnnotation.getInstance(getStore(), resourceId);
				// not in this store: try the default store
				if (curationAnnotation == null)
					curationAnnotation = CurationAnnotation.getInstance(AnnotationStoreFactory.getInstance(), resourceId);
				if (curationAnnotation != null)
					curationAnnotations.add(curationAnnotation);
				else
					logger.warn("getCurationAnnotations().curationAnnotation NOT added={}", curationAnnotation);
			}
		}
		logger.debug("getCurationAnnotations().returns [{}]{}", curationAnnotations.size(), curationAnnotations);
		return curationAnnotations;
	}

	/**
	 * Starts from an empty list and adds members one by one through addCurationAnnotation. For
	 * example, with existing target A and input [A, B], A is skipped because it is already a
	 * target; adding B calls getCurationAnnotations, which reloads [A] from the targets, then
	 * appends B, giving [A, B]. A null input leaves an empty list.
	 */
	protected void setCurationAnnotations(List<CurationAnnotation> curationAnnotations) {
		logger.debug("setCurationAnnotations({})", curationAnnotations);
		this.curationAnnotations = new ArrayList<CurationAnnotation>();
		if (curationAnnotations != null) {
			for (CurationAnnotation curationAnnotation : curationAnnotations) {
				addCurationAnnotation(curationAnnotation);
			}
		}
	}

	/**
	 * Duplicates are detected by id in the target set, not in the list; the list and the target
	 * set are updated together in one WRITE transaction.
	 */
	public MassCurationAnnotation addCurationAnnotation(CurationAnnotation curationAnnotation) {
		logger.debug("addCurationAnnotation({})", curationAnnotation);
		boolean transactionInit = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			if (!getAnnotation().hasTarget(curationAnnotation.getAnnotation().getId())) {
				logger.debug("addCurationAnnotation().!hasTarget({})", curationAnnotation.getAnnotation().getId());
				getCurationAnnotations().add(curationAnnotation);
				getAnnotation().addTarget(curationAnnotation.getAnnotation());
			}
		} finally {
			getStore().endTransaction(transactionInit);
		}
		logger.debug("addCurationAnnotation().returns {}", this);
		return this;
	}

	/**
	 * Does nothing unless the list contains the member; otherwise the member is removed from the
	 * list and its id is removed from the targets.
	 */
	public MassCurationAnnotation removeCurationAnnotation(CurationAnnotation curationAnnotation) {
		logger.debug("removeCurationAnnotation({})", curationAnnotation);
		if (getCurationAnnotations().contains(curationAnnotation)) {
			boolean transactionInit = getStore().beginTransaction(ReadWrite.WRITE);
			try {
				getCurationAnnotations().remove(curationAnnotation);
				getAnnotation().removeTarget(curationAnnotation.getAnnotation().getId());
			} finally {
				getStore().endTransaction(transactionInit);
			}
		}
		logger.debug("removeCurationAnnotation().returns {}", this);
		return this;
	}

	/**
	 * Returns one record per member, in list order; a GUIDException ends the loop and returns the
	 * records gathered so far.
	 */
	public List<Record> getRecords() {
		logger.debug("getRecords()");
		List<Record> result = new ArrayList<Record>();
		try {
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				result.add(curationAnnotation.getRecord());
			}
		} catch (GUIDException e) {
			logger.error("getRecords().Error getting CuratedAnnotation.", e);
		}
		logger.debug("getRecords().returns [{}]{}", result.size(), result);
		return result;
	}

	@Override
	public boolean hasMotivation(String motivation) {
		boolean result = getAnnotation().hasMotivation(Annotation.motivationToURI(motivation));
		if (!result)
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				if (curationAnnotation.hasMotivation(motivation)) {
					result = true;
					break;
				}
			}
		return result;
	}

	@Override
	public String getGeneralComment() {
		logger.debug("getGeneralComment()");
		String result = null;
		if (hasCurationAnnotations())
			result = getCurationAnnotations().get(0).getGeneralComment();
		logger.debug("getGeneralComment().returns {}", result);
		return result;
	}

	@Override
	public MassCurationAnnotation setGeneralComment(String generalComment) {
		logger.debug("setGeneralComment({})", generalComment);
		for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
			curationAnnotation.setGeneralComment(generalComment);
		}
		logger.debug("setGeneralComment().returns {}", this);
		return this;
	}

	@Override
	public String toString() {
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.READ);
		String result = "";
		try {
			Calendar annotatedAt = getAnnotatedAt();
			if (annotatedAt != null) {
				result += DateTimeUtil.getDateTime(annotatedAt.getTime(), DateFormat.SHORT, DateFormat.SHORT, Locale
						.getDefault());
			} else
				result += "unpublished";
			result += " " + (hasMotivation() ? listMotivations().get(0) : "motivation_undetermined");
			Agent annotatedBy = getAnnotatedBy();
			if (annotatedBy != null && annotatedBy.getName() != null)
				result += " " + annotatedBy.getName();
			else
				result += " annotator_undetermined";
			result += " " + getURI();
			result += " curationAnnotations[" + getCurationAnnotations().size() + "]:";
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				result += curationAnnotation;
			}
		} catch (ParseException e) {
			logger.error("toString() error parsing annotation date.", e);
		} finally {
			getStore().endTransaction(transactionInitiated);
		}
		return result;
	}

	@Override
	public MassCurationAnnotation addCuratedElement(ElementSelector annotatedElementSelector) throws GUIDException {
		logger.debug("addCuratedElement({})", annotatedElementSelector);
		if (annotatedElementSelector == null)
			throw new IllegalArgumentException("addCuratedElement().Parameter annotatedElementSelector must not be null.");
		boolean transactionInit = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				curationAnnotation.addCuratedElement(annotatedElementSelector);
			}
		} finally {
			getStore().endTransaction(transactionInit);
		}
		return this;
	}

	@Override
	public MassCurationAnnotation removeCuratedElement(CuratedElement curatedElement) throws GUIDException {
		logger.debug("removeCuratedElement({})", curatedElement);
		boolean transactionInit = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				curationAnnotation.removeCuratedElement(curationAnnotation.getCuratedElement(curatedElement.getScope()));
			}
		} finally {
			getStore().endTransaction(transactionInit);
		}
		return this;
	}

	@Override
	public void updateCuratedElement(ElementSelector annotatedElementSelector, URI decisionURI, String comment) {
		logger.debug("updateCuratedElement({},{})", annotatedElementSelector, decisionURI + ", " + comment);
		if (annotatedElementSelector == null)
			throw new IllegalArgumentException("addCuratedElement().Parameter annotatedElementSelector must not be null.");
		boolean transactionInit = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			for (CurationAnnotation curationAnnotation : getCurationAnnotations()) {
				curationAnnotation.updateCuratedElement(annotatedElementSelector, decisionURI, comment);
				logger.debug("updateCuratedElement().curationAnnotation after update={}", curationAnnotation);
			}
		} finally {
			getStore().endTransaction(transactionInit);
		}
	}

	@Override
	public boolean hasCuratedElement(OAResource scope) {
		logger.debug("hasCuratedElement({})", scope);
		boolean result = hasCurationAnnotations();
		if (result)
			result = (getCurationAnnotations().get(0).hasCuratedElement(scope));
		return result;
	}

	@Override
	public boolean hasCuratedElements() {
		logger.debug("hasCuratedElements()");
		boolean result = hasCurationAnnotations();
		if (result)
			result = (getCurationAnnotations().get(0).hasCuratedElements());
		return result;
	}

	@Override
	public List<CuratedElement> listCuratedElements(IFilter filter) {
		List<CuratedElement> result = new ArrayList<CuratedElement>();
		if (hasCurationAnnotations())
			result = getCurationAnnotations().get(0).listCuratedElements(filter);
		return result;
	}

	@Override
	public CuratedElement getCuratedElement(OAResource scope) {
		logger.debug("getCuratedElement({})", scope);
		CuratedElement result = null;
		if (hasCurationAnnotations())
			result = getCurationAnnotations().get(0).getCuratedElement(scope);
		return result;
	}

	@Override
	public GUID getRecordTripleGUID() throws GUIDException {
		GUID result = null;
		if (hasCurationAnnotations())
			result = getCurationAnnotations().get(0).getRecordTripleGUID();
		return result;
	}

	@Override
	public Record getRecord() throws GUIDException {
		Record result = null;
		if (hasCurationAnnotations())
			result = getCurationAnnotations().get(0).getRecord();
		return result;
	}

	@Override
	public MassAnnotation getCuratedAnnotation() throws GUIDException {
		MassAnnotation result = null;
		if (hasCurationAnnotations()) {
			List<MassAnnotation> referencingMassAnnotations = getCurationAnnotations().get(0).getCuratedAnnotation()
					.listReferencingMassAnnotations();
			if (!referencingMassAnnotations.isEmpty())
				result = referencingMassAnnotations.get(0);
		}
		return result;
	}
}
