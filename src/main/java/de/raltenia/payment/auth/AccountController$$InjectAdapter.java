package de.raltenia.payment.auth;

import android.accounts.AccountManager;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link AccountController}.
 */
public final class AccountController$$InjectAdapter extends Binding<AccountController>
    implements Provider<AccountController> {
  private Binding<Resources> resources;
  private Binding<AccountManager> accountManager;

  public AccountController$$InjectAdapter() {
    // The first key is used for provision and the second for members injection. false marks the
    // binding as not singleton.
    super("de.raltenia.payment.auth.AccountController", "members/de.raltenia.payment.auth.AccountController", false,
        AccountController.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Links the dependent bindings. This step should initialize all of the delegate bindings
   * in this binding with their respective linker.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match bindings provided in the graph.
    // AccountController.class is reported as the requester when linking fails.
    resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", AccountController.class,
        getClass().getClassLoader());
    accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager",
        AccountController.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>Adds this binding's direct dependencies (if any) to the {@code getBindings}
   * parameter. All of this binding's delegates (if any) should be added to {@code
   * injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor dependencies. injectMembersBindings stays empty because
    // AccountController has no injected fields.
    getBindings.add(resources);
    getBindings.add(accountManager);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns the fully injected instance.
   */
  @Override
  public AccountController get() {
    // A new instance on every call, since the binding is not singleton.
    AccountController result = new AccountController(resources.get(), accountManager.get());
    return result;
  }

}
