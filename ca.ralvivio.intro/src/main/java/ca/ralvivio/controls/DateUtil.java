/*
 * Converts epoch milliseconds to a Date, and a Date to year-month-day text.
 */
package ca.ralvivio.controls;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static Date getDateFromLong(long millis) {
		return new Date(millis);
	}

	/** @return la date au format aaaa-mm-jj */
	public static String dtoc(Date date) {
		// Makes a new formatter on each call, in the default time zone, so no formatter state is
		// shared between calls.
		return new SimpleDateFormat("yyyy-MM-dd").format(date); //$NON-NLS-1$
	}
}
