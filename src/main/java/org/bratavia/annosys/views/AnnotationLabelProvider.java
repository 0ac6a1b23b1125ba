package org.bratavia.annosys.views;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.util.DateTimeUtil;
import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Names annotations for editor tabs, titles and search results.
 */
public class AnnotationLabelProvider {

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationLabelProvider.class);

	/**
	 * Get a nice name for the given annotation: its publication date (or "unpublished"), the
	 * label of its first motivation and its annotator.
	 * @param annotation the annotation
	 * @return the nice name for the annotation
	 */
	public static String getName(Annotation annotation) {
		// An exception stops appending, so the partial text is returned after logging.
		String result = ""; //$NON-NLS-1$
		// The locale of the current UI session, used for the date.
		Locale locale = RWT.getLocale();
		try {
			// The result reads "<date or Unpublished> <type label> <annotator or undetermined>".
			if (annotation.getAnnotatedAt() != null) {
				result += DateTimeUtil.getDateTime(annotation.getAnnotatedAt().getTime(),
						DateFormat.SHORT, DateFormat.SHORT, locale);
			} else {
				result += Messages.getLabel("AnnotationLabelProvider", "Unpublished"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The annotation must have at least one motivation; only the first one is named.
			result += " " + Messages.getLabel("AnnotationType", annotation.listMotivations().get(0)); //$NON-NLS-1$ //$NON-NLS-2$
			// Falls back to the undetermined label when there is no annotator or the annotator has
			// no name.
			if (annotation.getAnnotatedBy() != null && annotation.getAnnotatedBy().getName() != null) {
				result += " " + annotation.getAnnotatedBy().getName(); //$NON-NLS-1$
			} else {
				result += " " + Messages.getLabel("AnnotationLabelProvider", "AnnotatorUndetermined"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (ParseException e) {
			logger.error("getName(" + annotation + ") error parsing annotation date.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}
}
