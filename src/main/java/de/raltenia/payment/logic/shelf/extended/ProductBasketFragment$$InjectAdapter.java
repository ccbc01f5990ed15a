/*
 * Connects ProductBasketFragment to Dagger's object graph. attach asks the Linker for the five
 * bindings behind the fragment's @Inject fields. getDependencies reports them as members-injection
 * dependencies so the graph can link and check them. injectMembers copies each binding's value
 * into the matching field, and get builds a new fragment and runs that same field injection, so
 * attach must have run before either path.
 */
package de.raltenia.payment.logic.shelf.extended;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketStateController;
import de.raltenia.payment.ui.util.BasketVatHelper;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link de.raltenia.payment.logic.shelf.extended.ProductBasketFragment}
 * dagger will use to perform injection.
 */
public final class ProductBasketFragment$$InjectAdapter extends Binding<ProductBasketFragment> implements MembersInjector<ProductBasketFragment>, Provider<ProductBasketFragment> {
    /**
     * Each field holds the linked binding for one injected fragment field. They stay null until
     * attach runs, so calling injectMembers before then throws a NullPointerException.
     */
    private Binding<ProductBasketStateController> mBasketStateController;
    private Binding<ProductBasketState> mProductBasketState;
    private Binding<RegisterDeviceId> mRegisterDeviceId;
    private Binding<SessionDataController> mSessionDataController;
    private Binding<BasketVatHelper> mVatHelper;

    public ProductBasketFragment$$InjectAdapter() {
        // The first key lets the fragment be provided by type and the second keys its members
        // injection. False marks it as not a singleton, so each get call yields a new fragment.
        super("de.raltenia.payment.logic.shelf.extended.ProductBasketFragment", "members/de.raltenia.payment.logic.shelf.extended.ProductBasketFragment", false, ProductBasketFragment.class);
    }

    @Override // dagger.internal.Binding
    public void attach(Linker linker) {
        // Keys are fully qualified class names. ProductBasketFragment.class is passed as the
        // requirer so that link errors name the fragment.
        this.mBasketStateController = (Binding<ProductBasketStateController>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketStateController", ProductBasketFragment.class, getClass().getClassLoader());
        this.mProductBasketState = (Binding<ProductBasketState>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ProductBasketState", ProductBasketFragment.class, getClass().getClassLoader());
        this.mVatHelper = (Binding<BasketVatHelper>) linker.requestBinding("de.raltenia.payment.ui.util.BasketVatHelper", ProductBasketFragment.class, getClass().getClassLoader());
        this.mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ProductBasketFragment.class, getClass().getClassLoader());
        this.mRegisterDeviceId = (Binding<RegisterDeviceId>) linker.requestBinding("de.raltenia.payment.logic.data.RegisterDeviceId", ProductBasketFragment.class, getClass().getClassLoader());
    }

    @Override // dagger.internal.Binding, dagger.MembersInjector
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled because the fragment needs nothing for its no-arg
        // constructor.
        injectMembersBindings.add(this.mBasketStateController);
        injectMembersBindings.add(this.mProductBasketState);
        injectMembersBindings.add(this.mVatHelper);
        injectMembersBindings.add(this.mSessionDataController);
        injectMembersBindings.add(this.mRegisterDeviceId);
    }

    @Override // javax.inject.Provider
    public ProductBasketFragment get() {
        // A fragment made here has no arguments bundle, unlike one from newInstance, so
        // onActivityCreated cannot read a currency from it.
        ProductBasketFragment productBasketFragment = new ProductBasketFragment();
        injectMembers(productBasketFragment);
        return productBasketFragment;
    }

    @Override // dagger.MembersInjector
    public void injectMembers(ProductBasketFragment productBasketFragment) {
        // Each value is fetched from its binding at injection time, in the same order attach
        // requested them.
        productBasketFragment.mBasketStateController = this.mBasketStateController.get();
        productBasketFragment.mProductBasketState = this.mProductBasketState.get();
        productBasketFragment.mVatHelper = this.mVatHelper.get();
        productBasketFragment.mSessionDataController = this.mSessionDataController.get();
        productBasketFragment.mRegisterDeviceId = this.mRegisterDeviceId.get();
    }
}
