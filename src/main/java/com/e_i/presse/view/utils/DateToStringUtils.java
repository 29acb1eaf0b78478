/*
 * Turns Date values into display strings using a fixed set of patterns, and parses one of those
 * patterns back. Each pattern lives in its own ThreadLocal, so each thread lazily builds its own
 * formatter on first use, because SimpleDateFormat holds mutable state and must not be shared
 * across threads. Formatters whose names contain UTC are pinned to the UTC zone, while the others
 * use the device's default zone. Near midnight, the same Date can therefore print a different day
 * in the two groups. Month and weekday names come from the locale that EIApplication.getLocale()
 * returns when a thread first uses a given formatter.
 */
package com.e_i.presse.view.utils;

import com.e_i.presse.core.utils.StringUtils;
import com.ei.EIApplication;
import com.ei.utils.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateToStringUtils {

	/**
	 * Abbreviated month name between a two-digit day and a four-digit year, in the default time
	 * zone.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			return new SimpleDateFormat("dd MMM yyyy", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<DateFormat> DATE_FORMAT_SLASH = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			return new SimpleDateFormat("dd/MM/yyyy", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<DateFormat> DATE_FORMAT_FULL_MONTH = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			return new SimpleDateFormat("dd MMMM yyyy", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<DateFormat> DATE_AND_HOUR = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			// The quoted character prints literally between the date and the 24-hour time.
			return new SimpleDateFormat("dd MMM yyyy '\u00e0' HH:mm", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<DateFormat> DAY_DATE_AND_HOUR = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			// The single quotes around h make it a literal letter, so the time prints as hours,
			// that letter, then minutes, with no colon.
			return new SimpleDateFormat("dd MMMM yyyy '\u00e0' HH'h'mm", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			// Quoting the colon keeps it literal. HH is the zero-padded 24-hour clock.
			return new SimpleDateFormat("HH':'mm", EIApplication.getLocale());
		}
	};

	/**
	 * Full weekday name, unpadded day number, full month name and year, all computed in UTC.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_WITH_DAY_NAME_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("EEEE d MMMM yyyy", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	private static final ThreadLocal<SimpleDateFormat> DATE_WITH_DAY_NAME_NO_YEAR_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("EEEE d MMMM", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	/**
	 * Same pattern as DATE_FORMAT_SLASH, but in UTC. parseLightDateUtcFormat uses this formatter
	 * too, so parsing and formatting share one zone.
	 */
	private static final ThreadLocal<SimpleDateFormat> LIGHT_DATE_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("dd/MM/yyyy", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	/**
	 * EE puts the abbreviated weekday name before the slashed date, in the default zone.
	 */
	private static final ThreadLocal<DateFormat> LIGHT_DATE_WITH_DAY_NAME_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		public DateFormat initialValue() {
			return new SimpleDateFormat("EE dd/MM/yyyy", EIApplication.getLocale());
		}
	};

	private static final ThreadLocal<SimpleDateFormat> DATE_WITH_MONTH_NAME_AND_YEAR_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("MMMM yyyy", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return instance;
		}
	};

	/**
	 * Eight digits with no separators, year first, so the strings sort in date order.
	 */
	private static final ThreadLocal<SimpleDateFormat> COMPACT_DATE_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("yyyyMMdd", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	private static final ThreadLocal<SimpleDateFormat> COMPACT_DATE_UTC_FORMAT_WITH_SLASH = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("yyyy/MM/dd", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	private static final ThreadLocal<SimpleDateFormat> COMPACT_DATE_UTC_FORMAT_WITH_DASH = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			SimpleDateFormat instance = new SimpleDateFormat("yyyy-MM-dd", EIApplication.getLocale());
			instance.setTimeZone(TimeZone.getTimeZone("UTC"));
			return  instance;
		}
	};

	public static String getCompactDateUtcFormat(Date date) {
		// The result is computed in UTC, so it can differ by one day from the default-zone
		// formatters for the same Date.
		return COMPACT_DATE_UTC_FORMAT.get().format(date);
	}

	public static String getCompactDateUtcWithDashFormat(Date date) {
		return COMPACT_DATE_UTC_FORMAT_WITH_DASH.get().format(date);
	}

	public static String getCompactDateUtcWithSlashFormat(Date date) {
		return COMPACT_DATE_UTC_FORMAT_WITH_SLASH.get().format(date);
	}

	public static String getDateString(Date date) {
		return DATE_FORMAT.get().format(date);
	}

	public static String getDateWithDayMonthDayAndHour(Date date) {
		return DAY_DATE_AND_HOUR.get().format(date);
	}

	public static String getDateWithDayNameNoYearUtcFormat(Date date) {
		return DATE_WITH_DAY_NAME_NO_YEAR_UTC_FORMAT.get().format(date);
	}

	public static String getDateWithDayNameUtcFormat(Date date) {
		return DATE_WITH_DAY_NAME_UTC_FORMAT.get().format(date);
	}

	public static String getDateWithMonth(Date date) {
		return DATE_FORMAT_FULL_MONTH.get().format(date);
	}

	public static String getDateWithMonthDayAndHour(Date date) {
		return DATE_AND_HOUR.get().format(date);
	}

	public static String getLightDateUtcFormat(Date date) {
		return LIGHT_DATE_UTC_FORMAT.get().format(date);
	}

	public static String getLightDateWithDayNameFormat(Date date) {
		return LIGHT_DATE_WITH_DAY_NAME_FORMAT.get().format(date);
	}

	/**
	 * The pattern matches getLightDateUtcFormat, but this method uses the default time zone
	 * instead of UTC.
	 */
	public static String getLocalStandardFormat(Date date) {
		return DATE_FORMAT_SLASH.get().format(date);
	}

	public static String getMonthNameAndYear(Date date) {
		return DATE_WITH_MONTH_NAME_AND_YEAR_UTC_FORMAT.get().format(date);
	}

	public static String getTimeString(Date date) {
		return TIME_FORMAT.get().format(date);
	}

	public static Date parseLightDateUtcFormat(String source) {
		// Returns null when source is empty or does not match dd/MM/yyyy. A mismatch is logged
		// rather than thrown, so callers must check for null. The parse is lenient by default, so
		// an out-of-range day such as 32 rolls into the following month instead of failing. A
		// successful result is midnight UTC of the parsed day.
		Date date = null;
		DateFormat df = LIGHT_DATE_UTC_FORMAT.get();
		if (!StringUtils.isEmpty(source) && df != null) {
			try {
				date = df.parse(source);
			} catch (ParseException e) {
				Log.e("Date not matching format: " + source + " with exception: " + e.getMessage());
			}
		}
		return date;
	}
}
