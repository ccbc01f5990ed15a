// Stand-in for the payment terminal SDK's LogDiagnose (com.adyen.library.util), an SDK no registry
// serves: error logging of the SDK's own database code.
package com.adyen.library.util;

import android.util.Log;

public class LogDiagnose {

    public static void e(String tag, String message, Throwable throwable, boolean report) {
        Log.e(tag, message + (report ? " (reported)" : ""), throwable);
    }
}
