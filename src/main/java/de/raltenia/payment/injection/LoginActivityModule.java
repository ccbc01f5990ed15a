/*
 * Declares the two login activities and the account activation fragment as injection targets in a
 * graph extended from one built with ActivityModule; it provides nothing itself.
 */
package de.raltenia.payment.injection;

import de.raltenia.payment.ui.login.AccountActivationFragment;
import de.raltenia.payment.ui.login.ApiLoginActivity;
import de.raltenia.payment.ui.login.LoginActivity;

@dagger.Module(
        addsTo = ActivityModule.class,
        injects = {
                LoginActivity.class,
                ApiLoginActivity.class,
                AccountActivationFragment.class
        }
)
public class LoginActivityModule {
}
