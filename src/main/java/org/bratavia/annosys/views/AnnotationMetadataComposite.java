/*
 * Builds the read-only metadata header of an annotation editor. An outer two-column grid holds two
 * inner two-column grids, and these are filled with label/value Text pairs for annotator, type,
 * GUID and annotation time. Labels and tooltips come from Messages keyed by the class's simple
 * name, and values come from the editor's annotation through getAnnotation(). Each field is filled
 * on its own, so a parse failure in the date or the GUID is logged and leaves only that value
 * empty.
 */
package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.text.ParseException;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the annotator, GUID, type and time of the editor's annotation in two side-by-side grids
 * with two columns each.
 */
public class AnnotationMetadataComposite extends AnnotationEditorPartComposite
{
	private static final long serialVersionUID = 2717364785029441187L;

	private static final Logger logger = LoggerFactory.getLogger(AnnotationMetadataComposite.class);

	AnnotationMetadataComposite(Composite parent, AnnotationEditorPart editorPart)
	{
		super(parent, editorPart);
	}

	/**
	 * Texts are created in label/value pairs: annotator then type on the left, GUID then
	 * annotated on the right.
	 */
	@Override
	protected void createCompositeControl()
	{
		// init
		setLayout(new GridLayout(2, false));
		// The left grid fills and grabs the horizontal space, taking whatever width the right grid
		// leaves.
		Composite leftComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(leftComposite);
		leftComposite.setLayout(new GridLayout(2, false));
		Composite rightComposite = new Composite(this, SWT.NONE);
		// The right grid keeps its preferred width and sits at the bottom of its cell.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).grab(false, false).applyTo(rightComposite);
		rightComposite.setLayout(new GridLayout(2, false));

		// annotator, GUID, type, annotated at
		Text annotatorLabel = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// SWT.DEFAULT as the height hint lets each Text take its computed height, including
		// wrapped lines.
		int heightHint = SWT.DEFAULT;
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotatorLabel);

		// The order of creation fixes the grid positions: in a two-column layout each label and
		// the value after it share a row, so annotator is the first left row and type the second.
		Text annotator = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightHint).applyTo(annotator);

		// The right grid's first row is the GUID and its second the annotation time, matching the
		// order of creation.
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
		// With no annotatedBy agent the value stays empty; with an agent but no name it shows the
		// "unpublished" label.
		if (getAnnotation().getAnnotatedBy() != null)
		{
			if (getAnnotation().getAnnotatedBy().getName() != null)
			{
				String annotatedBy = getAnnotation().getAnnotatedBy().getName();
				if (getAnnotation().getAnnotatedBy().hasOrganisation())
				{
					// The organisation's name is appended in parentheses, so a name N with an
					// organisation O gives "N (O)".
					annotatedBy += " (" + getAnnotation().getAnnotatedBy().getOrganisation().getName() + ")";
				}
				annotator.setText(annotatedBy);
			}
			else
			{
				annotator.setText(Messages.getLabel(getClass().getSimpleName(), "unpublished"));
			}
		}
		annotator.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotator"));

		// annotatedAt
		try
		{
			annotatedLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotated"));
			annotatedLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotated"));
			// getAnnotatedAt can throw ParseException for a stored date it cannot parse; the catch
			// below then leaves the value and its tooltip unset, while the label is already
			// filled.
			if (getAnnotation().getAnnotatedAt() != null)
			{
				// Formats the date in SHORT and the time in MEDIUM style of the client's RWT
				// locale.
				annotated.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, RWT.getLocale())
						.format(getAnnotation().getAnnotatedAt().getTime()));
			}
			else
			{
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
			// getTriple can throw GUIDException, in which case the value and its tooltip stay
			// unset.
			annotationGUID.setText(getAnnotation().getGUID().getTriple());
			annotationGUID.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationGUID"));
		}
		catch (GUIDException e)
		{
			logger.error("Annotation GUID could not be parsed.", e);
		}

		// type; a mass annotation shows the type of the annotations it groups
		annotationTypeLabel.setText(Messages.getLabel(getClass().getSimpleName(), "annotationType"));
		annotationTypeLabel.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationType"));
		// Only a mass annotation holding at least one annotation shows its first member's
		// motivation. The hasAnnotations check keeps get(0) off an empty list.
		if (getAnnotation() instanceof MassAnnotation && ((MassAnnotation) getAnnotation()).hasAnnotations())
		{
			annotationType.setText(Messages.getLabel("AnnotationType", ((MassAnnotation) getAnnotation()).getAnnotations().get(0).getMotivation()));
		}
		else
		{
			// Other annotations, including an empty mass annotation, show their own motivation,
			// looked up in the AnnotationType group that AnnotationLabelProvider also uses.
			annotationType.setText(Messages.getLabel("AnnotationType", getAnnotation().getMotivation()));
		}
		annotationType.setToolTipText(Messages.getHelp(getClass().getSimpleName(), "annotationType"));
	}
}
