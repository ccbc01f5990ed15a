package de.raltenia.payment.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small UI helpers shared by several screens.
 */
public final class TalnetecUtils {

    private TalnetecUtils() {
    }

    /**
     * Opens this app's page in the Play Store app, or in the browser when no store app is
     * installed. Works with any context: outside an activity the intent is started in a new task.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(storeIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!(context instanceof Activity)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException ignored) {
                // Neither a store app nor a browser is installed: nothing to open.
            }
        }
    }
}
