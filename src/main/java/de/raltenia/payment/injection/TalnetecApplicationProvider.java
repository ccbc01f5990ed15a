/*
 * Supplies the app's TalnetecApplication as a javax.inject Provider, checked and stored once at
 * construction.
 */
package de.raltenia.payment.injection;

import android.app.Application;

import com.google.common.base.Preconditions;

import de.raltenia.payment.TalnetecApplication;

import javax.inject.Inject;
import javax.inject.Provider;

public class TalnetecApplicationProvider implements Provider<TalnetecApplication> {

    final TalnetecApplication mTalnetecApplication;

    public TalnetecApplicationProvider() {
        // Uses the global instance from TalnetecApplication.getInstance() when the provider is
        // built outside the graph.
        this(TalnetecApplication.getInstance());
    }

    @Inject
    public TalnetecApplicationProvider(final Application application) {
        // This throws IllegalArgumentException, including on null, unless the application is a
        // TalnetecApplication.
        Preconditions.checkArgument(application instanceof TalnetecApplication);
        mTalnetecApplication = (TalnetecApplication) application;
    }

    @Override
    public TalnetecApplication get() {
        // Returns the same stored instance on every call.
        return mTalnetecApplication;
    }
}
