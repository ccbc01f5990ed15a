/*
 * Forwards each reported throwable to Crashlytics as a non-fatal report.
 */
package de.raltenia.payment.commons.log;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsExceptionLogger implements ExceptionLogger {

    @Override
    public void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
