package de.raltenia.payment.logic.shelf.extended.adapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.shelf.extended.ProductBasketState;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ProductBasketStateController>} implementation which satisfies
 * dependencies of instances of {@code ProductBasketStateController}.
 *
 */
public final class ProductBasketStateController$$InjectAdapter extends Binding<ProductBasketStateController> implements Provider<ProductBasketStateController> {
  /**
   * Resolved in attach. get() must not run before attach.
   */
  private Binding<ProductBasketState> basketState;

  public ProductBasketStateController$$InjectAdapter() {
    // The keys must match the class's full name. false means the binding is not a singleton, so
    // each get() builds a new controller.
    super("de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketStateController", "members/de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketStateController", false, ProductBasketStateController.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The requested key must equal ProductBasketState's full class name, or linking cannot find
    // the binding.
    basketState = (Binding<ProductBasketState>)linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState", ProductBasketStateController.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(basketState);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ProductBasketStateController>}.
   */
  @Override
  public ProductBasketStateController get() {
    // Each call creates a controller around the basket state that binding provides.
    ProductBasketStateController result = new ProductBasketStateController(basketState.get());
    return result;
  }

}
