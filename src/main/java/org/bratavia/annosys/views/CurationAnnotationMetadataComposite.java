/*
 * Read-only panel showing the curation annotation's annotator, creation time, GUID and motivation
 * type. A two-column grid holds a left and a right sub-grid. Each sub-grid is also two columns and
 * is filled with label/value text pairs: annotator and type on the left, GUID and annotated-at on
 * the right. Labels and tooltips come from Messages keyed by this class's simple name. The
 * curation annotation is read through the editor page's input each time it is needed.
 */
package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.text.ParseException;

import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurationAnnotationMetadataComposite 
extends AnnotationMetadataComposite
{
	private static final long serialVersionUID = -839477208241203219L;

	private static final Logger logger = LoggerFactory.getLogger(CurationAnnotationMetadataComposite.class);
	
	CurationAnnotationMetadataComposite(Composite parent, AnnotationEditorPart editorPart)
	{
		super(parent, editorPart);
	}

	protected void createCompositeControl() 
	{
		// init
		setLayout(new GridLayout(2, false));
		Composite leftComposite = new Composite(this, SWT.NONE);
		// The left block fills and grabs the spare width, while the right block keeps its natural
		// width and aligns to the end.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(leftComposite);
		leftComposite.setLayout(new GridLayout(2, false));
		Composite rightComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).grab(false, false).applyTo(rightComposite);
		rightComposite.setLayout(new GridLayout(2, false));

		// annotator, GUID, type, annotated at
		Text annotatorLabel = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// The default height hint lets each field take its preferred height for its text.
		int heightHint = SWT.DEFAULT;
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotatorLabel);

		// A two-column GridLayout fills its cells row by row, so creating each label directly
		// before its value puts the pair on one row. Reordering the creations would split the
		// pairs across rows.
		Text annotator = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotator);

		Text annotationGUIDLabel = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotationGUIDLabel);

		Text annotationGUID = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotationGUID);

		Text annotationTypeLabel = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotationTypeLabel);

		Text annotationType = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotationType);

		Text annotatedLabel = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotatedLabel);

		Text annotated = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotated);

		// fill data
		
		// annotatedBy
		annotatorLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotator"));
		annotatorLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotator"));
		
		// With no annotating agent the value text stays empty, though its tooltip is still set
		// below.
		if(getCurationAnnotation().getAnnotatedBy() != null)
		{
			logger.debug("createCompositeControl().getCurationAnnotation().getAnnotatedBy()" + getCurationAnnotation().getAnnotatedBy());
			
			if(getCurationAnnotation().getAnnotatedBy().getName() != null)
			{
				String annotatedBy = getCurationAnnotation().getAnnotatedBy().getName();
				// An agent with an organisation is shown as "name (organisation)", for example
				// "Jane Doe (Herbarium)".
				if(getCurationAnnotation().getAnnotatedBy().hasOrganisation())
				{
					annotatedBy += " (" + getCurationAnnotation().getAnnotatedBy().getOrganisation().getName() + ")";
				}
				annotator.setText(annotatedBy);
			}
			else
			{
				// An agent without a name is shown with the "unpublished" label.
				annotator.setText(Messages.getLabel(getClass().getSimpleName(), "unpublished"));
			}
		} 
		annotator.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotator"));
		
		// annotatedAt
		try
		{
			// The labels are set before getAnnotatedAt is read, so they remain even when that call
			// throws the ParseException caught below.
			annotatedLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotated"));
			annotatedLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotated"));
			
			if(getCurationAnnotation().getAnnotatedAt() != null)
			{
				// The time is formatted with a short date and a medium time in the locale of the
				// current RWT session.
				annotated.setText(
						DateFormat
						.getDateTimeInstance(
								DateFormat.SHORT, 
								DateFormat.MEDIUM,
								RWT.getLocale()
								)
								.format(getCurationAnnotation().getAnnotatedAt().getTime())
				);
			}
			else
			{
				// A missing creation time is shown with the same "unpublished" label as a missing
				// annotator name.
				annotated.setText(Messages.getLabel(getClass().getSimpleName(), "unpublished"));
			}
			annotated.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotated"));
		}
		catch (ParseException e)
		{
			logger.error("Annotation annotated data could not be parsed.", e);
		}

		// GUID
		try
		{
			annotationGUIDLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotationGUID"));
			annotationGUIDLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationGUID"));

			logger.debug("createCompositeControl().getCurationAnnotation().getGUID()="+getCurationAnnotation().getGUID());
			// Shows the GUID's triple form. If getGUID throws, the value text and its tooltip stay
			// empty.
			annotationGUID.setText(getCurationAnnotation().getGUID().getTriple());
			annotationGUID.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationGUID"));
		}
		catch (GUIDException e)
		{
			logger.error("Annotation GUID could not be parsed.", e);
		}
		// type
		annotationTypeLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotationType"));
		annotationTypeLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationType"));

		// Only the first motivation is shown, looked up in the "AnnotationType" message group. An
		// empty motivation list makes get(0) throw.
		annotationType.setText(Messages.getLabel("AnnotationType", getCurationAnnotation().listMotivations().get(0)));
		annotationType.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationType"));
	}

	public CurationAnnotationEditorInput getEditorInput() 
	{
		// Assumes the owning page was opened with a curation input, as
		// CurationAnnotationEditorPage.init enforces.
		return (CurationAnnotationEditorInput)getEditorPage().getEditorInput();
	}

	public CurationAnnotation getCurationAnnotation()
	{
		// Reads the curation annotation from the editor input on every call rather than caching
		// it.
		return getEditorInput().getCurationAnnotation();
	}
}
