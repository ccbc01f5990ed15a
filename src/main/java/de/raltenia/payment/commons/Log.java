/*
 * Gates each level on flags that are all copied from TalnetecApplication.enableLogging when the
 * class is initialized, so one switch turns every level on or off together. invocation() builds a
 * verbose entry naming its caller's method, file and line. getStackTraceString returns null
 * instead of -1 when logging is off.
 */
package de.raltenia.payment.commons;

import de.raltenia.payment.TalnetecApplication;

/**
 * Wraps android.util.Log, prefixing every tag with "Raltenia-". Each call returns -1 without logging
 * when logging is disabled.
 */
public class Log {

    public static final boolean ENABLE_LOG = TalnetecApplication.enableLogging;

    /**
     * Each per-level flag holds the same value as ENABLE_LOG, so as written no level check ever
     * differs from the master switch.
     */
    public static final boolean ALLOW_DEBUG = TalnetecApplication.enableLogging;
    public static final boolean ALLOW_INFO = TalnetecApplication.enableLogging;
    public static final boolean ALLOW_VERBOSE = TalnetecApplication.enableLogging;
    public static final boolean ALLOW_WARN = TalnetecApplication.enableLogging;
    public static final boolean ALLOW_WTF = TalnetecApplication.enableLogging;

    public static int d(String tag, String msg) {
        return ENABLE_LOG && ALLOW_DEBUG ? android.util.Log.d(
                "Raltenia-" + tag, msg) : -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return ENABLE_LOG && ALLOW_DEBUG ? android.util.Log.d(
                "Raltenia-" + tag, msg, tr) : -1;
    }

    /**
     * Error output is gated by ALLOW_DEBUG, the same flag d() uses.
     */
    public static int e(String tag, String msg) {
        return ENABLE_LOG && ALLOW_DEBUG ? android.util.Log.e(
                "Raltenia-" + tag, msg) : -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return ENABLE_LOG && ALLOW_DEBUG ? android.util.Log.e(
                "Raltenia-" + tag, msg, tr) : -1;
    }

    /**
     * Returns null when logging is off, so a caller that concatenates the result gets the text
     * "null".
     */
    public static String getStackTraceString(Throwable tr) {
        return ENABLE_LOG ? android.util.Log.getStackTraceString(tr) : null;
    }

    public static int i(String tag, String msg) {
        return ENABLE_LOG && ALLOW_INFO ? android.util.Log
                .i("Raltenia-" + tag, msg) : -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return ENABLE_LOG && ALLOW_INFO ? android.util.Log.i(
                "Raltenia-" + tag, msg, tr) : -1;
    }

    public static int invocation() {
        if (ENABLE_LOG && ALLOW_VERBOSE) {
            // Index 3 is read as the calling method's frame, so the result depends on the
            // runtime's frame layout; calling this through an extra wrapper would report the
            // wrapper instead of its caller.
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
            String[] parts = traceElement.getClassName().split("\\.");
            // The tag is the last dot-separated part of the class name, e.g.
            // "de.raltenia.payment.commons.NetworkHelper" gives "NetworkHelper", and the message
            // reads like "isNetworkConnected(NetworkHelper.java:42)".
            String tag = parts[parts.length - 1];
            String message = traceElement.getMethodName() + "(" + traceElement.getFileName() + ":"
                    + traceElement.getLineNumber() + ")";
            return v(tag, message);
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg) {
        return ENABLE_LOG && ALLOW_VERBOSE ? android.util.Log.v(
                "Raltenia-" + tag, msg) : -1;
    }

    public static int w(String tag, String msg) {
        return ENABLE_LOG && ALLOW_WARN ? android.util.Log.w(
                "Raltenia-" + tag, msg) : -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return ENABLE_LOG && ALLOW_WARN ? android.util.Log.w(
                "Raltenia-" + tag, msg, tr) : -1;
    }

    public static int wtf(String tag, String msg) {
        return ENABLE_LOG && ALLOW_WTF ? android.util.Log.wtf(
                "Raltenia-" + tag, msg) : -1;
    }
}
