/*
 * Orders annotation messages newest first by their time, placing messages with no time ahead of
 * dated ones.
 */
package org.bratavia.annosys.views;

import java.util.Comparator;
import java.util.Date;

import org.bratavia.annosys.message.AnnotationMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDateComparator implements Comparator<AnnotationMessage> {

	static final Logger log = LoggerFactory.getLogger(MessageDateComparator.class);

	@Override
	public int compare(AnnotationMessage arg0, AnnotationMessage arg1) {
		Date time0 = arg0.getTime();
		Date time1 = arg1.getTime();
		// Two timeless messages compare equal; a timeless one sorts before a dated one.
		if (time0 == null) {
			log.error("message doesn't have a time set");
			return time1 == null ? 0 : -1;
		}
		if (time1 == null) {
			log.error("message doesn't have a time set");
			return 1;
		}
		// newest first
		return time0.compareTo(time1) * -1;
	}
}
