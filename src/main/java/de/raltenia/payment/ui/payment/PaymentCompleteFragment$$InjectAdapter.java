/*
 * Gives PaymentCompleteFragment its three injected dependencies through Dagger's runtime Binding
 * model. The constructor registers the provider and members keys. attach asks the Linker for
 * bindings of EventTracker, PurchaseController and RatingButtonPresenter, and getDependencies
 * reports those bindings as member-injection dependencies. get and injectMembers then read values
 * from them. attach must run before get or injectMembers, because the three binding fields stay
 * null until then.
 */
package de.raltenia.payment.ui.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for PaymentCompleteFragment.java.
 */
public final class PaymentCompleteFragment$$InjectAdapter extends Binding<PaymentCompleteFragment>
        implements MembersInjector<PaymentCompleteFragment>, Provider<PaymentCompleteFragment> {

    private Binding<EventTracker> mEventTracker;
    private Binding<PurchaseController> mPurchaseController;
    private Binding<RatingButtonPresenter> mRatingButtonPresenter;

    public PaymentCompleteFragment$$InjectAdapter() {
        // The false argument marks this binding as not a singleton, so each get() builds a new
        // fragment.
        super("de.raltenia.payment.ui.payment.PaymentCompleteFragment",
                "members/de.raltenia.payment.ui.payment.PaymentCompleteFragment", false,
                PaymentCompleteFragment.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, and the fragment class is passed to identify
        // who requested the binding.
        mEventTracker = (Binding<EventTracker>) linker.requestBinding(
                "de.raltenia.payment.communication.tracking.EventTracker", PaymentCompleteFragment.class,
                getClass().getClassLoader());
        mPurchaseController = (Binding<PurchaseController>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.PurchaseController", PaymentCompleteFragment.class,
                getClass().getClassLoader());
        mRatingButtonPresenter = (Binding<RatingButtonPresenter>) linker.requestBinding(
                "de.raltenia.payment.ui.rating.RatingButtonPresenter", PaymentCompleteFragment.class,
                getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and none into getBindings, because the fragment
        // receives them as fields rather than as constructor parameters.
        injectMembersBindings.add(mEventTracker);
        injectMembersBindings.add(mPurchaseController);
        injectMembersBindings.add(mRatingButtonPresenter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PaymentCompleteFragment get() {
        PaymentCompleteFragment result = new PaymentCompleteFragment();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(PaymentCompleteFragment object) {
        // The values are assigned directly to the fragment's package-private fields, which is why
        // this adapter sits in the same package.
        object.mEventTracker = mEventTracker.get();
        object.mPurchaseController = mPurchaseController.get();
        object.mRatingButtonPresenter = mRatingButtonPresenter.get();
    }
}
