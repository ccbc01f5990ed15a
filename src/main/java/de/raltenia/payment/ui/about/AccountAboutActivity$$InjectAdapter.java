/*
 * Provides AccountAboutActivity instances and injects their fields for the dependency graph. The
 * linker calls attach first to resolve the SocialLinksProvider binding and the members binding of
 * ToplevelActivity. getDependencies reports both of these bindings, and get and injectMembers then
 * use them. Both binding fields stay null until attach has run, so get or injectMembers must not
 * be called before it.
 */
package de.raltenia.payment.ui.about;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to inject the dependencies of AccountAboutActivity.
 */
public final class AccountAboutActivity$$InjectAdapter extends Binding<AccountAboutActivity> implements MembersInjector<AccountAboutActivity>, Provider<AccountAboutActivity> {
  private Binding<SocialLinksProvider> mSocialLinksProvider;
  private Binding<ToplevelActivity> supertype;

  public AccountAboutActivity$$InjectAdapter() {
    // The first key names the provided type and the second names its members-injection entry. The
    // false flag marks the binding as not a singleton.
    super("de.raltenia.payment.ui.about.AccountAboutActivity", "members/de.raltenia.payment.ui.about.AccountAboutActivity", false, de.raltenia.payment.ui.about.AccountAboutActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSocialLinksProvider = (Binding<SocialLinksProvider>)linker.requestBinding("de.raltenia.payment.ui.about.SocialLinksProvider", de.raltenia.payment.ui.about.AccountAboutActivity.class, getClass().getClassLoader());
    // The members/ key asks only for the field injection that the superclass declares, not for a
    // way to build a ToplevelActivity.
    supertype = (Binding<ToplevelActivity>)linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", de.raltenia.payment.ui.about.AccountAboutActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally get dependencies for ahead-of-time compilation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported as field-injection dependencies, and neither is a constructor
    // dependency, because the activity is built with its no-argument constructor.
    injectMembersBindings.add(mSocialLinksProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public de.raltenia.payment.ui.about.AccountAboutActivity get() {
    de.raltenia.payment.ui.about.AccountAboutActivity result = new de.raltenia.payment.ui.about.AccountAboutActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(de.raltenia.payment.ui.about.AccountAboutActivity object) {
    // The activity's own field is filled first. The supertype binding then fills any fields
    // inherited from ToplevelActivity.
    object.mSocialLinksProvider = mSocialLinksProvider.get();
    supertype.injectMembers(object);
  }

}
