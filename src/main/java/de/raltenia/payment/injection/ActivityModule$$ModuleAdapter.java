/*
 * Runtime description of ActivityModule for Dagger 1. It names thirteen activity types whose
 * members can be injected and pulls in the controller, network and static-resource modules;
 * newModule builds a fresh module instance on request.
 */
package de.raltenia.payment.injection;

import dagger.internal.ModuleAdapter;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.login.StartUpActivity", "members/de.raltenia.payment.ui.payment.PaymentActivity", "members/de.raltenia.payment.ui.error.ErrorActivity", "members/de.raltenia.payment.ui.error.ErrorWithContact", "members/de.raltenia.payment.ui.contact.ContactActivity", "members/de.raltenia.payment.ui.pincode.PincodeActivity", "members/de.raltenia.payment.ui.printer.PrinterSettingsActivity", "members/de.raltenia.payment.ui.about.AccountAboutActivity", "members/de.raltenia.payment.ui.account.AccountActivity", "members/de.raltenia.payment.ui.about.TermsAndConditionsActivity", "members/de.raltenia.payment.ui.login.ApiActivity", "members/de.raltenia.payment.ui.payment.WebViewTermsAndConditionsActivity", "members/de.raltenia.payment.ui.login.WebviewMigrationNotificationActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Included modules are merged into the same graph, so their bindings are available to every
   * listed activity.
   */
  private static final Class<?>[] INCLUDES = { ControllerModule.class, NetworkModule.class, StaticResourcesModule.class };

  public ActivityModule$$ModuleAdapter() {
    // Complete is true, so every dependency must resolve inside this graph. Library is true, so
    // bindings that no listed class uses are not reported.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /* complete */, true /* library */);
  }

  @Override
  public ActivityModule newModule() {
    return new ActivityModule();
  }
}
