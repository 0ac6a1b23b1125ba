package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Names the annotations of a user profile: the name of the annotation followed by the scientific
 * names of the records it annotates, so that unpublished annotations can be told apart.
 */
public class UserProfileNavigatorLabelProvider {

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(UserProfileNavigatorLabelProvider.class);

	/**
	 * @param annotation an annotation or mass annotation
	 * @return date or "unpublished", type, annotator and the annotated records
	 */
	public static String getName(Annotation annotation) {
		String result = AnnotationLabelProvider.getName(annotation);
		try {
			// A mass annotation appends the name of every record, in the order getRecords returns
			// them. For example, label "X" with records "A" and "B" gives "X A B".
			if (annotation instanceof MassAnnotation) {
				for (Record record : ((MassAnnotation) annotation).getRecords()) {
					result += " " + record.getScientificName(); //$NON-NLS-1$
				}
			} else if (annotation.getRecord() != null) {
				result += " " + annotation.getRecord().getScientificName(); //$NON-NLS-1$
			}
		} catch (GUIDException e) {
			// The label keeps what was built before the failure; for a mass annotation this
			// includes the names appended so far.
			logger.error("getName(" + annotation + ") error getting annotated record.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * @param annotation a curation annotation
	 * @return date or "unpublished", type, curator and the curated record
	 */
	public static String getName(CurationAnnotation annotation) {
		// The base label of a curation annotation comes from the curation table's label provider,
		// not from AnnotationLabelProvider.
		String result = CurationAnnotationTableLabelProvider.getName(annotation);
		try {
			if (annotation.getRecord() != null) {
				result += " " + annotation.getRecord().getScientificName(); //$NON-NLS-1$
			}
		} catch (GUIDException e) {
			logger.error("getName(" + annotation + ") error getting curated record.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * @param annotation a mass curation annotation
	 * @return date or "unpublished", type, curator and the curated records
	 */
	public static String getName(MassCurationAnnotation annotation) {
		String result = CurationAnnotationTableLabelProvider.getName(annotation);
		for (Record record : annotation.getRecords()) {
			result += " " + record.getScientificName(); //$NON-NLS-1$
		}
		return result;
	}
}
