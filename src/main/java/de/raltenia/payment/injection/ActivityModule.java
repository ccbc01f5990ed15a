/*
 * Groups the bindings shared by the app's screens. It includes the controller, network and
 * static-resource modules and lists the thirteen activity classes Dagger may inject members into.
 */
package de.raltenia.payment.injection;

import dagger.Module;

import de.raltenia.payment.ui.about.AccountAboutActivity;
import de.raltenia.payment.ui.about.TermsAndConditionsActivity;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.contact.ContactActivity;
import de.raltenia.payment.ui.error.ErrorActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.login.ApiActivity;
import de.raltenia.payment.ui.login.StartUpActivity;
import de.raltenia.payment.ui.login.WebviewMigrationNotificationActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.payment.WebViewTermsAndConditionsActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.raltenia.payment.ui.printer.PrinterSettingsActivity;

/**
 * In Dagger 1, injecting a class missing from injects fails at runtime, so every new activity that
 * injects itself from this graph must be added here. library = true keeps bindings from the
 * included modules that no listed activity requests from being flagged.
 */
@Module(
        includes = {
                ControllerModule.class,
                NetworkModule.class,
                StaticResourcesModule.class
        },
        injects = {
                StartUpActivity.class,
                PaymentActivity.class,
                ErrorActivity.class,
                ErrorWithContact.class,
                ContactActivity.class,
                PincodeActivity.class,
                PrinterSettingsActivity.class,
                AccountAboutActivity.class,
                AccountActivity.class,
                TermsAndConditionsActivity.class,
                ApiActivity.class,
                WebViewTermsAndConditionsActivity.class,
                WebviewMigrationNotificationActivity.class
        },
        library = true
)
public class ActivityModule {
}
