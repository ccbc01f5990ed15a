/*
 * Dagger binding that creates ProductShelfFragment instances and fills their five injected fields.
 * The linker first calls attach, which looks up each field's binding by its key string.
 * getDependencies then reports those bindings, and get or injectMembers read a value from each
 * one. injectMembers needs attach to have run first, because the binding fields stay null until
 * then.
 */
package de.raltenia.payment.logic.shelf.extended;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for {@link de.raltenia.payment.logic.shelf.extended.ProductShelfFragment}
 */
public final class ProductShelfFragment$$InjectAdapter
    extends Binding<ProductShelfFragment> implements MembersInjector<ProductShelfFragment>, Provider<ProductShelfFragment> {

  private Binding<ProductBasketState> mProductBasketState;
  private Binding<ExtendedShelfController> mExtendedShelfController;
  private Binding<ExtendedShelfProvider> mExtendedShelfProvider;
  private Binding<SessionDataController> mSessionDataController;
  private Binding<LogoutController> mLogoutController;

  public ProductShelfFragment$$InjectAdapter() {
    // Passes the provide key, the members key with its members/ prefix, false so that the binding
    // is not a singleton, and the class that needs the binding.
    super("de.raltenia.payment.logic.shelf.extended.ProductShelfFragment", "members/de.raltenia.payment.logic.shelf.extended.ProductShelfFragment", false, ProductShelfFragment.class);
  }

  /**
   * Requests the bindings of the injected members from the linker.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified type name and records
    // ProductShelfFragment as the requester. This adapter's class loader is used to resolve it.
    mProductBasketState = (Binding<ProductBasketState>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState", ProductShelfFragment.class, getClass().getClassLoader());
    mExtendedShelfController = (Binding<ExtendedShelfController>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfController", ProductShelfFragment.class, getClass().getClassLoader());
    mExtendedShelfProvider = (Binding<ExtendedShelfProvider>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", ProductShelfFragment.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ProductShelfFragment.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", ProductShelfFragment.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings of the injected members to the given sets.
   *
   * @param getBindings            bindings needed by {@link #get()}
   * @param injectMembersBindings  bindings needed by {@link #injectMembers(ProductShelfFragment)}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into the get set. Construction uses the
    // no-argument constructor, so only member injection needs them.
    injectMembersBindings.add(mProductBasketState);
    injectMembersBindings.add(mExtendedShelfController);
    injectMembersBindings.add(mExtendedShelfProvider);
    injectMembersBindings.add(mSessionDataController);
    injectMembersBindings.add(mLogoutController);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<T>}.
   */
  @Override
  public ProductShelfFragment get() {
    ProductShelfFragment result = new ProductShelfFragment();
    // Creation and member injection happen together, so a fragment returned by get has all five
    // fields set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductShelfFragment object) {
    // Each field takes whatever its binding returns at injection time. The fields are
    // package-private on the fragment, which this same-package adapter can reach.
    object.mProductBasketState = mProductBasketState.get();
    object.mExtendedShelfController = mExtendedShelfController.get();
    object.mExtendedShelfProvider = mExtendedShelfProvider.get();
    object.mSessionDataController = mSessionDataController.get();
    object.mLogoutController = mLogoutController.get();
  }
}
