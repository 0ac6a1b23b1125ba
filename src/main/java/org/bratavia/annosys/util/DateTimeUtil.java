package org.bratavia.annosys.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to format dates for display.
 *
 */
public class DateTimeUtil {

	final static Logger logger = LoggerFactory
			.getLogger(DateTimeUtil.class);

	/**
	 * Only static helpers; no instances.
	 */
	private DateTimeUtil() {
	}

	/**
	 * Formats date and time of the given date in the given styles and locale.
	 * 
	 * @param date the date to format
	 * @param dateStyle a DateFormat style, e.g. DateFormat.SHORT
	 * @param timeStyle a DateFormat style, e.g. DateFormat.SHORT
	 * @param locale the locale of the result
	 * @return the formatted date and time
	 */
	public static String getDateTime(Date date, int dateStyle, int timeStyle, Locale locale) {
		logger.debug("getDateTime({}, {}, {}, {})", date, dateStyle, timeStyle, locale);
		// A new DateFormat per call, so calls on different threads share no formatter state. The
		// date must not be null.
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale).format(date);
	}

}
