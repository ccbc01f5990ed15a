/*
 * Returns the day of month of a date by setting it on the passed calendar, which keeps that time
 * afterwards.
 */
package de.raltenia.payment.ui.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static int getDayOfMonth(Date date, Calendar calendar) {
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
