/*
 * Editor input that pairs an annotation and its records with a curation annotation for the
 * curation editor. Two constructors wrap an existing curation, single or mass. The other three
 * create a new curation in the user's annotation store inside a write transaction. They mark each
 * annotated element of the curated annotation as undecided and stamp the curation with the
 * generator agent and a time. The curation annotation field is the state the rest of the class
 * reads: exists, getName, equals, hashCode and toString all depend on whether it is set.
 */
package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

import org.bratavia.annosys.application.Application;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.Timestamp;
import org.bratavia.annosys.models.UserProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurationAnnotationEditorInput 
extends AnnotationEditorInput
{
	final Logger logger = LoggerFactory.getLogger(CurationAnnotationEditorInput.class);

	/**
	 * Can stay null when the AnnotationEditorInput constructor catches a failure before the
	 * curation is created; exists() reports false in that case.
	 */
	private CurationAnnotation curationAnnotation;

	/**
	 * 
	 * CurationAnnotationEditorInput from an existing mass curation annotation;
	 * the annotation is taken from the first contained curation annotation
	 * 
	 * @param massCurationAnnotation
	 * @throws GUIDException 
	 */
	public CurationAnnotationEditorInput(MassCurationAnnotation massCurationAnnotation) throws GUIDException
	{
		// A mass curation spans several records, so the whole record list is passed up rather than
		// a single record.
		super(massCurationAnnotation.getRecords());
		logger.debug("CurationAnnotationEditorInput({})", massCurationAnnotation);
		// The edited annotation is the curated annotation of the first sub-curation; an empty
		// sub-curation list makes get(0) throw before anything is set.
		setAnnotation(massCurationAnnotation.getCurationAnnotations().get(0).getCuratedAnnotation());
		// The mass curation itself becomes the curation annotation, so readers such as the editor
		// page test for MassCurationAnnotation before choosing how to name it.
		setCurationAnnotation(massCurationAnnotation);

	}

	/**
	 * 
	 * CurationAnnotationEditorInput from an existing curation annotation
	 * 
	 * @param curationAnnotation
	 * @throws GUIDException 
	 */
	public CurationAnnotationEditorInput(CurationAnnotation curationAnnotation) throws GUIDException
	{
		// The records come from the curated annotation's own single record.
		super(curationAnnotation.getCuratedAnnotation().getRecord());
		logger.debug("CurationAnnotationEditorInput({})", curationAnnotation);
		setAnnotation(curationAnnotation.getCuratedAnnotation());
		setCurationAnnotation(curationAnnotation);
	}

	public CurationAnnotationEditorInput(Annotation annotation) throws GUIDException, IOException, AuthStoreException
	{
		super(annotation.getRecord());
		logger.debug("CurationAnnotationEditorInput({})", annotation);
		setAnnotation(annotation);

		AnnotationStore annotationStore = UserProfile.getInstance().getAnnotationStore();
		Agent agent = UserProfile.getInstance().getAgent();
		// The time is read once, before the transaction starts, so all serialisation stamps made
		// below carry the same instant.
		Calendar serialisedAt = Timestamp.asCalendar();

		// The returned flag is handed back to endTransaction in the finally block, which pairs the
		// two calls even when creation throws.
		boolean transactionInitiated =  UserProfile.getInstance().getAnnotationStore().beginTransaction(ReadWrite.WRITE);

		try
		{
			setCurationAnnotation(CurationAnnotation.newInstance(
					annotationStore, agent, 
					getAnnotation()));

			// Every annotated element gets a curated element whose decision starts as undecided.
			// The lookup right after the add fetches that element so its decision can be set.
			for(AnnotatedElement annotatedElement : getAnnotation().listAnnotatedElements())
			{
				getCurationAnnotation().addCuratedElement(annotatedElement);
				getCurationAnnotation().getCuratedElement(annotatedElement).setDecision(CuratedElement.DECISIONURI_UNDECIDED);
			}

			getCurationAnnotation().setSerializedAt(serialisedAt);
			getCurationAnnotation().addSerializedBy(Application.generatorAgent);
		}
		catch (ParseException e)
		{
			// Only ParseException is caught here. GUID, IO and auth-store failures propagate to
			// the caller after the finally block has ended the transaction.
			logger.error("CurationAnnotationEditorInput({}).Error parsing serialisedAt date.", annotation, e);
		}
		finally
		{
			annotationStore.endTransaction(transactionInitiated);
		}
	}

	public CurationAnnotationEditorInput(MassAnnotation massAnnotation) throws GUIDException, IOException, AuthStoreException 
	{
		super(massAnnotation.getRecords());
		logger.debug("CurationAnnotationEditorInput({})", massAnnotation);
		setAnnotation(massAnnotation);

		AnnotationStore annotationStore = UserProfile.getInstance().getAnnotationStore();
		Agent agent = UserProfile.getInstance().getAgent();
		Calendar serialisedAt = Timestamp.asCalendar();
		boolean transactionInitiated =  UserProfile.getInstance().getAnnotationStore().beginTransaction(ReadWrite.WRITE);

		try
		{
			// The mass curation is created first, so that each sub-curation built in the loop can
			// be added to it.
			setCurationAnnotation(MassCurationAnnotation.newInstance(annotationStore, agent, massAnnotation));

			// loop through subannotations
			for(Annotation annotation : massAnnotation.getAnnotations())
			{
				logger.debug("CurationAnnotationEditorInput().annotation={}", annotation);
				CurationAnnotation curationAnnotation = null;

				// Each sub-annotation gets its own curation annotation, filled the same way as in
				// the single-annotation constructor.
				curationAnnotation = CurationAnnotation.newInstance(
						annotationStore, agent, 
						annotation);

				for(AnnotatedElement annotatedElement : annotation.listAnnotatedElements())
				{
					curationAnnotation.addCuratedElement(annotatedElement);
					curationAnnotation.getCuratedElement(annotatedElement).setDecision(CuratedElement.DECISIONURI_UNDECIDED);
				}

				// Every sub-curation is stamped with the same generator agent and the same time as
				// the mass curation that holds it.
				curationAnnotation.addSerializedBy(Application.generatorAgent);
				curationAnnotation.setSerializedAt(serialisedAt);

				((MassCurationAnnotation)getCurationAnnotation()).addCurationAnnotation(curationAnnotation);

				logger.debug("CurationAnnotationEditorInput().added curationAnnotation={}", curationAnnotation);
			}

			// The mass curation is stamped after all its children have been added.
			getCurationAnnotation().addSerializedBy(Application.generatorAgent);
			getCurationAnnotation().setSerializedAt(serialisedAt);
		}
		catch (ParseException e)
		{
			logger.error("CurationAnnotationEditorInput({}).Error parsing serialisedAt date.", massAnnotation, e );
		}
		finally
		{
			annotationStore.endTransaction(transactionInitiated);
		}
		logger.debug("CurationAnnotationEditorInput().returns {}", this);
	}

	/**
	 * Declares no checked exceptions. Creation failures are logged instead, leaving the curation
	 * null if newInstance failed, or partly filled if a later step failed.
	 */
	public CurationAnnotationEditorInput(AnnotationEditorInput annotationEditorInput) 
	{
		super(annotationEditorInput.getRecord());
		setAnnotation(annotationEditorInput.getAnnotation());
		boolean transactionInitiatedUP = UserProfile.getInstance().getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		try
		{
			setCurationAnnotation(CurationAnnotation.newInstance(
					UserProfile.getInstance().getAnnotationStore(), 
					UserProfile.getInstance().getAgent(), 
					getAnnotation()));

			getCurationAnnotation().addSerializedBy(Application.generatorAgent);
			// Unlike the other creating constructors, the time is read inside the transaction, and
			// the stamps are set before the curated elements are added.
			getCurationAnnotation().setSerializedAt(Timestamp.asCalendar());

			for(AnnotatedElement annotatedElement : getAnnotation().listAnnotatedElements())
			{
				getCurationAnnotation().addCuratedElement(annotatedElement);
				getCurationAnnotation().getCuratedElement(annotatedElement).setDecision(CuratedElement.DECISIONURI_UNDECIDED);
			}
		}
		catch (IOException | GUIDException | AuthStoreException | ParseException e)
		{
			logger.error("CurationAnnotationEditorInput({}).Error creating curation annotation", annotationEditorInput, e);
		}
		finally
		{
			UserProfile.getInstance().getAnnotationStore().endTransaction(transactionInitiatedUP);
		}
	}

	/**
	 * True only once a curation annotation has been set, whichever constructor ran.
	 */
	public boolean exists() 
	{
		if(curationAnnotation != null)
		{
			return true;
		}
		return false;
	}

	public CurationAnnotation getCurationAnnotation() {
		return curationAnnotation;
	}

	protected void setCurationAnnotation(CurationAnnotation curationAnnotation) {
		this.curationAnnotation = curationAnnotation;
	}

	public String getName() 
	{
		// Stays empty when no curation exists, so callers get a blank title rather than null.
		String result = "";
		if(getCurationAnnotation() != null)
		{
			result = CurationAnnotationTableLabelProvider.getName(getCurationAnnotation());
		}
		return result;
	}

	public int hashCode()
	{
		// Adds the curation's hash to the inherited one, using 0 for a null curation.
		int result = super.hashCode()
				+ ((curationAnnotation == null) ? 0 : curationAnnotation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance never equals an instance
		// of this class. The curation, annotation and record are then compared null-safely, in
		// that order.
		if (getClass() != obj.getClass())
			return false;
		
		CurationAnnotationEditorInput other = (CurationAnnotationEditorInput) obj;
		
		if (getCurationAnnotation() == null) 
		{
			if (other.getCurationAnnotation() != null)
				return false;
		} 
		else if (!getCurationAnnotation().equals(other.getCurationAnnotation()))
			return false;
		
		if (getAnnotation() == null) 
		{
			if (other.getAnnotation() != null)
				return false;
		} 
		else if (!getAnnotation().equals(other.getAnnotation()))
			return false;
		
		if (getRecord() == null) 
		{
			if (other.getRecord() != null)
				return false;
		} 
		else if (!getRecord().equals(other.getRecord()))
			return false;
		
		return true;
	}

	protected void finalize() throws Throwable 
	{
		logger.debug("finalize()");
		super.finalize();
		// The reference is cleared after the inherited finalize has run.
		curationAnnotation = null;
	}

	public String toString()
	{
		// Builds the text piece by piece and skips null parts. With two records a and b, it yields
		// "{ class=CurationAnnotationEditorInput, records(2)=[ a b]" followed by the annotation
		// and curation parts when set, and the closing brace.
		String result = "{ ";
		result += "class=" + this.getClass().getSimpleName();
		if(getRecords() != null)
		{ 
			result+= ", records(" + getRecords().size() + ")=[";
			for(Record record : getRecords())
			{
				result+= " " + record;
			}
			result+= "]";
		}
		if(getAnnotation() != null)
		{ 
			result+= ", annotation=(" + getAnnotation().getClass() + ")" + getAnnotation();
		}
		if(getCurationAnnotation() != null)
		{ 
			result+= ", curationAnnotation=(" + getCurationAnnotation().getClass() + ")" + getCurationAnnotation();
		}
		result += "}";
		return result;
	}

}
