/*
 * Converts date, time and date-time strings to epoch milliseconds and back, and guesses which of
 * the three a string holds. Parsing first tries the XML Schema lexical forms through
 * DatatypeConverter. When that fails, runs of spaces are collapsed and the string is sent by its
 * separators (comma, dash, slash, space) to one of the formatter lists that the static initializer
 * builds from the nested enums, and the first formatter that parses wins. Date-only and time-only
 * input is padded with a fixed time or date so the same date-time path can read it. The overloads
 * that take a pattern use a non-lenient SimpleDateFormat instead, the output methods render an
 * epoch in GMT, UTC or a zone's offset, and the is* and detect methods answer by attempting a
 * conversion and reporting whether it threw.
 */
package com.dorvitra.platformsdk.utilities;

import com.dorvitra.platformsdk.businesstypes.SystemDataType;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

public class DateTimeHelper {

	public static final String DEFAULT_DATE_FORMAT = "YYYY-MM-DD";

	public static final String DEFAULT_DATETIME_FORMAT = "YYYY-MM-DDTHH:mm:ss";

	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

	private static final int NOT_FOUND = -1;

	private static final String DATE_SEPARATOR_FSLASH = "/";

	private static final String DATE_SEPARATOR_DASH = "-";

	private static final String DATE_SEPARATOR_SPACE = " ";

	private static final String DATE_SEPARATOR_COMMA = ",";

	private static final String TIME_SEPARATOR_COLON = ":";

	private static final String FIRST_DATE = "01/01/1970 ";

	private static final String ZERO_TIME = "00:00:00 ";

	/**
	 * Slash-separated date-time patterns, tried in declaration order, so month-first readings beat
	 * day-first ones: 04/03/21 10:00 parses as 3 April 2021, while 13/03/21 10:00 fails M/d/uu and
	 * is read by d/M/uu as 13 March 2021. Optional sections let seconds, an AM/PM marker and a
	 * zone name be present or absent, and the uu forms read exactly two digits as a year from 2000
	 * to 2099.
	 */
	public enum SupportedFSlashDateTimeFormat {
		MMDDYY_FORMAT1("M/d/uu H:m[:s[ z]][ z]"),
		DDMMYY_FORMAT1("d/M/uu H:m[:s[ z]][ z]"),
		YYYYMMDD_FORMAT("uuuu/M/d H:m[:s[ z]][ z]"),
		MMDDYYYY_FORMAT1("M/d/uuuu H:m[:s[ z]][ z]"),
		DDMMYYYY_FORMAT1("d/M/uuuu H:m[:s[ z]][ z]"),
		MMDDYY_12HOUR_FORMAT1("M/d/uu h:m[:s a[ z]][ a[ z]]"),
		DDMMYY_12HOUR_FORMAT1("d/M/uu h:m[:s a[ z]][ a[ z]]"),
		YYYYMMDD_12HOUR_FORMAT("uuuu/M/d h:m[:s a[ z]][ a[ z]]"),
		MMDDYYYY_12HOUR_FORMAT1("M/d/uuuu h:m[:s a[ z]][ a[ z]]"),
		DDMMYYYY_12HOUR_FORMAT1("d/M/uuuu h:m[:s a[ z]][ a[ z]]");

		/**
		 * Pattern text for DateTimeFormatter, compiled once by the static initializer into the
		 * matching list.
		 */
		private String formatStr;

		SupportedFSlashDateTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Numeric dash-separated date-time patterns, tried in this order; the static initializer
	 * appends ISO_DATE_TIME after them, so ISO text such as 2021-03-04T18:45:00 is read only after
	 * every pattern here has failed.
	 */
	public enum SupportedDashDateTimeFormat {
		MMDDYY_FORMAT("M-d-uu H:m[:s[ z]][ z]"),
		DDMMYY_FORMAT("d-M-uu H:m[:s[ z]][ z]"),
		YYYYMMDD_FORMAT1("uuuu-M-d H:m[:s[ z]][ z]"),
		MMDDYYYY_FORMAT("M-d-uuuu H:m[:s[ z]][ z]"),
		DDMMYYYY_FORMAT("d-M-uuuu H:m[:s[ z]][ z]"),
		MMDDYY_12HOUR_FORMAT("M-d-uu h:m[:s a[ z]][ a[ z]]"),
		DDMMYY_12HOUR_FORMAT("d-M-uu h:m[:s a[ z]][ a[ z]]"),
		YYYYMMDD_12HOUR_FORMAT1("uuuu-M-d h:m[:s a[ z]][ a[ z]]"),
		MMDDYYYY_12HOUR_FORMAT("M-d-uuuu h:m[:s a[ z]][ a[ z]]"),
		DDMMYYYY_12HOUR_FORMAT("d-M-uuuu h:m[:s a[ z]][ a[ z]]");

		private String formatStr;

		SupportedDashDateTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Day, month name and year joined by dashes, for example 4-Mar-2021 18:45; the dispatchers
	 * pick this list when a letter follows a dash at index 1 or 2. MMMM matches full month names
	 * and MMM short ones in the default locale, in any letter case.
	 */
	public enum SupportedDashCharDateTimeFormat {
		DDMMMMYY_FORMAT1("d-MMMM-uu H:m[:s[ z]][ z]"),
		DDMMMYY_FORMAT1("d-MMM-uu H:m[:s[ z]][ z]"),
		DDMMMYYYY_FORMAT("d-MMM-uuuu H:m[:s[ z]][ z]"),
		DDMMMMYYYY_FORMAT("d-MMMM-uuuu H:m[:s[ z]][ z]"),
		DDMMMMYY_12HOUR_FORMAT1("d-MMMM-uu h:m[:s a[ z]][ a[ z]]"),
		DDMMMYY_12HOUR_FORMAT1("d-MMM-uu h:m[:s a[ z]][ a[ z]]"),
		DDMMMYYYY_12HOUR_FORMAT("d-MMM-uuuu h:m[:s a[ z]][ a[ z]]"),
		DDMMMMYYYY_12HOUR_FORMAT("d-MMMM-uuuu h:m[:s a[ z]][ a[ z]]");

		private String formatStr;

		SupportedDashCharDateTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Month name first with a comma after the day, such as Mar 4, 2021 18:45; chosen when the text
	 * starts with a letter and contains a comma.
	 */
	public enum SupportedCommaDateTimeFormat {
		MMMDDYY_FORMAT("MMM d, uu H:m[:s[ z]][ z]"),
		MMMMDDYY_FORMAT("MMMM d, uu H:m[:s[ z]][ z]"),
		MMMMDDYYYY_FORMAT("MMMM d, uuuu H:m[:s[ z]][ z]"),
		MMMDDYYYY_FORMAT("MMM d, uuuu H:m[:s[ z]][ z]"),
		MMMDDYY_12HOUR_FORMAT("MMM d, uu h:m[:s a[ z]][ a[ z]]"),
		MMMMDDYY_12HOUR_FORMAT("MMMM d, uu h:m[:s a[ z]][ a[ z]]"),
		MMMMDDYYYY_12HOUR_FORMAT("MMMM d, uuuu h:m[:s a[ z]][ a[ z]]"),
		MMMDDYYYY_12HOUR_FORMAT("MMM d, uuuu h:m[:s a[ z]][ a[ z]]");

		private String formatStr;

		SupportedCommaDateTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Space-separated day, month name and year, such as 4 March 2021 18:45, chosen when a space
	 * sits at index 1 or 2. Both full-name and short-name patterns are listed, so March and Mar
	 * are each read by one of them.
	 */
	public enum SupportedSpaceDateTimeFormat {
		DDMMMMYY_FORMAT("d MMMM uu H:m[:s[ z]][ z]"),
		DDMMMYY_FORMAT("d MMM uu H:m[:s[ z]][ z]"),
		DDMMMYYYY_FORMAT1("d MMM uuuu H:m[:s[ z]][ z]"),
		DDMMMMYYYY_FORMAT1("d MMMM uuuu H:m[:s[ z]][ z]"),
		DDMMMMYY_12HOUR_FORMAT("d MMMM uu h:m[:s a[ z]][ a[ z]]"),
		DDMMMYY_12HOUR_FORMAT("d MMM uu h:m[:s a[ z]][ a[ z]]"),
		DDMMMYYYY_12HOUR_FORMAT1("d MMM uuuu h:m[:s a[ z]][ a[ z]]"),
		DDMMMMYYYY_12HOUR_FORMAT1("d MMMM uuuu h:m[:s a[ z]][ a[ z]]");

		private String formatStr;

		SupportedSpaceDateTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	private static final Character DATE_SEPARATOR_SPACE_CHAR = DATE_SEPARATOR_SPACE.charAt(0);

	private static final Character DATE_SEPARATOR_DASH_CHAR = DATE_SEPARATOR_DASH.charAt(0);

	/**
	 * Matches text containing a dash, slash or comma, or whose second or third character is a
	 * space; the is* and identify methods use it to decide whether a string carries a date part,
	 * so a bare time such as 10:30 does not match.
	 */
	private static Pattern dateFamilypattern = Pattern.compile("(" + DATE_SEPARATOR_DASH + "|" + 
			DATE_SEPARATOR_FSLASH + "|" + DATE_SEPARATOR_COMMA + "|\\A.. .*|\\A. .*)");

	/**
	 * Used only for output: formatting a LocalDateTime prints the seconds and drops the zone
	 * sections, since a LocalDateTime has no zone, so 2021-03-04T18:45Z becomes 04-Mar-2021
	 * 18:45:00 under an English default locale.
	 */
	private static DateTimeFormatter readableDateTimeFormatter = DateTimeFormatter.ofPattern("dd-MMM-uuuu HH:mm[:ss[ z]][ z]");

	private static DateTimeFormatter readableDateFormatter = DateTimeFormatter.ofPattern("dd-MMM-uuuu");

	private static DateTimeFormatter readableTimeFormatter = DateTimeFormatter.ofPattern("HH:mm[:ss[ z]][ z]");

	/**
	 * The callers pass a ZonedDateTime whose zone is a fixed ZoneOffset, so z prints the offset
	 * id, such as +05:30, rather than a region name.
	 */
	private static DateTimeFormatter readableDateTimeFormatterTimeZone = DateTimeFormatter.ofPattern("dd-MMM-uuuu HH:mm:ss z");

	private static DateTimeFormatter readableDateFormatterTimeZone = DateTimeFormatter.ofPattern("dd-MMM-uuuu z");

	private static DateTimeFormatter readableTimeFormatterTimeZone = DateTimeFormatter.ofPattern("HH:mm:ss z");

	/**
	 * Formatter lists, each filled once by the static initializer in the declaration order of its
	 * enum; the parsing loops stop at the first formatter that succeeds, so list order settles
	 * ambiguous input.
	 */
	protected static List<DateTimeFormatter> spaceDateTimeFormaters = new ArrayList();

	protected static List<DateTimeFormatter> commaDateTimeFormaters = new ArrayList();

	protected static List<DateTimeFormatter> dashCharDateTimeFormaters = new ArrayList();

	protected static List<DateTimeFormatter> dashDateTimeFormaters = new ArrayList();

	protected static List<DateTimeFormatter> fSlashDateTimeFormaters = new ArrayList();

	protected static List<DateTimeFormatter> spaceDateFormaters = new ArrayList();

	protected static List<DateTimeFormatter> commaDateFormaters = new ArrayList();

	protected static List<DateTimeFormatter> dashCharDateFormaters = new ArrayList();

	protected static List<DateTimeFormatter> dashDateFormaters = new ArrayList();

	protected static List<DateTimeFormatter> fSlashDateFormaters = new ArrayList();

	protected static List<DateTimeFormatter> timeFormaters = new ArrayList();

	/**
	 * Every date-only pattern begins with HH:mm:ss because convertSupportedDateToEpoch prefixes
	 * 00:00:00 and a space before parsing; the fixed two-digit fields match that prefix exactly,
	 * and the optional zone allows a zone name after the date.
	 */
	public static enum SupportedSpaceDateFormat {
		DDMMMMYY_FORMAT("HH:mm:ss d MMMM uu[ z]"),
		DDMMMYY_FORMAT("HH:mm:ss d MMM uu[ z]"),
		DDMMMMYYYY_FORMAT1("HH:mm:ss d MMMM uuuu[ z]"),
		DDMMMYYYY_FORMAT1("HH:mm:ss d MMM uuuu[ z]");

		private String formatStr;

		SupportedSpaceDateFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Tried in this order, so 04/03/2021 is read month-first as 3 April 2021. The last two use dd
	 * and MMM for text like 04/Mar/2021 and take no zone.
	 */
	public static enum SupportedFSlashDateFormat {
		MMDDYY_FORMAT1("HH:mm:ss M/d/uu[ z]"),
		DDMMYY_FORMAT1("HH:mm:ss d/M/uu[ z]"),
		YYYYMMDD_FORMAT("HH:mm:ss uuuu/M/d[ z]"),
		MMDDYYYY_FORMAT1("HH:mm:ss M/d/uuuu[ z]"),
		DDMMYYYY_FORMAT1("HH:mm:ss d/M/uuuu[ z]"),
		DDMMMYYYY_FORMAT1("HH:mm:ss dd/MMM/uuuu"),
		MMMDDYYYY_FORMAT1("HH:mm:ss MMM/dd/uuuu");

		private String formatStr;

		SupportedFSlashDateFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Text reaches this list only when it has at least two dashes and no letter right after the
	 * first one; 04-03-2021 is read as 3 April 2021 by M-d-uuuu, which comes before d-M-uuuu.
	 */
	public static enum SupportedDashDateFormat {
		MMDDYY_FORMAT("HH:mm:ss M-d-uu[ z]"),
		DDMMYY_FORMAT("HH:mm:ss d-M-uu[ z]"),
		MMDDYYYY_FORMAT("HH:mm:ss M-d-uuuu[ z]"),
		DDMMYYYY_FORMAT("HH:mm:ss d-M-uuuu[ z]"),
		YYYYMMDD_FORMAT("HH:mm:ss uuuu-M-d[ z]"),
		MMMDDYYYY_FORMAT1("HH:mm:ss MMM-dd-uuuu");

		private String formatStr;

		SupportedDashDateFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * For 4-Mar-2021, d-MMMM-uu and d-MMM-uu fail first and d-MMM-uuuu reads it.
	 */
	public static enum SupportedDashCharDateFormat {
		DDMMMMYY_FORMAT1("HH:mm:ss d-MMMM-uu[ z]"),
		DDMMMYY_FORMAT1("HH:mm:ss d-MMM-uu[ z]"),
		DDMMMYYYY_FORMAT("HH:mm:ss d-MMM-uuuu[ z]"),
		DDMMMMYYYY_FORMAT("HH:mm:ss d-MMMM-uuuu[ z]");

		private String formatStr;

		SupportedDashCharDateFormat(String format) {
			this.formatStr = format;
		}
	}

	public static enum SupportedCommaDateFormat {
		MMMDDYY_FORMAT("HH:mm:ss MMM d, uu[ z]"),
		MMMMDDYY_FORMAT("HH:mm:ss MMMM d, uu[ z]"),
		MMMMDDYYYY_FORMAT("HH:mm:ss MMMM d, uuuu[ z]"),
		MMMDDYYYY_FORMAT("HH:mm:ss MMM d, uuuu[ z]");

		private String formatStr;

		SupportedCommaDateFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * convertSupportedTimeToEpoch prefixes 01/01/1970 and a space, which d/MM/uuuu matches, so
	 * every parsed time lands on the epoch day; the 24-hour pattern is tried before the 12-hour
	 * one.
	 */
	public static enum SupportedTimeFormat {
		HOUR24_FORMAT("d/MM/uuuu H:m[:s[ z]][ z]"),
		HOUR12_FORMAT("d/MM/uuuu h:m[:s a[ z]][ a[ z]]");

		private String formatStr;

		SupportedTimeFormat(String format) {
			this.formatStr = format;
		}
	}

	/**
	 * Parsing is case-insensitive, so month names match in any letter case, and the strict
	 * resolver rejects out-of-range values such as 31 April instead of adjusting them. The
	 * patterns use u, the proleptic year, which strict resolution accepts without an era field.
	 */
	public static DateTimeFormatter initializeDateTimeFormatter(String pattern) {
		DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
		builder.parseCaseInsensitive();
		builder.appendPattern(pattern);
		return builder.toFormatter().withResolverStyle(ResolverStyle.STRICT);
	}

	static {
		// Each enum becomes one list, in declaration order, which is the order the parsing loops
		// try them.
		SupportedFSlashDateTimeFormat[] fSlashDateTimeFormats;
		int fSlashDateTimeFormatCount = (fSlashDateTimeFormats = SupportedFSlashDateTimeFormat.values()).length;
		for (int i = 0; i < fSlashDateTimeFormatCount; i++) {
			SupportedFSlashDateTimeFormat dateTimeFormat = fSlashDateTimeFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(dateTimeFormat.formatStr);
			fSlashDateTimeFormaters.add(formatter);
		}

		SupportedDashDateTimeFormat[] dashDateTimeFormats;
		int dashDateTimeFormatCount = (dashDateTimeFormats = SupportedDashDateTimeFormat.values()).length;
		for (int i = 0; i < dashDateTimeFormatCount; i++) {
			SupportedDashDateTimeFormat sdtf = dashDateTimeFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(sdtf.formatStr);
			dashDateTimeFormaters.add(formatter);
		}
		// Added last and not built through initializeDateTimeFormatter, so it only sees dash text
		// that every custom pattern rejected.
		dashDateTimeFormaters.add(DateTimeFormatter.ISO_DATE_TIME);

		SupportedDashCharDateTimeFormat[] dashCharDateTimeFormats;
		int dashCharDateTimeFormatCount = (dashCharDateTimeFormats = SupportedDashCharDateTimeFormat.values()).length;
		for (int i = 0; i < dashCharDateTimeFormatCount; i++) {
			SupportedDashCharDateTimeFormat dashCharDateTimeFormat = dashCharDateTimeFormats[i];
			DateTimeFormatter datetimeformatter = initializeDateTimeFormatter(dashCharDateTimeFormat.formatStr);
			dashCharDateTimeFormaters.add(datetimeformatter);
		}

		SupportedCommaDateTimeFormat[] commaDateTimeFormats;
		int commaDateTimeFormatCount = (commaDateTimeFormats = SupportedCommaDateTimeFormat.values()).length;
		for (int i = 0; i < commaDateTimeFormatCount; i++) {
			SupportedCommaDateTimeFormat commaDateTimeFormat = commaDateTimeFormats[i];
			DateTimeFormatter datetimeformatter = initializeDateTimeFormatter(commaDateTimeFormat.formatStr);
			commaDateTimeFormaters.add(datetimeformatter);
		}

		SupportedSpaceDateTimeFormat[] spaceDateTimeFormats;
		int spaceDateTimeFormatCount = (spaceDateTimeFormats = SupportedSpaceDateTimeFormat.values()).length;
		for (int i = 0; i < spaceDateTimeFormatCount; i++) {
			SupportedSpaceDateTimeFormat spaceDateTimeFormat = spaceDateTimeFormats[i];
			DateTimeFormatter datetimeformatter = initializeDateTimeFormatter(spaceDateTimeFormat.formatStr);
			spaceDateTimeFormaters.add(datetimeformatter);
		}

		SupportedFSlashDateFormat[] fSlashDateFormats;
		int fSlashDateFormatCount = (fSlashDateFormats = SupportedFSlashDateFormat.values()).length;
		for (int i = 0; i < fSlashDateFormatCount; i++) {
			SupportedFSlashDateFormat sdf = fSlashDateFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(sdf.formatStr);
			fSlashDateFormaters.add(formatter);
		}

		SupportedDashDateFormat[] dashDateFormats;
		int dashDateFormatCount = (dashDateFormats = SupportedDashDateFormat.values()).length;
		for (int i = 0; i < dashDateFormatCount; i++) {
			SupportedDashDateFormat sdf = dashDateFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(sdf.formatStr);
			dashDateFormaters.add(formatter);
		}

		SupportedDashCharDateFormat[] dashCharDateFormats;
		int dashCharDateFormatCount = (dashCharDateFormats = SupportedDashCharDateFormat.values()).length;
		for (int i = 0; i < dashCharDateFormatCount; i++) {
			SupportedDashCharDateFormat sdf = dashCharDateFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(sdf.formatStr);
			dashCharDateFormaters.add(formatter);
		}

		SupportedCommaDateFormat[] commaDateFormats;
		int commaDateFormatCount = (commaDateFormats = SupportedCommaDateFormat.values()).length;
		for (int i = 0; i < commaDateFormatCount; i++) {
			SupportedCommaDateFormat sdf = commaDateFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(sdf.formatStr);
			commaDateFormaters.add(formatter);
		}

		SupportedSpaceDateFormat[] spaceDateFormats;
		int spaceDateFormatCount = (spaceDateFormats = SupportedSpaceDateFormat.values()).length;
		for (int i = 0; i < spaceDateFormatCount; i++) {
			SupportedSpaceDateFormat spaceDateFormat = spaceDateFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(spaceDateFormat.formatStr);

			spaceDateFormaters.add(formatter);
		}

		SupportedTimeFormat[] timeFormats;
		int timeFormatCount = (timeFormats = SupportedTimeFormat.values()).length;
		for (int i = 0; i < timeFormatCount; i++) {
			SupportedTimeFormat tf = timeFormats[i];
			DateTimeFormatter formatter = initializeDateTimeFormatter(tf.formatStr);
			timeFormaters.add(formatter);
		}
	}

	public static long convertDateToEPOCH(String dateToConvert) {
		return convertDateToEPOCH(dateToConvert, "GMT");
	}

	/**
	 * Tries the XML Schema date form first, such as 2021-03-04 or 2021-03-04+05:30, and replaces
	 * the parsed calendar's zone with the one from getTimeZone before reading its millis. Any
	 * failure sends the trimmed, space-collapsed text to convertSupportedDateToEpoch, which throws
	 * IllegalArgumentException when no pattern fits.
	 */
	public static long convertDateToEPOCH(String dateToConvert, String timeZoneId) {
		if ((dateToConvert == null) || (dateToConvert.isEmpty())) {
			throw new IllegalArgumentException("dateToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		String dateValue = dateToConvert.trim();
		try {
			Calendar currentDateTime = DatatypeConverter.parseDate(dateValue);
			currentDateTime.setTimeZone(getTimeZone(timeZoneId));
			epochToReturn = currentDateTime.getTimeInMillis();
		} catch (Exception exception) {
			String updateValue = removeContinuousSpace(dateValue);
			if (updateValue != null) {
				epochToReturn = convertSupportedDateToEpoch(updateValue, timeZoneId);
			}
		}

		return epochToReturn;
	}

	/**
	 * Non-lenient, so impossible dates fail. A null zone id leaves the formatter's default zone,
	 * and an unknown id becomes GMT through TimeZone.getTimeZone. Any failure, including a null or
	 * invalid pattern, is rethrown as IllegalArgumentException without the cause.
	 */
	public static long convertDateToEPOCH(String dateToConvert, String dateFormat, String timeZoneId) {
		if ((dateToConvert == null) || (dateToConvert.isEmpty())) {
			throw new IllegalArgumentException("dateTimeToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			simpleDateFormat.setLenient(false);
			if (timeZoneId != null) {
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			}
			Date currentDateTime = simpleDateFormat.parse(dateToConvert);
			// The formatter is created per call, so changing its calendar affects nothing else.
			Calendar cal = simpleDateFormat.getCalendar();
			cal.setTimeInMillis(currentDateTime.getTime());
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Example: an instant of 2021-03-04T18:45Z returns 1614816000000, midnight of that day
			// in GMT.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			epochToReturn = cal.getTimeInMillis();
		} catch (Exception exception) {
			throw new IllegalArgumentException("dateTime string failed in parsing");
		}

		return epochToReturn;
	}

	public static long convertDateTimeToEPOCH(String dateTimeToConvert) {
		return convertDateTimeToEPOCH(dateTimeToConvert, "GMT");
	}

	/**
	 * Tries xsd:dateTime first, such as 2021-03-04T18:45:00Z, then the separator-based patterns,
	 * where 4 March 2021 18:45 in GMT gives 1614883500000. Only IllegalArgumentException, which
	 * DatatypeConverter raises for text outside the lexical form, triggers the fallback, and the
	 * fallback's own IllegalArgumentException reaches the caller.
	 */
	public static long convertDateTimeToEPOCH(String dateTimeToConvert, String timeZoneId) {
		if ((dateTimeToConvert == null) || (dateTimeToConvert.isEmpty())) {
			throw new IllegalArgumentException("dateTimeToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		String dateValue = dateTimeToConvert.trim();
		try {
			Calendar currentDateTime = DatatypeConverter.parseDateTime(dateValue);
			currentDateTime.setTimeZone(getTimeZone(timeZoneId));
			epochToReturn = currentDateTime.getTimeInMillis();
		} catch (IllegalArgumentException exception) {
			String updateValue = removeContinuousSpace(dateValue);
			if (updateValue != null) {
				epochToReturn = convertSupportedDateTimeToEpoch(removeContinuousSpace(updateValue), timeZoneId);
			}
		}

		return epochToReturn;
	}

	/**
	 * Returns the parsed instant with its milliseconds and no truncation; the zone is GMT when the
	 * id is null or empty. With pattern dd/MM/yyyy HH:mm, 04/03/2021 18:45 in GMT gives
	 * 1614883500000. Every failure surfaces as IllegalArgumentException.
	 */
	public static long convertDateTimeToEPOCH(String dateTimeToConvert, String dateTimeFormat, String timeZoneId) {
		if ((dateTimeToConvert == null) || (dateTimeToConvert.isEmpty())) {
			throw new IllegalArgumentException("dateTimeToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
			simpleDateFormat.setLenient(false);
			if ((timeZoneId == null) || (timeZoneId.isEmpty())) {
				timeZoneId = "GMT";
			}
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			Date currentDateTime = simpleDateFormat.parse(dateTimeToConvert);
			epochToReturn = currentDateTime.getTime();
		} catch (Exception exception) {
			throw new IllegalArgumentException("dateTime string failed in parsing");
		}

		return epochToReturn;
	}

	public static long convertTimeToEPOCH(String timeToConvert) {
		return convertTimeToEPOCH(timeToConvert, "GMT");
	}

	/**
	 * Tries xsd:time, such as 18:45:00, then the time patterns, which place the time on 1 January
	 * 1970 in the requested zone. For example 9:05 PM becomes 01/01/1970 9:05 PM, the 12-hour
	 * pattern reads it as 21:05, and in GMT the result is 75900000.
	 */
	public static long convertTimeToEPOCH(String timeToConvert, String timeZoneId) {
		if ((timeToConvert == null) || (timeToConvert.isEmpty())) {
			throw new IllegalArgumentException("timeToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		String dateValue = timeToConvert.trim();
		try {
			Calendar currentDateTime = DatatypeConverter.parseTime(dateValue);
			currentDateTime.setTimeZone(getTimeZone(timeZoneId));
			epochToReturn = currentDateTime.getTimeInMillis();
		} catch (Exception exception) {
			epochToReturn = convertSupportedTimeToEpoch(removeContinuousSpace(dateValue), timeZoneId);
		}

		return epochToReturn;
	}

	/**
	 * Parses in the given zone (GMT when the id is null or empty), then sets the date to 1 January
	 * 1970 in that zone while keeping the time of day: 10:30 with HH:mm in GMT gives 37800000.
	 */
	public static long convertTimeToEPOCH(String timeToConvert, String timeFormat, String timeZoneId) {
		if ((timeToConvert == null) || (timeToConvert.isEmpty())) {
			throw new IllegalArgumentException("dateTimeToConvert can not be null or empty");
		}

		long epochToReturn = 0L;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
			simpleDateFormat.setLenient(false);
			if ((timeZoneId == null) || (timeZoneId.isEmpty())) {
				timeZoneId = "GMT";
			}
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			Date currentDateTime = simpleDateFormat.parse(timeToConvert);

			Calendar cal = simpleDateFormat.getCalendar();
			cal.setTimeInMillis(currentDateTime.getTime());
			// The daylight-saving test uses the parsed instant, so with a time-only pattern, which
			// SimpleDateFormat places in 1970, the zone's rules on 1 January 1970 decide it.
			if (cal.getTimeZone().toZoneId().getRules()
					.isDaylightSavings(Instant.ofEpochMilli(cal.getTimeInMillis()))) {
				// This moves the instant back one hour.
				cal.add(Calendar.HOUR, -1);
			}

			// Set in the calendar's zone.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.YEAR, 1970);
			epochToReturn = cal.getTimeInMillis();
		} catch (Exception exception) {
			throw new IllegalArgumentException("dateTime string failed in parsing");
		}

		return epochToReturn;
	}

	/**
	 * Renders the GMT calendar date in xsd:date form; the time of day is dropped.
	 */
	public static String convertEPOCHToDate(long epochToConvert) {
		String dateToReturn = null;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(epochToConvert);
		dateToReturn = DatatypeConverter.printDate(c);

		return dateToReturn;
	}

	/**
	 * Renders the full instant in GMT in the xsd:dateTime form that convertDateTimeToEPOCH tries
	 * first.
	 */
	public static String convertEPOCHToDateTime(long epochToConvert) {
		String dateTimeToReturn = null;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(epochToConvert);
		dateTimeToReturn = DatatypeConverter.printDateTime(c);

		return dateTimeToReturn;
	}

	/**
	 * Renders only the GMT time of day in xsd:time form; the date is dropped.
	 */
	public static String convertEPOCHToTime(long epochToConvert) {
		String timeToReturn = null;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(epochToConvert);
		timeToReturn = DatatypeConverter.printTime(c);

		return timeToReturn;
	}

	/**
	 * Formats the UTC date as dd-MMM-uuuu, so 1614883500000 gives 04-Mar-2021 under an English
	 * default locale.
	 */
	public static String convertEPOCHToReadableDate(long epochToConvert) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
		return localDateTime.format(readableDateFormatter);
	}

	public static String convertEPOCHToReadableDateTime(long epochToConvert) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
		return localDateTime.format(readableDateTimeFormatter);
	}

	/**
	 * ISO_DATE_TIME on a LocalDateTime prints no offset, so 1614883500000 gives
	 * 2021-03-04T18:45:00 with no Z.
	 */
	public static String convertEPOCHToISOSupportedDateTime(long epochToConvert) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
		return localDateTime.format(DateTimeFormatter.ISO_DATE_TIME);
	}

	/**
	 * Prints HH:mm:ss in UTC; the zone sections are dropped because a LocalDateTime has no zone.
	 */
	public static String convertEPOCHToReadableTime(long epochToConvert) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
		return localDateTime.format(readableTimeFormatter);
	}

	/**
	 * Uses the offset in force at that instant, so daylight saving applies; a null, empty or
	 * unknown id falls back to UTC. In Asia/Kolkata (+05:30), 1614883500000 is 00:15 the next day,
	 * so it prints 05-Mar-2021 +05:30.
	 */
	public static String convertEPOCHToReadableDateWithTimeZone(long epochToConvert, String timeZoneId) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		ZonedDateTime localDateTime = ZonedDateTime.ofInstant(instant, getZoneOffset(timeZoneId, epochToConvert));
		return localDateTime.format(readableDateFormatterTimeZone);
	}

	public static String convertEPOCHToReadableDateTimeWithTimeZone(long epochToConvert, String timeZoneId) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		ZonedDateTime localDateTime = ZonedDateTime.ofInstant(instant, getZoneOffset(timeZoneId, epochToConvert));
		return localDateTime.format(readableDateTimeFormatterTimeZone);
	}

	public static String convertEPOCHToReadableTimeWithTimeZone(long epochToConvert, String timeZoneId) {
		Instant instant = Instant.ofEpochMilli(epochToConvert);
		ZonedDateTime localDateTime = ZonedDateTime.ofInstant(instant, getZoneOffset(timeZoneId, epochToConvert));
		return localDateTime.format(readableTimeFormatterTimeZone);
	}

	/**
	 * Any string that Integer or Long accepts counts, since bare numbers are taken as epoch
	 * values. Other text counts only when a conversion succeeds: with a T and a colon through
	 * convertDateTimeToEPOCH, with a colon and a date separator through the pattern lists. Text
	 * without a colon is never a date-time here, and null throws, while isDate and isTime return
	 * false for null.
	 */
	public static boolean isDateTime(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value can not be null of empty");
		}

		boolean isDateTime = false;
		try {
			if (isInteger(value))
				isDateTime = true;
			else if (isLong(value)) {
				isDateTime = true;
			} else {
				String dateValue = value.trim();
				// A T anywhere plus a colon picks the xsd:dateTime attempt, which itself falls
				// back to the pattern lists.
				if ((dateValue.indexOf('T') != -1) && (dateValue.contains(TIME_SEPARATOR_COLON))) {
					convertDateTimeToEPOCH(dateValue);
					isDateTime = true;
				} else if ((dateValue.contains(TIME_SEPARATOR_COLON)) && (dateFamilypattern.matcher(dateValue).find())) {
					convertSupportedDateTimeToEpoch(removeContinuousSpace(dateValue), "GMT");
					isDateTime = true;
				}
			}
		} catch (Exception nfe) {
			isDateTime = false;
		}
		return isDateTime;
	}

	/**
	 * Bare numbers count as times. Otherwise a colon must sit at index 1 or 2 of the untrimmed
	 * text, as in 9:05 or 10:30, and convertTimeToEPOCH must succeed. A null value reaches
	 * value.length(), whose NullPointerException is caught, so it returns false.
	 */
	public static boolean isTime(String value) {
		boolean isTime = false;
		try {
			if (isInteger(value))
				isTime = true;
			else if (isLong(value)) {
				isTime = true;
			} else if (((value.length() >= 3) && (value.charAt(2) == ':'))
					|| ((value.length() >= 2) && (value.charAt(1) == ':'))) {
				convertTimeToEPOCH(value);
				isTime = true;
			}
		} catch (Exception nfe) {
			isTime = false;
		}
		return isTime;
	}

	/**
	 * Bare numbers count as dates; otherwise the trimmed text must match dateFamilypattern and
	 * convertDateToEPOCH must accept it. Null returns false because the resulting exception is
	 * caught.
	 */
	public static boolean isDate(String value) {
		boolean isDate = false;
		try {
			if (isInteger(value))
				isDate = true;
			else if (isLong(value))
				isDate = true;
			else if (dateFamilypattern.matcher(value.trim()).find()) {
				convertDateToEPOCH(value);
				isDate = true;
			}
		} catch (Exception nfe) {
			isDate = false;
		}
		return isDate;
	}

	/**
	 * Numbers map to DATETIME and everything else is classified by identifyDateTime; any
	 * exception, including the one for null input, yields null instead of propagating.
	 */
	public static SystemDataType detectDateTimeFamily(String value) {
		SystemDataType identifiedDataType = null;
		try {
			if (DateTimeHelper.isInteger(value))
				identifiedDataType = SystemDataType.DATETIME;
			else if (DateTimeHelper.isLong(value))
				identifiedDataType = SystemDataType.DATETIME;
			else {
				identifiedDataType = identifyDateTime(value);
			}
		} catch (Exception exception) {
			identifiedDataType = null;
		}

		return identifiedDataType;
	}

	/**
	 * A colon with a date separator tries date-time and falls back to date, a colon alone means
	 * time, and a date separator alone means date. The fallback handles zone-suffixed xsd dates:
	 * 2021-03-04+05:30 has a colon, fails every date-time pattern, then parses as a date. Text
	 * matching neither rule returns null, and a failing fallback throws, which
	 * detectDateTimeFamily turns into null.
	 */
	private static SystemDataType identifyDateTime(String stringValue) {
		SystemDataType identifiedDataType = null;
		String value = stringValue;
		if (value.contains(TIME_SEPARATOR_COLON)) {
			value = value.trim();
			if (dateFamilypattern.matcher(value).find())
				try {
					if ((value.indexOf('T') != -1) && (value.contains(TIME_SEPARATOR_COLON))) {
						convertDateTimeToEPOCH(value);
						identifiedDataType = SystemDataType.DATETIME;
					} else {
						convertSupportedDateTimeToEpoch(removeContinuousSpace(value), "GMT");
						identifiedDataType = SystemDataType.DATETIME;
					}
				} catch (Exception exc) {
					convertDateToEPOCH(removeContinuousSpace(value));
					identifiedDataType = SystemDataType.DATE;
				}
			else {
				convertTimeToEPOCH(removeContinuousSpace(value));
				identifiedDataType = SystemDataType.TIME;
			}
		} else if (dateFamilypattern.matcher(value).find()) {
			convertDateToEPOCH(removeContinuousSpace(value));
			identifiedDataType = SystemDataType.DATE;
		}
		return identifiedDataType;
	}

	/**
	 * Accepts what Integer.parseInt accepts, including a leading sign; null and surrounding spaces
	 * are rejected.
	 */
	private static boolean isInteger(String value) {
		boolean isInt = false;
		try {
			Integer.parseInt(value);
			isInt = true;
		} catch (NumberFormatException nfe) {
			isInt = false;
		}
		return isInt;
	}

	/**
	 * Same test over the long range, so 1614883500000, too large for an int, still counts as a
	 * number.
	 */
	private static boolean isLong(String value) {
		boolean isLong = false;
		try {
			Long.parseLong(value);
			isLong = true;
		} catch (NumberFormatException nfe) {
			isLong = false;
		}
		return isLong;
	}

	/**
	 * Checks the text's shape in this order: a leading letter plus a comma selects the comma list.
	 * A dash whose split gives other than two parts selects the month-name list when a letter
	 * follows a dash at index 1 or 2, else the numeric dash list. Then any slash, then a space at
	 * index 2 or 1. So 4-Mar-2021 18:45 takes the month-name branch and 04-03-2021 18:45 the
	 * numeric one; anything else throws IllegalArgumentException.
	 */
	private static long convertSupportedDateTimeToEpoch(String dateTimeToConvert, String timeZoneId) {
		long epochToReturn = 0L;
		if ((Character.isAlphabetic(dateTimeToConvert.charAt(0)))
				&& (dateTimeToConvert.contains(DATE_SEPARATOR_COMMA))) {
			epochToReturn = convertSupportedDateTimeToEpoch(dateTimeToConvert, commaDateTimeFormaters, timeZoneId);
		} else if ((dateTimeToConvert.contains(DATE_SEPARATOR_DASH))
				&& (2 != dateTimeToConvert.split(DATE_SEPARATOR_DASH).length)) {
			if (((dateTimeToConvert.charAt(2) == DATE_SEPARATOR_DASH_CHAR)
					&& (Character.isAlphabetic(dateTimeToConvert.charAt(3))))
					|| ((dateTimeToConvert.charAt(1) == DATE_SEPARATOR_DASH_CHAR)
							&& (Character.isAlphabetic(dateTimeToConvert.charAt(2))))) {
				epochToReturn = convertSupportedDateTimeToEpoch(dateTimeToConvert, dashCharDateTimeFormaters,
						timeZoneId);
			} else
				epochToReturn = convertSupportedDateTimeToEpoch(dateTimeToConvert, dashDateTimeFormaters, timeZoneId);
		} else if (dateTimeToConvert.contains(DATE_SEPARATOR_FSLASH))
			epochToReturn = convertSupportedDateTimeToEpoch(dateTimeToConvert, fSlashDateTimeFormaters, timeZoneId);
		else if ((dateTimeToConvert.charAt(2) == DATE_SEPARATOR_SPACE_CHAR)
				|| (dateTimeToConvert.charAt(1) == DATE_SEPARATOR_SPACE_CHAR))
			epochToReturn = convertSupportedDateTimeToEpoch(dateTimeToConvert, spaceDateTimeFormaters, timeZoneId);
		else {
			throw new IllegalArgumentException("Not Supported Date Time format :- " + dateTimeToConvert);
		}
		return epochToReturn;
	}

	/**
	 * Tries each formatter in list order and returns the first result that parses. If none does,
	 * the caller gets IllegalArgumentException naming the input, and the individual parse errors
	 * are discarded.
	 */
	private static long convertSupportedDateTimeToEpoch(String dateTimeToConvert,
			List<DateTimeFormatter> supportedFormats, String timeZoneId) {
		long epochToReturn = 0L;

		boolean isParse = false;
		for (DateTimeFormatter dateFormat : supportedFormats) {
			try {
				epochToReturn = getEpochValueForDate(dateTimeToConvert, dateFormat, timeZoneId);
				isParse = true;
				break;
			} catch (Exception exc) {
				epochToReturn = 0L;
			}
		}
		if (!isParse) {
			throw new IllegalArgumentException("Not Supported Date Time format :- " + dateTimeToConvert);
		}

		return epochToReturn;
	}

	/**
	 * A zone or offset in the text wins: ZonedDateTime.parse succeeds only when one was parsed,
	 * and timeZoneId is then ignored. Otherwise the text is read as a LocalDateTime in timeZoneId,
	 * and if that also fails its exception goes back to the loop, which tries the next formatter.
	 * The result is whole seconds times 1000, so milliseconds are always zero; 4 March 2021 18:45
	 * in GMT gives 1614883500000.
	 */
	private static long getEpochValueForDate(String dateTimeToConvert, DateTimeFormatter dateFormat,
			String timeZoneId) {
		long epochToReturn;
		try {
			ZonedDateTime date = ZonedDateTime.parse(dateTimeToConvert, dateFormat);
			epochToReturn = date.toEpochSecond() * 1000L;
		} catch (Exception exc) {
			LocalDateTime date = LocalDateTime.parse(dateTimeToConvert, dateFormat);
			// The offset is the one in force on the parsed local date-time, so daylight saving on
			// that date is followed.
			epochToReturn = date.toEpochSecond(getZoneOffset(timeZoneId, date)) * 1000L;
		}
		return epochToReturn;
	}

	/**
	 * Returns the offset of timeZoneId at the given local date-time. Null, empty or unknown ids
	 * give UTC.
	 */
	private static ZoneOffset getZoneOffset(String timeZoneId, LocalDateTime localDateTime) {
		ZoneOffset offset = ZoneOffset.UTC;
		if ((timeZoneId != null) && (!timeZoneId.isEmpty())) {
			try {
				ZoneId z = ZoneId.of(timeZoneId);
				// For a local time in a daylight-saving gap or overlap, ZoneRules returns the
				// offset from before the transition.
				offset = z.getRules().getOffset(localDateTime);
			} catch (Exception exc) {
				offset = ZoneOffset.UTC;
			}
		}
		return offset;
	}

	/**
	 * Offset of the zone at an instant, used by the output methods; each instant has exactly one
	 * offset. Null, empty or unknown ids give UTC.
	 */
	private static ZoneOffset getZoneOffset(String timeZoneId, long epoch) {
		ZoneOffset offset = ZoneOffset.UTC;
		if ((timeZoneId != null) && (!timeZoneId.isEmpty())) {
			try {
				ZoneId z = ZoneId.of(timeZoneId);
				offset = z.getRules().getOffset(Instant.ofEpochMilli(epoch));
			} catch (Exception exc) {
				offset = ZoneOffset.UTC;
			}
		}
		return offset;
	}

	/**
	 * ZoneId.of checks the id first, so a malformed or unknown id yields GMT, as do null and empty
	 * ids.
	 */
	private static TimeZone getTimeZone(String timeZoneId) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");

		if ((timeZoneId != null) && (!timeZoneId.isEmpty())) {
			try {
				ZoneId z = ZoneId.of(timeZoneId);
				timeZone = TimeZone.getTimeZone(z);
			} catch (Exception exc) {
				timeZone = TimeZone.getTimeZone("GMT");
			}
		}
		return timeZone;
	}

	/**
	 * Same dispatch as the date-time version, but the dash branch needs at least two dashes and
	 * the space test checks index 1 before index 2. 2021-03 has one dash, no slash and no early
	 * space, so it throws IllegalArgumentException.
	 */
	private static long convertSupportedDateToEpoch(String dateToConvert, String timeZoneId) {
		long epochToReturn = 0L;

		if ((Character.isAlphabetic(dateToConvert.charAt(0))) && (dateToConvert.contains(DATE_SEPARATOR_COMMA))) {
			epochToReturn = convertSupportedDateToEpoch(dateToConvert, commaDateFormaters, timeZoneId);
		} else if ((dateToConvert.contains(DATE_SEPARATOR_DASH)) && (isToUseDashSeperator(dateToConvert))) {
			if (((dateToConvert.charAt(2) == DATE_SEPARATOR_DASH_CHAR)
					&& (Character.isAlphabetic(dateToConvert.charAt(3))))
					|| ((dateToConvert.charAt(1) == DATE_SEPARATOR_DASH_CHAR)
							&& (Character.isAlphabetic(dateToConvert.charAt(2))))) {
				epochToReturn = convertSupportedDateToEpoch(dateToConvert, dashCharDateFormaters, timeZoneId);
			} else
				epochToReturn = convertSupportedDateToEpoch(dateToConvert, dashDateFormaters, timeZoneId);
		} else if (dateToConvert.contains(DATE_SEPARATOR_FSLASH)) {
			epochToReturn = convertSupportedDateToEpoch(dateToConvert, fSlashDateFormaters, timeZoneId);
		} else if ((dateToConvert.charAt(1) == DATE_SEPARATOR_SPACE_CHAR)
				|| (dateToConvert.charAt(2) == DATE_SEPARATOR_SPACE_CHAR)) {
			epochToReturn = convertSupportedDateToEpoch(dateToConvert, spaceDateFormaters, timeZoneId);
		} else {
			throw new IllegalArgumentException("Not Supported Date format :- " + dateToConvert);
		}

		return epochToReturn;
	}

	/**
	 * True when the first and last dash are at different positions, meaning the text has at least
	 * two dashes.
	 */
	private static boolean isToUseDashSeperator(String dateToConvert) {
		boolean useDashSeperator = false;
		if (dateToConvert.indexOf(DATE_SEPARATOR_DASH) != dateToConvert.lastIndexOf(DATE_SEPARATOR_DASH)) {
			useDashSeperator = true;
		}
		return useDashSeperator;
	}

	/**
	 * Prefixes 00:00:00 and a space to match the HH:mm:ss start of every date pattern, so the date
	 * becomes midnight in timeZoneId, or in a zone written after the date. 4-Mar-2021 becomes
	 * 00:00:00 4-Mar-2021, which d-MMM-uuuu reads, and in GMT that is 1614816000000. The error
	 * message shows the text without the prefix.
	 */
	private static long convertSupportedDateToEpoch(String dateToConvert, List<DateTimeFormatter> supportedFormats,
			String timeZoneId) {
		long epochToReturn = 0L;

		boolean isParse = false;
		String dateToConvertValue = "00:00:00 " + dateToConvert;
		for (DateTimeFormatter dateFormat : supportedFormats) {
			try {
				epochToReturn = getEpochValueForDate(dateToConvertValue, dateFormat, timeZoneId);
				isParse = true;
				break;
			} catch (Exception exc) {
				epochToReturn = 0L;
			}
		}
		if (!isParse) {
			throw new IllegalArgumentException("Not Supported Date format :- " + dateToConvert);
		}

		return epochToReturn;
	}

	/**
	 * The result is the time of day on the epoch day after shifting to UTC, so it can be negative
	 * east of UTC: 1:00 in a +05:30 zone gives -16200000. Unlike the date variant, the error
	 * message includes the prefix.
	 */
	private static long convertSupportedTimeToEpoch(String timeToConvert, String timeZoneId) {
		long epochToReturn = 0L;

		boolean isParse = false;
		String timeToConvertValue = "01/01/1970 " + timeToConvert;
		for (DateTimeFormatter dateFormat : timeFormaters) {
			try {
				epochToReturn = getEpochValueForDate(timeToConvertValue, dateFormat, timeZoneId);
				isParse = true;
				break;
			} catch (Exception exc) {
				epochToReturn = 0L;
			}
		}
		if (!isParse) {
			throw new IllegalArgumentException("Not Supported Time format :- " + timeToConvertValue);
		}

		return epochToReturn;
	}

	/**
	 * Every pattern uses single literal spaces, so runs of two or more spaces become one: 4  March
	 * 2021 becomes 4 March 2021. Tabs and other whitespace are left as they are, and null is
	 * returned as null.
	 */
	private static String removeContinuousSpace(String value) {
		if (value != null) {
			return value.replaceAll("[ ]{2,}", " ");
		}
		return value;
	}
}
