package de.raltenia.payment;

import android.app.Activity;
import android.content.Context;

import de.talnetec.androidphone.R;

/**
 * Debug switches taken from the app's own build setting.
 */
public final class DebugUtil {

    private DebugUtil() {
    }

    /**
     * True unless the build is a release build, i.e. unless the bool resource {@code release} is
     * set. {@link TalnetecApplication} switches logging on by the same resource.
     */
    public static boolean isDebugMode(Context context) {
        return !context.getResources().getBoolean(R.bool.release);
    }

    /**
     * Returns whether a crash report from an earlier run is pending. This build has no crash
     * report service, so nothing is ever pending, nothing is sent and false is returned.
     *
     * @param listener ignored; kept for the callers' signature
     */
    public static boolean checkForCrashes(Activity activity, Object listener) {
        return false;
    }
}
