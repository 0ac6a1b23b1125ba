/*
 * Supplies cell text and tooltips for one column of the curation table. Each instance is bound to
 * an editor input and a column title. For each row it looks up the curated element that the
 * curation annotation records for the row's annotated element, fills the decision and comment
 * columns from it, and hands every other column to the parent provider. A static helper also
 * builds a short display name for a curation annotation from its date, its first motivation and
 * its annotator.
 */
package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.util.DateTimeUtil;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @see org.eclipse.jface.viewers.ILabelProvider
 * @see org.eclipse.jface.viewers.StyledCellLabelProvider
 * 
 */
public class CurationAnnotationTableLabelProvider extends AnnotationTableLabelProvider {
	
	/** Generated serial version UID */
	private static final long serialVersionUID = 3009057391862022729L;
	
	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotationTableLabelProvider.class);

	/**
	 * The title given here is what update and getToolTipText switch on, so it must equal one of
	 * the composite's column title constants for the cell to show curation text.
	 */
	public CurationAnnotationTableLabelProvider(CurationAnnotationEditorInput editorInput, String columnTitle) {
		super(editorInput,columnTitle);
	}

	@Override
	public void update(ViewerCell cell) {
		logger.debug("update({})", cell); //$NON-NLS-1$
		logger.debug("update().getColumnTitle()={}", getColumnTitle());//$NON-NLS-1$
		logger.debug("update().getElement()={}", cell.getElement());
		
		// Rows that are not annotated elements are left untouched and are not passed to the parent
		// provider either.
		if (cell.getElement() instanceof AnnotatedElement) {
			AnnotatedElement annotatedElement = (AnnotatedElement) cell.getElement();
			CuratedElement curatedElement = getEditorInput().getCurationAnnotation().getCuratedElement(annotatedElement);
			logger.debug("update().curatedElement={}", curatedElement); //$NON-NLS-1$
			switch (getColumnTitle()) {
			case CurationAnnotationTableViewerComposite.columnTitle_CuratedElementDecision:
				logger.debug("update().Decision={}", curatedElement != null ? curatedElement.getDecision() : null); //$NON-NLS-1$
				// With no curated element or no decision the text is never set, so the cell keeps
				// what it had; the decision URI is turned into a key and looked up as a localized
				// label under the decision column's title.
				if (curatedElement != null && curatedElement.getDecision() != null) {
					cell.setText(
							Messages.getLabel(
									CurationAnnotationTableViewerComposite.columnTitle_CuratedElementDecision,
									CuratedElement.decisionURIToString(curatedElement.getDecision())));
				}
				// Returning here skips super.update, so the parent provider never overwrites the
				// two curation columns.
				return;
			case CurationAnnotationTableViewerComposite.columnTitle_CuratedElementComment:
				logger.debug("update().Comment={}", curatedElement != null ? curatedElement.getComment() : null); //$NON-NLS-1$
				if (curatedElement != null && curatedElement.getComment()!= null) {
					cell.setText(curatedElement.getComment());
				}
				return;
			default:
			}
			// Only columns other than the decision and comment columns reach this point.
			logger.debug("update().calls super.update()"); //$NON-NLS-1$
			super.update(cell);
		}
	}
	/**
	 * For the two curation columns this returns the curated element's text, or an empty string
	 * when there is no curated element; any other column falls back to the parent tooltip.
	 */
	@Override
	public String getToolTipText(Object element) {
		logger.debug("getToolTipText( " + element + " (" + element.getClass().getName() + ") )"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String result = "";
		if (element instanceof AnnotatedElement) {
			AnnotatedElement annotatedElement = (AnnotatedElement) element;
			CuratedElement curatedElement = getEditorInput().getCurationAnnotation().getCuratedElement(annotatedElement);
			
			switch (getColumnTitle()) {
			case CurationAnnotationTableViewerComposite.columnTitle_CuratedElementDecision:
				if (curatedElement != null) {
					result = CuratedElement.decisionURIToString(curatedElement.getDecision());
				}
				return result;
			case CurationAnnotationTableViewerComposite.columnTitle_CuratedElementComment:
				return curatedElement != null ? curatedElement.getComment() : result;
			default:
			}
			result = super.getToolTipText(element);
		}
		return result;
	}
	
	@Override
	public boolean useNativeToolTip(Object object) {
		logger.debug("useNativeToolTip(" + object + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Returning false makes the viewer show its own custom tooltip, with the text from
		// getToolTipText, rather than a native one.
		return false;
	}

	/**
	 * Get a nice name for the given annotation.
	 * @param annotation the annotation
	 * @return the nice name for the annotation
	 */
	public static String getName(CurationAnnotation annotation) {
		// Pieces are appended in order: a short date-time (or the Unpublished label), then a space
		// and the localized label of the first motivation, then a space and the annotator's name
		// (or the undetermined-annotator label).
		String result = ""; //$NON-NLS-1$
		Locale locale = RWT.getLocale();
		//format date
		try {
			if (annotation.getAnnotatedAt() != null) {
				result += DateTimeUtil.getDateTime(annotation.getAnnotatedAt().getTime(), 
						DateFormat.SHORT, DateFormat.SHORT, locale);
			} else {
				result += Messages.getLabel("AnnotationLabelProvider", "Unpublished"); //$NON-NLS-1$
			}
			result += " " + Messages.getLabel("AnnotationType", annotation.listMotivations().get(0));  //$NON-NLS-1$//$NON-NLS-2$
			if (annotation.getAnnotatedBy() != null && annotation.getAnnotatedBy().getName() != null) {
				result += " " + annotation.getAnnotatedBy().getName(); //$NON-NLS-1$
			} else {
				result += Messages.getLabel("AnnotationLabelProvider", "AnnotatorUndetermined"); //$NON-NLS-1$
			}
		} catch (ParseException e) {
			// A parse failure is logged and whatever was appended before it is returned, which may
			// be an empty string.
			logger.error("getName(" + annotation + ") error parsing annotation date."
					, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}
	@Override
	public CurationAnnotationEditorInput getEditorInput() {
		// Relies on the input given to the constructor, which only accepts a
		// CurationAnnotationEditorInput.
		return (CurationAnnotationEditorInput) super.getEditorInput();
	}
}
