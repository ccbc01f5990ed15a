package de.raltenia.payment.commons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class concentrates methods concerning business related date
 * operations and format strings for dates, i.e. transforming dates from/to
 * the backend string representation.
 */
public class DateHelper {
	private static final String LOG_TAG = DateHelper.class.getSimpleName();
    // TODO make a lookup to android resources key: date_pattern_country, value:
	// pattern
	public static String MERCHANT_BACKEND_DATE_FORMAT = "yyyy-MM-dd";

	public static String SALES_HISTORY_BACKEND_DATE_FORMAT_DAY = "yyyy-MM-dd HH:mm:ss";
	public static String SALES_HISTORY_TIME_FORMAT_EN = "hh:mm a";
	public static String SALES_HISTORY_TIME_FORMAT_NOT_EN = "HH:mm";
	private static int DATEFORMAT = DateFormat.MEDIUM;

	/**
	 * formats date in format that is needed be backend
     *
	 * @param date
	 * @return String representation of date
	 */
	public static String getBackendString(Calendar date) {
		// SimpleDateFormat keeps mutable state, so one is built per call instead of being shared.
		// It uses the default locale.
		SimpleDateFormat outFormatter = new SimpleDateFormat(
				MERCHANT_BACKEND_DATE_FORMAT);

		return outFormatter.format(date.getTime());
	}

	/**
	 * converts String to date
     *
	 * @param dtStart
	 *            String of date
	 * @return converted date from dtStart
	 */
	public static Date getDateFromBackendString(String dtStart) {
		SimpleDateFormat format = new SimpleDateFormat(
				SALES_HISTORY_BACKEND_DATE_FORMAT_DAY);
		// Returns null when parsing fails, including null input or a string without the time part.
		// The exception is only printed.
		Date date = null;
		try {
			date = format.parse(dtStart);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * formats the date with the default (medium) date pattern of the current
	 * locale
     *
	 * @param calendar
	 * @return formatted date
	 */
	public static String getDateWithDefaultDatePattern(Calendar calendar) {
		// The pattern follows the device's default locale at call time.
		DateFormat formatter = DateFormat
				.getDateInstance(DATEFORMAT);
		String dateString = formatter.format(calendar.getTime());
		return dateString;
	}

	/**
	 * Gets the min allowed birthday date (set to 18 years before today)
     *
	 * @return min allowed birthday
	 */
	public static Calendar getMinAllowedBirthdayDate() {
		Calendar now = Calendar.getInstance();
		// Counts eighteen years back from this instant, keeping the time of day.
		now.add(Calendar.YEAR, -18);
		return now;
	}

	public static String getReceiptDateString(Date date) {
		// Locale is fixed to US so the output does not vary with the device locale. getTime passes
		// milliseconds, which DateFormat.format accepts as a Number.
		SimpleDateFormat outFormatter = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
		return outFormatter.format(date.getTime());
	}

	public static boolean isAllowedAge(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		// The comparison includes the time of day and is strict. On 29 February, set() rolls to 1
		// March in a non-leap year, whereas add() in getMinAllowedBirthdayDate lands on 28
		// February.
		now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 18);
		return calendar.before(now);
	}
}
