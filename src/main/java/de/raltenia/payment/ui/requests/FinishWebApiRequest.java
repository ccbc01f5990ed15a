/*
 * Turns a callback URI into an ACTION_VIEW Intent, adding the package name as
 * Browser.EXTRA_APPLICATION_ID when that name is non-empty.
 */
package de.raltenia.payment.ui.requests;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

public class FinishWebApiRequest extends Request {

    private final String callbackUri;
    private final String packageName;

    public FinishWebApiRequest(String callbackUri, String packageName) {
        this.callbackUri = callbackUri;
        this.packageName = packageName;
    }

    public Intent toIntent() {
        // Returned as null when there is no callback URI, so callers must handle a null Intent. A
        // null or empty package name only skips the extra.
        Intent intent = null;

        if (callbackUri != null) {
            intent  = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(packageName)) {
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName);
            }

            intent.setData(Uri.parse(callbackUri));
        }
        return intent;
    }
}
