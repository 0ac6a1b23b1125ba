package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.text.ParseException;

import org.bratavia.annosys.models.Annotation;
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

/**
 * Composite that presents metadata (i.e. author, curation dates, etc.) of annotation to be curated.
 * 
 *
 */
public class CuratedAnnotationMetadataComposite extends AnnotationEditorPartComposite {
	private static final long serialVersionUID = -839477208241203219L;
	private static final Logger logger = LoggerFactory.getLogger(CuratedAnnotationMetadataComposite.class);
	
	
	/**
	 * Constructor.
	 * 
	 * @param parent Parent composite.
	 * @param editorPart Annotation editor part.
	 */
	CuratedAnnotationMetadataComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}


	@Override
	protected void createCompositeControl() {
		// set outer layout
		this.setLayout(new GridLayout(2, false));

		// left composite
		Composite leftComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults()	// fill whole cell
						.align(SWT.FILL, SWT.BEGINNING)	// align to beginning
						.grab(true, false)				// grab excess horizontal space
						.applyTo(leftComposite);
		// set layout
		leftComposite.setLayout(new GridLayout(2, false));
		
		// right composite
		Composite rightComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults()	// fill whole cell
						.align(SWT.FILL, SWT.END)	// align to end
						.grab(false, false)				// grab no excess horizontal space
						.applyTo(rightComposite);
		// set layout
		rightComposite.setLayout(new GridLayout(2, false));
		
		
		Text annotatorLabel = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// The default height hint lets each field take its preferred height for its text.
		int heightHint = SWT.DEFAULT;
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)				
						.applyTo(annotatorLabel);

		Text annotator = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)				
						.applyTo(annotator);

		// Widgets are added to each child composite as label then value pairs, matching its
		// two-column layout, and creation order sets their position.
		Text annotationGUIDLabel = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)					
						.applyTo(annotationGUIDLabel);

		Text annotationGUID = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)				
						.applyTo(annotationGUID);
		
		Text annotationTypeLabel = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)					
						.applyTo(annotationTypeLabel);

		Text annotationType = new Text(leftComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)				
						.applyTo(annotationType);

		Text annotatedLabel = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)				
						.applyTo(annotatedLabel);

		Text annotated = new Text(rightComposite, SWT.WRAP | SWT.READ_ONLY);
		// set gridData
		GridDataFactory.fillDefaults()	// fill whole cell
						.hint(SWT.DEFAULT, heightHint)		
						.applyTo(annotated);

	
		// Without the curated annotation (its identifier could not be resolved) the fields stay
		// empty.
		if (this.getCuratedAnnotation() == null) {
			return;
		}

		// author
		annotatorLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "annotator"));
		annotatorLabel.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotator"));
		// If there is no author, the annotator field stays empty instead of showing "unpublished".
		if (this.getCuratedAnnotation().getAnnotatedBy() != null) {
			logger.debug("createCompositeControl().getCuratedAnnotation().getAnnotatedBy()" + this.getCuratedAnnotation().getAnnotatedBy());
			if (this.getCuratedAnnotation().getAnnotatedBy().getName() != null) {
				String curatedBy = this.getCuratedAnnotation().getAnnotatedBy().getName();
				// Organisation name is added in parentheses, e.g. "Name (Org)".
				if (this.getCuratedAnnotation().getAnnotatedBy().hasOrganisation())
					curatedBy += " (" + this.getCuratedAnnotation().getAnnotatedBy().getOrganisation().getName() + ")";
				annotator.setText(curatedBy);
				} else {
					annotator.setText(Messages.getLabel(this.getClass().getSimpleName(), "unpublished"));
				}
			}
		annotator.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotator"));
		
		// annotated at
		try {
			annotatedLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "annotated"));
			annotatedLabel.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotated"));
			if (this.getCuratedAnnotation().getAnnotatedAt() != null ) {
	        	// Formats with the RWT session locale, a short date and medium time;
	        	// annotated.getTime() may throw ParseException, caught below.
	        	annotated.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, RWT.getLocale()).format(this.getCuratedAnnotation().getAnnotatedAt().getTime()));
				} else {
					annotated.setText(Messages.getLabel(this.getClass().getSimpleName(), "unpublished"));
				}
			annotated.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotated"));
		} catch (ParseException e) {
			logger.error("Annotation annotated data could not be parsed.", e);
		}

		// annotation GUID
		try {
			annotationGUIDLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "annotationGUID"));
			annotationGUIDLabel.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotationGUID"));
			logger.debug("createCompositeControl().getCuratedAnnotation().getGUID()=" + this.getCuratedAnnotation().getGUID());
			// A GUIDException leaves the GUID field empty; the label and its tooltip were already
			// set above.
			annotationGUID.setText(this.getCuratedAnnotation().getGUID().getTriple());
			annotationGUID.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotationGUID"));
		} catch (GUIDException e) {
			logger.error("Annotation GUID could not be parsed.", e);
		}

		
		// annotation motivation
		annotationTypeLabel.setText(Messages.getLabel(this.getClass().getSimpleName(), "annotationType"));
		annotationTypeLabel.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotationType"));
		// Uses only the first motivation as a key into the AnnotationType messages; an empty list
		// throws IndexOutOfBoundsException.
		annotationType.setText(Messages.getLabel("AnnotationType", this.getCuratedAnnotation().listMotivations().get(0)));
		annotationType.setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "annotationType"));

	}


	@Override
	public CurationAnnotationEditorInput getEditorInput() {
		// Assumes the page input is a CurationAnnotationEditorInput; otherwise ClassCastException.
		return (CurationAnnotationEditorInput) this.getEditorPage().getEditorInput();
	}


	public CurationAnnotation getCurationAnnotation() {
		return this.getEditorInput().getCurationAnnotation();
	}


	public Annotation getCuratedAnnotation() {
		logger.debug("getCuratedAnnotation()");
		
		Annotation result = null;
		// On GUIDException this returns null, and createCompositeControl leaves the fields empty.
		try {
			logger.debug("getCuratedAnnotation().getEditorInput(){}", this.getEditorInput());
			result = this.getEditorInput().getCurationAnnotation().getCuratedAnnotation();
		} catch (GUIDException e) {
			logger.error("getCuratedAnnotation().ERROR getting curated annotation.", e);
		}
		
		logger.debug("getCuratedAnnotation().returns {}", result);
		return result;
	}
	
	
}
