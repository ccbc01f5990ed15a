package de.raltenia.payment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The phone's part: each test's app starts in a process of its own, so the default uncaught
 * exception handler it finds (and wraps, TalnetecApplication's TrackUncaughtExceptionHandler) is
 * the runtime's, not the handler an earlier test's app left in this JVM; otherwise each crash
 * would also go through every earlier app's crash tracker.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
