package org.bratavia.annosys.util;

import java.text.ParseException;

import org.bratavia.annosys.models.Annotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper Class for Annotation related processing.
 * 
 */
public class AnnotationUtils {

	final static Logger logger = LoggerFactory
			.getLogger(AnnotationUtils.class);

	/**
	 * Compare 2 annotations by their annotatedAt date.
	 * 
	 * @param ann1
	 *            Annotation 1 to compare.
	 * @param ann2
	 *            Annotation 2 to compare.
	 * @return 0 if annotations are "equal"<br>
	 *         -1 if ann1 is "less than" ann2<br>
	 *         1 if ann1 is "greater than" ann2<br>
	 */
	public static int compareByAnnotatedAt(Annotation ann1, Annotation ann2) {
		// Stays 0 when both dates are null, or when reading a date throws ParseException, so those
		// pairs sort as equal.
		int result = 0;
		try {
			if ((ann1.getAnnotatedAt() != null)
					|| (ann2.getAnnotatedAt() != null)) {
				// An annotation without a date sorts after one that has a date.
				if ((ann1.getAnnotatedAt() == null)
						&& (ann2.getAnnotatedAt() != null)) {
					result = 1;
				} else if ((ann1.getAnnotatedAt() != null)
						&& (ann2.getAnnotatedAt() == null)) {
					result = -1;
				} else {
					// The comparison is negated so that later dates come first, giving
					// newest-first order.
					result = -1 * ann1.getAnnotatedAt().compareTo(
							ann2.getAnnotatedAt());
				}
			}

		} catch (ParseException e) {
			logger.error("Parse error while comparing dates", e);
		}
		return result;
	}

}
