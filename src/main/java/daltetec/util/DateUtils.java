/*
 * Computes the first and last instant of the day, week, month, quarter or year that contains a
 * date. Each range start is built by truncating a Calendar in the given zone to midnight and then
 * moving back to the range's first day. Each end is that start plus one range, minus one
 * millisecond. The same-range tests compare range starts, and the isWithin methods shift the
 * current time by whole ranges before making that comparison.
 */
package daltetec.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar ranges (day, week, month, quarter, year) of a date in a time zone. A range runs from
 * its first millisecond to its last, both included. Weeks start on the default locale's first
 * day of the week.
 */
public class DateUtils {

	private static Calendar calendar(Date date, TimeZone zone) {
		// The instance carries the default locale, which fixes the getFirstDayOfWeek that
		// weekStart relies on.
		Calendar cal = Calendar.getInstance(zone);
		cal.setTime(date);
		return cal;
	}

	private static Calendar dayStart(Date date, TimeZone zone) {
		Calendar cal = calendar(date, zone);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * The last millisecond before the start of the next range.
	 */
	private static Date endOf(Calendar start, int field, int amount) {
		// This mutates start. A month starting 1 March 00:00 becomes 1 April 00:00, then 31 March
		// 23:59:59.999; because every range starts on day 1, adding a month never hits a shorter
		// month's clamp.
		start.add(field, amount);
		start.add(Calendar.MILLISECOND, -1);
		return start.getTime();
	}

	public static Date getStart(Date date, TimeZone zone) {
		return dayStart(date, zone).getTime();
	}

	public static Date getEnd(Date date, TimeZone zone) {
		// Adding a calendar day rather than 24 hours keeps a day with a daylight-saving change
		// ending at 23:59:59.999 local time.
		return endOf(dayStart(date, zone), Calendar.DAY_OF_YEAR, 1);
	}

	private static Calendar weekStart(Date date, TimeZone zone) {
		Calendar cal = dayStart(date, zone);
		int diff = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
		// diff counts the days back to the week start. Wednesday (4) with Monday (2) as the first
		// day gives 2. Sunday (1) gives -1, which is raised to 6, so that week begins on the
		// Monday before.
		cal.add(Calendar.DAY_OF_YEAR, -(diff < 0 ? diff + 7 : diff));
		return cal;
	}

	public static Date getWeekStart(Date date, TimeZone zone) {
		return weekStart(date, zone).getTime();
	}

	public static Date getWeekEnd(Date date, TimeZone zone) {
		return endOf(weekStart(date, zone), Calendar.DAY_OF_YEAR, 7);
	}

	private static Calendar monthStart(Date date, TimeZone zone) {
		Calendar cal = dayStart(date, zone);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	public static Date getMonthStart(Date date, TimeZone zone) {
		return monthStart(date, zone).getTime();
	}

	public static Date getMonthEnd(Date date, TimeZone zone) {
		return endOf(monthStart(date, zone), Calendar.MONTH, 1);
	}

	private static Calendar quarterStart(Date date, TimeZone zone) {
		Calendar cal = monthStart(date, zone);
		// Integer division rounds the zero-based month down to the first month of its quarter: May
		// (4) becomes April (3).
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
		return cal;
	}

	public static Date getQuarterStart(Date date, TimeZone zone) {
		return quarterStart(date, zone).getTime();
	}

	public static Date getQuarterEnd(Date date, TimeZone zone) {
		return endOf(quarterStart(date, zone), Calendar.MONTH, 3);
	}

	private static Calendar yearStart(Date date, TimeZone zone) {
		Calendar cal = dayStart(date, zone);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal;
	}

	public static Date getYearStart(Date date, TimeZone zone) {
		return yearStart(date, zone).getTime();
	}

	public static Date getYearEnd(Date date, TimeZone zone) {
		return endOf(yearStart(date, zone), Calendar.YEAR, 1);
	}

	public static boolean isSameDay(Date d1, Date d2, TimeZone zone) {
		return getStart(d1, zone).equals(getStart(d2, zone));
	}

	public static boolean isSameWeek(Date d1, Date d2, TimeZone zone) {
		return getWeekStart(d1, zone).equals(getWeekStart(d2, zone));
	}

	public static boolean isSameMonth(Date d1, Date d2, TimeZone zone) {
		return getMonthStart(d1, zone).equals(getMonthStart(d2, zone));
	}

	public static boolean isSameQuarter(Date d1, Date d2, TimeZone zone) {
		return getQuarterStart(d1, zone).equals(getQuarterStart(d2, zone));
	}

	public static boolean isSameYear(Date d1, Date d2, TimeZone zone) {
		return getYearStart(d1, zone).equals(getYearStart(d2, zone));
	}

	/**
	 * True when date lies in the range that is amount ranges away from now (-1: the previous one,
	 * 1: the next one).
	 */
	private static boolean isWithin(Date date, TimeZone zone, int field, int amount) {
		Calendar cal = calendar(new Date(), zone);
		// The current instant is read once and moved by whole fields. From 31 January, adding one
		// month clamps to the end of February, which still lies in the intended month.
		cal.add(field, amount);
		Date other = cal.getTime();
		switch (field) {
			case Calendar.DAY_OF_YEAR:
				return isSameDay(date, other, zone);
			case Calendar.WEEK_OF_YEAR:
				return isSameWeek(date, other, zone);
			case Calendar.MONTH:
				return isSameMonth(date, other, zone);
			// Any field other than the three above, including YEAR, compares whole years.
			default:
				return isSameYear(date, other, zone);
		}
	}

	public static boolean isWithinDays(Date date, TimeZone zone, int days) {
		return isWithin(date, zone, Calendar.DAY_OF_YEAR, days);
	}

	public static boolean isWithinWeeks(Date date, TimeZone zone, int weeks) {
		return isWithin(date, zone, Calendar.WEEK_OF_YEAR, weeks);
	}

	public static boolean isWithinMonths(Date date, TimeZone zone, int months) {
		return isWithin(date, zone, Calendar.MONTH, months);
	}

	public static boolean isWithinQuarters(Date date, TimeZone zone, int quarters) {
		Calendar cal = calendar(new Date(), zone);
		// Quarters go through months because isWithin has no quarter case. In February, -1 moves
		// to November of the previous year, whose quarter runs from October to December.
		cal.add(Calendar.MONTH, 3 * quarters);
		return isSameQuarter(date, cal.getTime(), zone);
	}

	public static boolean isWithinYears(Date date, TimeZone zone, int years) {
		return isWithin(date, zone, Calendar.YEAR, years);
	}
}
