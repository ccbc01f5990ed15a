package de.raltenia.payment.injection;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.logic.shelf.extended.ProductBasketState;

import javax.inject.Provider;

/**
 * A manoslithic implementation of {@link dagger.internal.ModuleAdapter ModuleAdapter} intended for
 * use in an Android application. This class contains all providers, managed scopes, and manages all
 * includes in a single implementation.
 */
public final class PaymentActivityModule$$ModuleAdapter extends ModuleAdapter<de.raltenia.payment.injection.PaymentActivityModule> {
  /**
   * There is one "members/" key per class in the module's injects list, and only these classes can
   * be member-injected through this graph.
   */
  private static final String[] INJECTS = {
    "members/de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment",
    "members/de.raltenia.payment.logic.shelf.extended.ProductBasketFragment",
    "members/de.raltenia.payment.logic.shelf.extended.ProductShelfFragment",
    "members/de.raltenia.payment.logic.shelf.extended.ProductGridFragment",
    "members/de.raltenia.payment.ui.payment.PaymentCompleteFragment",
    "members/de.raltenia.payment.ui.payment.PinEntryFragment",
    "members/de.raltenia.payment.ui.payment.ReceiptFragment",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public PaymentActivityModule$$ModuleAdapter() {
    // library=false means Dagger may report bindings here that none of the listed classes use.
    super(de.raltenia.payment.injection.PaymentActivityModule.class, INJECTS, STATIC_INJECTIONS,
        /*overrides=*/false, INCLUDES, /*complete=*/true, /*library=*/false);
  }

  /**
   * There is no newModule override because the module needs the activity, so an instance must be
   * supplied when the graph is extended.
   */
  @Override
  public void getBindings(BindingsGroup map,
      de.raltenia.payment.injection.PaymentActivityModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState",
        new ProvidesProductBasketStateProvidesAdapter(module));
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class ProvidesProductBasketStateProvidesAdapter extends ProvidesBinding<ProductBasketState> implements Provider<ProductBasketState> {
    private final de.raltenia.payment.injection.PaymentActivityModule module;

    public ProvidesProductBasketStateProvidesAdapter(de.raltenia.payment.injection.PaymentActivityModule module) {
      super("de.raltenia.payment.logic.shelf.extended.ProductBasketState", false, "de.raltenia.payment.injection.PaymentActivityModule", "providesProductBasketState");
      this.module = module;
      // This matches the module's library=false.
      setLibrary(false);
    }

    @Override
    public ProductBasketState get() {
      return module.providesProductBasketState();
    }
  }
}
