// Stand-in for the Crashlytics NDK kit (native crash reporting), which no registry serves: it does
// nothing but exist, so that Fabric.with(...) can be handed one.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {

    @Override
    public String toString() {
        return "CrashlyticsNdk";
    }
}
