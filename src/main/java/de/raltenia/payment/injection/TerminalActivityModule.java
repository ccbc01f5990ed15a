/*
 * Adds the terminal management screens to the activity-level graph and provides their overview
 * presenter, built from resources and the terminal library. The presenter is cached as a singleton
 * within the graph this module extends.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.terminal.TerminalDialogFragment;
import de.raltenia.payment.ui.terminal.TerminalManagementActivity;
import de.raltenia.payment.ui.terminal.TerminalOverviewFragment;
import de.raltenia.payment.ui.terminal.TerminalOverviewPresenter;
import de.raltenia.payment.ui.terminal.TerminalScanFragment;

import javax.inject.Singleton;

@Module(addsTo = ActivityModule.class, injects = {
        TerminalManagementActivity.class,
        TerminalOverviewFragment.class,
        TerminalScanFragment.class,
        TerminalDialogFragment.class
})
public class TerminalActivityModule {

    // Unlike the staff module, no activity is passed in, so the presenter holds only resources and
    // the terminal library.
    @Provides @Singleton
    public TerminalOverviewPresenter provideTerminalOverviewPresenter(Resources resources,
            AdyenTerminalLibrary adyenTerminalLibrary) {
        return new TerminalOverviewPresenter(resources, adyenTerminalLibrary);
    }

}
