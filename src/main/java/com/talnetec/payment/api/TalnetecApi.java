/*
 * Opens the Google Play listing for the app package hard-coded below, using a market URI. The
 * Orientation enum and the static orientation and apiKey fields only hold values; no method here
 * reads or changes them.
 */
package com.talnetec.payment.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry-point for the Talnetec API.
 */
public class TalnetecApi {
    private static final String TAG = TalnetecApi.class.getSimpleName();
    private static Orientation orientation = Orientation.DEFAULT;
    private static String apiKey = null;

    private TalnetecApi() {
    }

    public static void promptToInstallTalnetec(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity context,
        // such as the application context. Starting an activity from one of those without this
        // flag throws.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.setData(Uri.parse("market://details?id=de.talnetec.androidphone"));
        context.startActivity(goToMarket);
    }

    /**
     * Possible values for orientation for the Talnetec API.
     */
    public static enum Orientation {
        DEFAULT,
        PORTRAIT,
        LANDSCAPE,
    }
}
