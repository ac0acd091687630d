/*
 * Static string helpers for hex conversion, number and boolean parsing, joining and fixed-size
 * splitting. The parse methods return null or a caller-given default instead of throwing, and the
 * hex and auto-detecting integer parsers also log an error. Both join helpers that take a
 * collection turn it into an array and pass it on to joinArrayWith, and bytesToHex calls byteToHex
 * once per byte.
 */
package com.lorbedex.oos.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StringHelper {

	static final private Logger logger = LoggerFactory.getLogger(StringHelper.class);

	public static String byteToHex(byte n) {
		char[] ascii = new char[2];
		// Takes the high nibble then the low one; masking with 0xF after the shift drops the sign
		// bits, so byte -1 gives "ff" in lowercase.
		ascii[0] = Character.forDigit((n >> 4) & 0xF, 16);
		ascii[1] = Character.forDigit((n & 0xF), 16);
		return new String(ascii);
	}

	/**
	 * Splits on commas, trims each piece and puts it on its own line; the final trim drops the
	 * trailing newline, so "a, b" gives "a\nb".
	 */
	public static String commaToLines(String str) {
		if (str == null)
			return null;

		StringBuilder sb = new StringBuilder();
		for (String s : str.split(",")) {
			sb.append(s.trim());
			sb.append("\n");
		}
		return sb.toString().trim();
	}

	public static boolean hasText(String content) {
		// Text made only of whitespace counts as having no text.
		return content != null && !content.isEmpty() && !content.trim().isEmpty();
	}

	/**
	 * Null or non-numeric input falls back to defaultValue, since the BigDecimal constructor
	 * throws on both and every exception is caught.
	 */
	public static BigDecimal parseDecimal(String str, BigDecimal defaultValue) {
		try {
			return new BigDecimal(str);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * After trimming, it accepts true, yes, ja, t, y and j in any case; anything else, null
	 * included, gives false.
	 */
	public static boolean parseBoolean(String str) {
		boolean value = false;
		if (str == null)
			return value;
		str = str.trim();
        if (str != null && ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str)
        		|| "ja".equalsIgnoreCase(str) || "t".equalsIgnoreCase(str)
        		|| "y".equalsIgnoreCase(str) || "j".equalsIgnoreCase(str)))
			value = true;
		return value;
	}

	/**
	 * Only a lowercase 0x prefix goes to hex parsing, so "0x1F" gives 31; other input is parsed as
	 * decimal, and a failure logs an error and returns null.
	 */
	public static Integer parseIntegerAuto(String str) {
	    if (str == null)
	        return null;
		String trimmed = str.trim();
		if (trimmed.trim().startsWith("0x"))
			return parseHexInteger(trimmed.trim());
		else
			try {
				return Integer.parseInt(trimmed);
			} catch (NumberFormatException e) {
				logger.error("failed parsing decimal byte '" + str + "'", e);
				return null;
			}
	}

	/**
	 * Null or malformed input yields null instead of an exception.
	 */
	public static Double parseDouble(String str) {
		try {
			return Double.valueOf(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Strips an optional lowercase 0x and parses the rest in base 16, so "ff" and "0xff" both give
	 * 255.
	 */
	public static Integer parseHexInteger(String str) {
	    if (str == null)
	        return null;
		String digits = str.trim();
		if (digits.startsWith("0x"))
			digits = digits.substring(2);
		try {
			return Integer.parseInt(digits, 16);
		} catch (NumberFormatException e) {
			logger.error("failed parsing hex byte '" + str + "'", e);
			return null;
		}
	}

	/**
	 * Any exception, including one from null input, is swallowed and becomes null; parseLongSafe
	 * below works the same way.
	 */
	public static Integer parseIntSafe(String value) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static Long parseLongSafe(String value) {
		try {
			return Long.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whole numbers print without a decimal part, so 3.0 gives "3" while 2.5 stays "2.5".
	 */
	public static String doubleToString(Double value) {
		if (value == null)
			return null;
		if (value.longValue() == value.doubleValue())
			return "" + value.longValue();
		else
			return "" + value;
	}

	/**
	 * Two lowercase hex digits per byte in array order; an empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(byteToHex(b));
		}
		return text.toString();
	}

	/**
	 * Turning the collection into an array lets both collection joins reuse joinArrayWith.
	 */
	public static String joinCollection(Collection collection) {
		return joinArray(collection.toArray());
	}
	
	public static String joinCollectionWith(Collection collection, String delimiter) {
		return joinArrayWith(collection.toArray(), delimiter);
	}

	public static String joinArray(Object[] array) {
		return joinArrayWith(array, ", ");
	}

	/**
	 * A delimiter is added only once the builder already holds text, so the result never starts
	 * with one; null elements print as "null", and a null array returns null.
	 */
	public static String joinArrayWith(Object[] array, String delimiter) {
		if (array == null) return null;
		StringBuilder sb = new StringBuilder();
		for (Object obj : array) {
			if (sb.length() > 0)
				sb.append(delimiter);
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * When s is null or fits in one chunk, returns a one-element array holding s itself; otherwise
	 * it cuts chunkSize-long pieces with the rest last, so "abcdefg" with 3 gives abc, def, g.
	 */
	public static String[] splitByLength(String s, int chunkSize) {
		if (s == null || s.length() <= chunkSize)
			return new String[] {s};
		List<String> parts = new ArrayList<String>();
		while (s.length() > chunkSize) {
			parts.add(s.substring(0, chunkSize));
			s = s.substring(chunkSize);
		}
		if (s.length() > 0)
			parts.add(s);
		return parts.toArray(new String[parts.size()]);
	}
}
