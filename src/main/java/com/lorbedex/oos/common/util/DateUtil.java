/*
 * Static helpers that parse and format java.util.Date values with SimpleDateFormat patterns built
 * around an ISO-like date-time layout. Each method builds its own formatter per call instead of
 * keeping a shared one. parseDateTime normalises its input before parsing and returns null, after
 * logging a warning, when parsing fails. The format methods differ in precision, zone handling and
 * whether they check for a null date.
 */
package com.lorbedex.oos.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DateUtil {

    private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);

    /**
     * Starts from the current date and time in the default zone and overwrites hour and minute
     * from a four-digit hhmm string; atStart picks the first or last millisecond of that minute,
     * so "1730" with false gives 17:30:59.999 today. Input shorter than four characters throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static Date parseTimeOfDay(String hhmm, boolean atStart) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(2, 4)));
        cal.set(Calendar.SECOND, atStart ? 0 : 59);
        cal.set(Calendar.MILLISECOND, atStart ? 0 : 999);
        return cal.getTime();
        
    }
    
	public static Date parseDateTime(String dateTime) {
		if (dateTime == null)
			return null;
		try {
			// replace the zulu suffix by a numeric zone so the format below can parse it
			if (dateTime.endsWith("Z"))
				dateTime = dateTime.substring(0, dateTime.length() - 1) + "+0000";
			// remove fractional seconds
			if (dateTime != null && dateTime.contains("."))
				dateTime = dateTime.replaceAll("\\.\\d*", "");
			// removes a colon in the time zone part
			String zone = null;
			// This works only because fractional seconds were stripped first: yyyy-MM-ddTHH:mm:ss
			// is 19 characters, so a zone such as +01:00 puts its colon at index 22, and removing
			// it leaves +0100, which the Z pattern accepts.
			if (dateTime != null && dateTime.length() > 22 && dateTime.charAt(22) == ':') {
				zone = dateTime.substring(0, 22);
				zone = zone + dateTime.substring(23);
				dateTime = zone;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
			// Lenient parsing lets out-of-range fields roll over into the next unit instead of
			// failing.
			formatter.setLenient(true);
			return formatter.parse(dateTime);
		} catch (Exception e) {
			logger.warn("unable to parse '" + dateTime + "' using yyyy-MM-dd'T'HH:mm:ssZZZ", e);
		}
		
		return null;
	}
	
	/**
	 * Formats in the default zone with a numeric offset, such as +0100 after the seconds; there is
	 * no null check here.
	 */
	public static String formatIso(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ").format(date);
	}

    public static String formatIsoMillis(Date date) {
    	if (date == null)
    		return null;
        // Adds milliseconds; SimpleDateFormat prints an RFC 822 offset such as +0100 whatever the
        // number of Z letters.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").format(date);
    }

	public static String formatIsoSeconds(Date date) {
    	if (date == null)
    		return null;
        // Seconds precision in the default zone with no zone part in the output.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

	/**
	 * Formats the date in UTC, with Z as zone.
	 */
	public static String formatUtc(Date date) {
    	if (date == null)
    		return null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		// Forcing UTC makes the offset always +0000, which is what lets the plain replace below
		// turn it into Z.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date).replace("+0000", "Z");
    }
    
    /**
     * These two print time of day only, in the default zone, without a null check.
     */
    public static String formatTimeMillis(Date date) {
    	return new SimpleDateFormat("HH:mm:ss.SSS").format(date);
    }
    
    public static String formatHourMinute(Date date) {
    	return new SimpleDateFormat("HH:mm").format(date);
    }
}
