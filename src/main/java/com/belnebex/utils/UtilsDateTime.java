/*
 * Wall-clock helpers: a formatted local timestamp and millisecond arithmetic for elapsed-time
 * checks.
 */
package com.belnebex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsDateTime {
	public static String getDateTimeNow() {
		String tsnt = "00000000-000000";
		// Locale.US keeps the digits ASCII on any device locale. On failure the zero-filled
		// placeholder is returned.
		try { tsnt = (new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)).format(new Date());
		} catch(Exception e) { }
		return tsnt;
	}
	public static long getTsMsNow() { return System.currentTimeMillis(); }
	public static float getSecondsAfterTsMs(long tsMs_fixed) { // f(x)= timestamp elapsed since <tsMs_fixed> | in seconds
		// Float division keeps fractions, so 1500 ms gives 1.5. If the wall clock moves backwards,
		// the result is negative.
		return ((float) (getTsMsNow() - tsMs_fixed) / 1000.0F);
	}
}
