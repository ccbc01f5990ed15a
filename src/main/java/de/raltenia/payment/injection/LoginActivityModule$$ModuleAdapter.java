/*
 * Describes LoginActivityModule to the graph: three login screens are listed as member-injection
 * entry points, and nothing is included or bound by this module.
 */
package de.raltenia.payment.injection;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods in {@link LoginActivityModule}.
 */
public final class LoginActivityModule$$ModuleAdapter extends ModuleAdapter<LoginActivityModule> {
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.login.LoginActivity", "members/de.raltenia.payment.ui.login.ApiLoginActivity", "members/de.raltenia.payment.ui.login.AccountActivationFragment" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public LoginActivityModule$$ModuleAdapter() {
    // complete is true and library is false, matching the defaults on the module annotation.
    super(LoginActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public LoginActivityModule newModule() {
    return new LoginActivityModule();
  }
}
