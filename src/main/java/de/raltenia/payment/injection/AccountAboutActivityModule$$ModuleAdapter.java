/*
 * Describes AccountAboutActivityModule to the Dagger 1 runtime. It lists the one class whose
 * members may be injected, declares no static injections or included modules, and creates the
 * module through newModule.
 */
package de.raltenia.payment.injection;

import dagger.internal.ModuleAdapter;

public final class AccountAboutActivityModule$$ModuleAdapter extends ModuleAdapter<AccountAboutActivityModule> {
  /**
   * The key is the "members/" prefix plus the fully qualified class name, which is how Dagger 1
   * names members-injection bindings.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.about.AccountAboutActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public AccountAboutActivityModule$$ModuleAdapter() {
    super(AccountAboutActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /* complete */, false /* library */);
  }

  @Override
  public AccountAboutActivityModule newModule() {
    return new AccountAboutActivityModule();
  }
}
