/*
 * Creates and injects RefundAmountFragment for a Dagger 1 object graph. attach resolves the
 * bindings for the two presenters through the linker. getDependencies reports those bindings as
 * members-injection dependencies. injectMembers copies their current values into the fragment's
 * package-private fields, and get builds a fragment and injects it. attach must run before get or
 * injectMembers, because both binding fields are null until then.
 */
package de.raltenia.payment.ui.history.refund;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RefundAmountFragment$$InjectAdapter
        extends Binding<RefundAmountFragment>
        implements Provider<RefundAmountFragment>, MembersInjector<RefundAmountFragment>
{
    private Binding<RefundProcessingPresenter> mRefundProcessingPresenter;
    private Binding<PartialRefundPresenter> mPartialRefundPresenter;

    public RefundAmountFragment$$InjectAdapter()
    {
        // The first key is used for provisioning and the second for members injection. False marks
        // the binding as not a singleton, so each get call builds a new fragment.
        super("de.raltenia.payment.ui.history.refund.RefundAmountFragment",
              "members/de.raltenia.payment.ui.history.refund.RefundAmountFragment",
              false,
              RefundAmountFragment.class);
    }

    /**
     * Used internally by ObjectGraphs
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Each binding is looked up by its class-name key. The fragment class is passed as the
        // requester, and the lookup uses this adapter's class loader.
        mRefundProcessingPresenter = (Binding<RefundProcessingPresenter>) linker.requestBinding(
                "de.raltenia.payment.ui.history.refund.RefundProcessingPresenter",
                RefundAmountFragment.class,
                getClass().getClassLoader());

        mPartialRefundPresenter = (Binding<PartialRefundPresenter>) linker.requestBinding(
                "de.raltenia.payment.ui.history.refund.PartialRefundPresenter",
                RefundAmountFragment.class,
                getClass().getClassLoader());
    }

    /**
     * Used internally by ObjectGraphs
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Both presenters are field injections rather than constructor arguments, so they go only
        // into the members set.
        injectMembersBindings.add(mRefundProcessingPresenter);
        injectMembersBindings.add(mPartialRefundPresenter);
    }

    @Override
    public RefundAmountFragment get()
    {
        RefundAmountFragment result = new RefundAmountFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RefundAmountFragment object)
    {
        // Each call asks the bindings again, so every injected fragment gets whatever instance the
        // graph provides at that moment.
        object.mRefundProcessingPresenter = mRefundProcessingPresenter.get();
        object.mPartialRefundPresenter = mPartialRefundPresenter.get();
    }
}
