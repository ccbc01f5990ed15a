/*
 * Makes AccountAboutActivity injectable in a graph that extends one built from ActivityModule; it
 * provides no bindings of its own.
 */
package de.raltenia.payment.injection;

import dagger.Module;

import de.raltenia.payment.ui.about.AccountAboutActivity;

@Module(
        injects = {
                AccountAboutActivity.class
        },
        addsTo = ActivityModule.class
)
public class AccountAboutActivityModule {
}
