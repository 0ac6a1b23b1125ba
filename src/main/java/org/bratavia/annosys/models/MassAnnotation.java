/*
 * Groups several member annotations under one stored annotation whose targets are the members'
 * ids, and marks that stored annotation with the "MassAnnotation" motivation. The member list is
 * cached in the annotations field and loaded lazily from the stored targets by getAnnotations,
 * which nearly every other method goes through. Writes such as setGeneralComment and the
 * annotated-element methods go to every member, while reads such as getRecord, getGeneralComment
 * and hasAnnotatedElement answer from the first member only. newInstance and copyInstance open
 * store transactions and pass the flag from beginTransaction back to endTransaction in finally
 * blocks.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.util.DateTimeUtil;
import org.eclipse.jface.viewers.IFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MassAnnotation extends Annotation {

	private static final long serialVersionUID = 770448906943525686L;

	static final Logger logger = LoggerFactory.getLogger(MassAnnotation.class);

	/**
	 * getInstanceFromStore and hasMotivation convert this name with motivationToURI before
	 * checking it on the stored annotation.
	 */
	public static final String motivationMassAnnotation = "MassAnnotation";

	/**
	 * Null until getAnnotations first runs; addAnnotation and removeAnnotation keep it in step
	 * with the stored targets.
	 */
	protected List<Annotation> annotations;

	/**
	 * @param annStore
	 * @param annotation
	 */
	protected MassAnnotation(AnnotationStore annStore, OAAnnotation annotation)
	{
		super(annStore, annotation);
	}

	/**
	 * Get a new instance of MassAnnotation for the given store
	 *
	 * @param annStore
	 * @param annotatedBy
	 * @return
	 */

	public static MassAnnotation newInstance(AnnotationStore annStore, Agent annotatedBy)
	{
		// Stays null if anything in the try fails, because the error is logged and not rethrown.
		MassAnnotation result = null;
		logger.debug("newInstance(): {}", annStore.getBaseResourceId());
		logger.debug("newInstance().Vor beginTransaction(WRITE)");
		// The flag is handed to endTransaction in the finally block, so the transaction is closed
		// even when creation fails.
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			result = new MassAnnotation(annStore, OAAnnotation.newInstance(annStore, annStore.generateResourceIdAsURI().toString()));
			result.addAnnotatedBy(annotatedBy);
			// getInstanceFromStore looks for this motivation, so without it the annotation could
			// not be reloaded as a MassAnnotation.
			result.addMotivation(motivationMassAnnotation);
		}
		catch(Exception e) {
			logger.error("newInstance({}).ERROR creating curation annotation.", annStore.getBaseResourceId(), e);
		}
		finally {
			annStore.endTransaction(transactionInitiated);
			logger.debug("newInstance().nach endTransaction(WRITE)");
		}
		return result;

	}

	/**
	 * Get a MassAnnotation instance by ID
	 *
	 * @param annStore
	 * @param annotationId
	 * @return
	 */

	public static MassAnnotation getInstanceFromStore(AnnotationStore annStore, String annotationId)
	{
		logger.debug("getInstance({},{})", annStore.getBaseResourceId(), annotationId);
		MassAnnotation result = null;
		try {
			OAAnnotation annotation = OAAnnotation.getInstance(annStore, annotationId);
			logger.debug("getInstance().annotation={}", annotation);
			logger.debug("getInstance().annotation.listMotivations()={}", annotation.listMotivations());
			// Only annotations carrying the MassAnnotation motivation are wrapped; any other id,
			// or any exception during lookup, yields null.
			if(annotation != null && annotation.hasMotivation(motivationToURI(motivationMassAnnotation)))
				result = new MassAnnotation(annStore, annotation);
		}
		catch(Exception e) {
			logger.debug("getInstance().ERROR getting annotation.", e);
		}
		logger.debug("getInstance().returns {}", result);
		return result;

	}

	/**
	 * Copy MassAnnotation from one store to another
	 *
	 * @param dest
	 * @param annotation
	 * @return
	 */

	public static MassAnnotation copyInstance(AnnotationStore dest, MassAnnotation annotation)
		throws ParseException
	{
		logger.debug("copyInstance({}, {})", dest, annotation);
		MassAnnotation result = null;

		boolean srcTransInit = false;
		boolean destTransInit = false;
		try {
			logger.debug("copyInstance().Vor annotation.beginTransaction(READ).isInTransaction()={}", annotation.getStore().isInTransaction());
			// The source read transaction and the destination write transaction are both open
			// before copying, so members are read and written in one pass.
			srcTransInit = annotation.beginTransaction(ReadWrite.READ);
			logger.debug("copyInstance().srcTransInit={}", srcTransInit);

			logger.debug("copyInstance().Vor dest.beginTransaction(WRITE).isInTransaction()={}", dest.isInTransaction());
			destTransInit = dest.beginTransaction(ReadWrite.WRITE);
			logger.debug("copyInstance().destTransInit={}", destTransInit);

			// If the group annotation cannot be copied, null is returned and no members are
			// copied.
			OAAnnotation destAnnotation = OAAnnotation.copyInstance(dest, annotation.getAnnotation());
			if(destAnnotation != null) {
				result = new MassAnnotation(dest, destAnnotation);

				// Each member is copied into dest separately, and addAnnotation skips any member
				// whose id is already a target of the copy.
				for(Annotation copyAnnotation : annotation.getAnnotations()) {
					Annotation destMember = Annotation.copyInstance(dest, copyAnnotation);
					result.addAnnotation(destMember);
				}
			}
		}
		catch(Exception e) {
			// Errors are only logged at debug level, so result may be null or hold just the
			// members copied before the failure.
			logger.debug("copyInstance().ERROR copying annotation.", e);
		}
		finally {
			// Both transactions are ended even on failure, the source one first and then the
			// destination one.
			logger.debug("copyInstance().Vor annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}", annotation.getStore().isInTransaction());
			annotation.endTransaction(srcTransInit);
			logger.debug("copyInstance().Nach annotation.endTransaction(READ).annotation.getStore.isInTransaction()={}", annotation.getStore().isInTransaction());

			logger.debug("copyInstance().Vor dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}", dest.isInTransaction());
			dest.endTransaction(destTransInit);
			logger.debug("copyInstance().Nach dest.endTransaction(WRITE).dest.getStore.isInTransaction()={}", dest.isInTransaction());
		}
		return result;
	}


	@Override
	public void remove() {
		logger.debug("remove().Vor beginTransaction(WRITE)");
		// The agent links are removed explicitly before the group annotation itself is removed;
		// the cached member list is not touched here.
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.WRITE);
		try {
			if(getAnnotatedBy() != null)
				getAnnotation().removeProperty(OAAnnotation.annotatedByIRI, getAnnotatedBy().getAgent());
			if(getSerializedBy() != null)
				getAnnotation().removeProperty(OAAnnotation.serializedByIRI, getSerializedBy().getAgent());
			getAnnotation().remove();
		}
		finally {
			getStore().endTransaction(transactionInitiated);
			logger.debug("remove().Nach endTransaction(WRITE)");
		}
	}

	@Override
	public boolean isDirty() {
		boolean result = false;
		return result;
	}

	/*
	 * Modifier
	 */

	@Override
	public MassAnnotation addAnnotatedBy(Agent agent)
	{
		logger.debug("addAnnotatedBy({})", agent);
		// The narrowed return type lets callers chain MassAnnotation methods.
		return (MassAnnotation) super.addAnnotatedBy(agent);
	}


	@Override
	public MassAnnotation addSerializedBy(Agent agent)
	{
		logger.debug("addSerializedBy({}).Vor beginTransaction(WRITE).", agent);
		return (MassAnnotation) super.addSerializedBy(agent);
	}


	/*
	 * annotations
	 */

	public boolean hasAnnotations()
	{
		logger.debug("hasAnnotations()");
		// Goes through getAnnotations, so the first call loads the members from the store.
		if(getAnnotations().isEmpty())
			return false;
		return true;
	}

	public List<Annotation> getAnnotations()
	{
		logger.debug("getAnnotations()");
		// The list is rebuilt whenever it is empty, not only when it is null, so a group with no
		// targets rereads the store on every call.
		if(annotations == null)
			annotations = new ArrayList<Annotation>();
		if(annotations.isEmpty()) {
			// Example: targets a and b give [a, b] on the first call, and later calls return that
			// same list without reading the store again.
			for(String resourceId : getAnnotation().listTargets()) {
				annotations.add(Annotation.getInstance(getStore(), resourceId));
			}
		}
		logger.debug("getAnnotations().returns [{}]", annotations.size());
		// The live list is returned, so adding to it directly skips the target update that
		// addAnnotation performs.
		return annotations;
	}

	public List<Record> getRecords()
	{
		logger.debug("getRecords()");
		List<Record> result = new ArrayList<Record>();
		// Members whose record lookup throws GUIDException are logged and skipped, so the result
		// can be shorter than the member list.
		for(Annotation annotation : getAnnotations()) {
			try {
				result.add(annotation.getRecord());
			} catch (GUIDException e) {
				logger.error("getRecords().Error getting record for annotation {}", annotation, e);
			}
		}
		logger.debug("getRecords().returns [{}]{}", result.size(), result);
		return result;
	}

	protected void setAnnotations(List<Annotation> annotations)
	{
		logger.debug("setAnnotations({})", annotations);
		// Because the new list starts empty, the first addAnnotation call loads members from the
		// stored targets through getAnnotations before adding; targets already stored are not
		// removed.
		this.annotations = new ArrayList<Annotation>();
		if(annotations != null)
			for(Annotation annotation : annotations)
				addAnnotation(annotation);
	}


	public MassAnnotation addAnnotation(Annotation annotation)
	{
		logger.debug("addAnnotation({})", annotation);
		// Duplicates are detected by the member's id against the stored targets, so adding the
		// same member twice changes nothing.
		if(!getAnnotation().hasTarget(annotation.getAnnotation().getId())) {
			logger.debug("addAnnotation().!hasTarget({})", annotation.getAnnotation().getId());
			getAnnotations().add(annotation);
			// The cache and the stored targets are updated together, so getAnnotations stays
			// consistent with the store.
			getAnnotation().addTarget(annotation.getAnnotation());
		}
		logger.debug("addAnnotation().returns {}", this);
		return this;
	}

	public MassAnnotation removeAnnotation(Annotation annotation)
	{
		logger.debug("removeAnnotation({})", annotation);
		// Membership is tested with the list's equals-based contains, and the target is then
		// removed by the member's id.
		if(getAnnotations().contains(annotation)) {
			getAnnotations().remove(annotation);
			getAnnotation().removeTarget(annotation.getAnnotation().getId());
		}
		logger.debug("removeAnnotation().returns {}", this);
		return this;
	}

	/*
	 * motivations
	 */

	@Override
	public boolean hasMotivation(String motivation) {
		// True if the group itself carries the motivation or any member does; the group check uses
		// the URI form, and members receive the plain name.
		boolean result = getAnnotation().hasMotivation(motivationToURI(motivation));
		if(!result) {
			for(Annotation a : getAnnotations()) {
				if(a.hasMotivation(motivation)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/*
	 * General Comment
	 */

	@Override
	public String getGeneralComment()
	{
		logger.debug("getGeneralComment()");
		String result = null;
		if(hasAnnotations())
			result = getAnnotations().get(0).getGeneralComment();
		logger.debug("getGeneralComment().returns {}", result);
		return result;
	}

	@Override
	public MassAnnotation setGeneralComment(String generalComment)
	{
		logger.debug("setGeneralComment({})", generalComment);
		// Each member receives the comment; the group annotation itself stores none.
		for(Annotation annotation : getAnnotations())
			annotation.setGeneralComment(generalComment);
		logger.debug("setGeneralComment().returns {}", this);
		return this;
	}


	/*
	 * Annotated Element(s)
	 */

	@Override
	public String toString()
	{
		// A read transaction is held while the string is built, because the date, agent and
		// members are read from the store.
		boolean transactionInitiated = getStore().beginTransaction(ReadWrite.READ);
		String result = "";
		try {
			// Example shape: "<date> <first motivation> <agent name> <uri> annotations[2]:"
			// followed by the two members' strings, with no separator between them.
			Calendar annotatedAt = getAnnotatedAt();
			if(annotatedAt != null)
				result += DateTimeUtil.getDateTime(annotatedAt.getTime(), DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
			else
				result += "unpublished";

			result += " " + (hasMotivation() ? listMotivations().get(0) : "motivation_undetermined");
			Agent annotatedBy = getAnnotatedBy();
			if(annotatedBy != null && annotatedBy.getName() != null)
				result +=  " " + annotatedBy.getName();
			else
				result +=  " annotator_undetermined" ;

			result += " " + getURI();
			result += " annotations[" + getAnnotations().size() + "]:";
			for(Annotation annotation : getAnnotations()) {
				result += annotation;
			}
		} catch (ParseException e) {
			logger.error("toString() error parsing annotation date.", e);
	    }
		finally {
			getStore().endTransaction(transactionInitiated);
		}
		return result;
	}


	/**
	 * Create and Add an AnnotatedElement for a Selector
	 *
	 * @param annotatedElement
	 *
	 * @return {@link MassAnnotation}
	 */
	@Override
    public MassAnnotation addAnnotatedElement(AnnotatedElement annotatedElement)
	{
		logger.debug("addAnnotatedElement({})", annotatedElement);
		for(Annotation annotation : getAnnotations()) {
			// Each member gets its own new element carrying the given selector, which is then
			// updated with the given element's values.
			annotation.addAnnotatedElement(AnnotatedElement.newInstance(getStore(), annotation).setSelector(annotatedElement.getSelector()));
			annotation.updateAnnotatedElement(annotatedElement);
		}
		return this;
	}

	@Override
	public Annotation removeAnnotatedElement(AnnotatedElement annotatedElement) throws GUIDException {
		logger.debug("removeAnnotatedElement({})", annotatedElement);
		for(Annotation annotation : getAnnotations()) {
			// Each member's element is looked up by the same selector before it is removed.
			annotation.removeAnnotatedElement(annotation.getAnnotatedElement(annotatedElement.getSelector()));
		}
		return this;
	}

	@Override
	public void updateAnnotatedElement(AnnotatedElement annotatedElement)
	{
		logger.debug("updateAnnotatedElement({})", annotatedElement);
		for(Annotation annotation : getAnnotations()) {
			annotation.updateAnnotatedElement(annotatedElement);
		}
	}

	@Override
	public boolean hasAnnotatedElement(Object selector) {
		logger.debug("hasAnnotatedElement({})", selector);
		// The first member stands for the whole group, and the result is false when there are no
		// members.
		boolean result = hasAnnotations();
		if(result)
			result = getAnnotations().get(0).hasAnnotatedElement(selector);
		return result;
	}


	@Override
	public boolean hasAnnotatedElements() {
		logger.debug("hasAnnotatedElements()");
		boolean result = hasAnnotations();
		if(result)
			result = getAnnotations().get(0).hasAnnotatedElements();
		return result;
	}

	@Override
	public List<AnnotatedElement> listAnnotatedElements(IFilter filter) {
		// Stays an empty list when there are no members.
		List<AnnotatedElement> result = new ArrayList<AnnotatedElement>();
		if(hasAnnotations())
			result = getAnnotations().get(0).listAnnotatedElements(filter);
		return result;
	}

	@Override
	public AnnotatedElement getAnnotatedElement(Object selector)
	{
		logger.debug("getAnnotatedElement({})", selector);
		AnnotatedElement result = null;
		if(hasAnnotations())
			result = getAnnotations().get(0).getAnnotatedElement(selector);
		return result;
	}

	/*
	 * Biodiversity Specific
	 */

	/**
	 * biodiversity specific
	 * @throws GUIDException
	 */
	@Override
	public GUID getRecordTripleGUID() throws GUIDException {
		GUID result = null;
		// Null when there are no members; otherwise the first member's GUID.
		if(hasAnnotations())
			result = getAnnotations().get(0).getRecordTripleGUID();
		return result;
	}


	@Override
	public Record getRecord() throws GUIDException
	{
		Record result = null;
		if(hasAnnotations())
			result = getAnnotations().get(0).getRecord();
		return result;
	}

	/**
	 * getInstance
	 *
	 * @param store - Der {@link AnnotationStore}
	 * @param annotationId - Die AnnotationId
	 * @return
	 */
	public static Annotation getInstance(AnnotationStore store, String annotationId)
	{
		// Returns null when the id does not belong to a mass annotation, as getInstanceFromStore
		// does.
		return getInstanceFromStore(store, annotationId);
	}


}
