// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android), which no registry serves: it
// starts nothing and only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        Log.i(TAG, "Fabric.with " + context + " kits " + Arrays.toString(kits));
        return new Fabric();
    }
}
