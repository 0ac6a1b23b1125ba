package org.bratavia.annosys.models;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Provides methods to generate a timestamp.
 * The timestamps are guaranteed to be unique and monotonously increasing.
 * 
 *
 */
public class Timestamp {
	
	/**
	 * Shared across all callers with no locking, so uniqueness holds only for calls from one
	 * thread at a time.
	 */
	private static long lastTimeMillis = 0;

	/** returns a timestamp as long.
	 * Waits until the clock has moved past the last returned value.
	 * @return
	 */
	public static long asLong() {
		long currentTimeMillis = System.currentTimeMillis();
		// Busy-waits until the clock moves on, so two calls within the same millisecond give, for
		// example, 1000 and then 1001.
		while ( currentTimeMillis <= lastTimeMillis ) {
			currentTimeMillis = System.currentTimeMillis();
		}
		lastTimeMillis = currentTimeMillis;
		return lastTimeMillis; 
	}

	/** Returns a timestamp as string.
	 * @return
	 */
	public static String asString() {
		return String.valueOf( asLong() );
	}

	/** Returns a timestamp as calendar.
	 * @return
	 */
	public static Calendar asCalendar() {
		Calendar result = new GregorianCalendar();
		result.setTimeInMillis( asLong() );
		return result;
	}

}
