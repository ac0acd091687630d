package com.lorbedex.oos.common.types;

import java.io.Serializable;
import java.util.Calendar;

public class LocalDate implements Comparable<LocalDate>, Serializable {

	private static final long serialVersionUID = 1177626988028560180L;
	
	private int year;
	private int month;
	private int day;
	
	public LocalDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Maps the date to a number that orders dates. Within one month the difference
	 * of two values is the number of days between them.
	 * 
	 * @return ordinal value of day, month and year
	 */
	private long toOrdinal() {
		// A month takes 31 slots and a year 12 * 31 = 372, so ordering holds for day 1..31 and
		// month 1..12. Feb 28 to Mar 1 gives 94 - 90 = 4.
		return this.day + (this.month * 31) + (this.year * 372);
	}

	public static LocalDate parse(String isoDate) {
		// Expects yyyy-MM-dd at fixed offsets. The separators and value ranges are not checked,
		// and short input throws.
		int year = Integer.valueOf(isoDate.substring(0, 4));
		int month = Integer.valueOf(isoDate.substring(5, 7));
		int day = Integer.valueOf(isoDate.substring(8, 10));
		
		return new LocalDate(year, month, day);
	}
	
	public static LocalDate today() {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1. Uses the default time zone.
		return new LocalDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}
	
	@Override
	public int compareTo(LocalDate o) {
		// For four-digit years the ordinals stay far inside int range, so the cast keeps the sign.
		return (int) (toOrdinal() - o.toOrdinal());
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/**
	 * equals is not overridden, so compare dates with this method instead.
	 */
	public boolean isSameDate(LocalDate date) {
		return compareTo(date) == 0;
	}

	public String toIsoString() {
		// %4d pads with spaces: year 999 gives " 999-01-02".
		return String.format("%4d-%02d-%02d", year, month, day);
	}
	
	public String toCompactString() {
		return String.format("%4d%02d%02d", year, month, day);
	}

	@Override
	public String toString() {
		return toIsoString();
	}
	
}
