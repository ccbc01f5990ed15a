// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android), which no registry
// serves and whose backend can't be reached here: it only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
        Log.i(TAG, "Crashlytics kit created (stand-in, reports are only logged)");
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, "setInt " + key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier " + identifier);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
