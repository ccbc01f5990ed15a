/*
 * Dagger binding that builds ProductGridFragment instances and fills their two injected fields.
 * attach resolves bindings for ProductBasketState and ExtendedShelfProvider through the linker.
 * getDependencies reports those bindings. get and injectMembers then read values from them, so
 * attach must run before either is used.
 */
package de.raltenia.payment.logic.shelf.extended;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ProductGridFragment$$InjectAdapter extends Binding<ProductGridFragment> implements MembersInjector<ProductGridFragment>, Provider<ProductGridFragment> {
  private Binding<ProductBasketState> mProductBasketState;
  private Binding<ExtendedShelfProvider> mExtendedShelfProvider;

  public ProductGridFragment$$InjectAdapter() {
    // The first key is for providing the type and the second key, prefixed "members/", is for
    // field injection only. The false flag marks the binding as not a singleton, so each get()
    // creates a fresh fragment.
    super("de.raltenia.payment.logic.shelf.extended.ProductGridFragment", "members/de.raltenia.payment.logic.shelf.extended.ProductGridFragment", false, ProductGridFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by the fully qualified type name as a key, and ProductGridFragment is
    // passed as the class that requires them. A dependency that cannot be resolved is reported
    // against that class.
    mProductBasketState = (Binding<ProductBasketState>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState", ProductGridFragment.class, getClass().getClassLoader());
    mExtendedShelfProvider = (Binding<ExtendedShelfProvider>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", ProductGridFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as members-injection dependencies rather than get dependencies,
    // because the fragment takes them through fields and its constructor has no parameters.
    injectMembersBindings.add(mProductBasketState);
    injectMembersBindings.add(mExtendedShelfProvider);
  }

  @Override
  public ProductGridFragment get() {
    ProductGridFragment result = new ProductGridFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductGridFragment object) {
    // Each field receives whatever its binding's get() returns, so whether the fragment shares an
    // instance with other classes depends on how that binding is scoped.
    object.mProductBasketState = mProductBasketState.get();
    object.mExtendedShelfProvider = mExtendedShelfProvider.get();
  }

}
