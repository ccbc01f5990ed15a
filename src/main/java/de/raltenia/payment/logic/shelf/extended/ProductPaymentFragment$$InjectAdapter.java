/*
 * Dagger binding for ProductPaymentFragment that injects the fragment's own ProductBasketState
 * field and then delegates to the members binding of its superclass
 * CardReaderStateListenerFragment. attach resolves both bindings, getDependencies reports them,
 * and get and injectMembers use them, so attach must come first.
 */
package de.raltenia.payment.logic.shelf.extended;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.payment.CardReaderStateListenerFragment;

import java.util.Set;

import javax.inject.Provider;

public final class ProductPaymentFragment$$InjectAdapter extends Binding<ProductPaymentFragment> implements MembersInjector<ProductPaymentFragment>, Provider<ProductPaymentFragment> {
  private Binding<ProductBasketState> mProductBasketState;
  private Binding<CardReaderStateListenerFragment> supertype;

  public ProductPaymentFragment$$InjectAdapter() {
    // The false flag makes each get() construct a new fragment rather than reuse one.
    super("de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment", "members/de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment", false, ProductPaymentFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mProductBasketState = (Binding<ProductBasketState>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState", ProductPaymentFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of the superclass, not for a way to
    // construct it, which is what delegating inherited fields requires.
    supertype = (Binding<CardReaderStateListenerFragment>) linker.requestBinding("members/de.raltenia.payment.ui.payment.CardReaderStateListenerFragment", ProductPaymentFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mProductBasketState);
    // The superclass binding is a dependency too, so the graph links it before this binding is
    // used.
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProductPaymentFragment get() {
    ProductPaymentFragment result = new ProductPaymentFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProductPaymentFragment object) {
    // The subclass field is set before the superclass's injected fields are filled by the
    // delegate.
    object.mProductBasketState = mProductBasketState.get();
    supertype.injectMembers(object);
  }

}
