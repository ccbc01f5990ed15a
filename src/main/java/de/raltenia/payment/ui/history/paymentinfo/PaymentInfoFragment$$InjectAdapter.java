/*
 * Supplies PaymentInfoFragment to Dagger, either by building a new instance or by filling the
 * seven injected fields of an existing one. attach must run first: it asks the Linker for one
 * binding per field, keyed by the type's fully qualified name. getDependencies then reports those
 * bindings so the graph can link them. Afterwards get or injectMembers pulls a value from each
 * binding and assigns it straight to the fragment's package-visible fields, which only works
 * because this class sits in the same package.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.history.refund.RefundControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;
import de.raltenia.payment.ui.print.PrinterPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injector.
 */
public final class PaymentInfoFragment$$InjectAdapter extends Binding<PaymentInfoFragment> implements MembersInjector<PaymentInfoFragment>, Provider<PaymentInfoFragment> {
    /**
     * Each binding field stays null until attach runs, so calling injectMembers earlier throws a
     * NullPointerException.
     */
    private Binding<Picasso> mPicasso;
    private Binding<PrinterPresenter> mSalesHistoryPrinterPresenter;
    private Binding<PaymentInfoPresenter> mPaymentInfoPresenter;
    private Binding<RefundControlPresenter> mRefundControlPresenter;
    private Binding<RefundProcessingPresenter> mRefundProcessingPresenter;
    private Binding<WebReceiptControlPresenter> mWebReceiptControlPresenter;
    private Binding<PaymentControlPresenter> mPaymentControlPresenter;

    public PaymentInfoFragment$$InjectAdapter() {
        // The first key is for providing the type and the second, prefixed with "members/", is for
        // injecting its members; false marks the binding as not a singleton, so each get call
        // builds a new fragment.
        super("de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment", "members/de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment", false, PaymentInfoFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are bare class names with no qualifier, so each resolves to an unqualified binding;
        // the fragment class is passed as the requester, and this class's loader is used to
        // resolve the type.
        mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", PaymentInfoFragment.class, getClass().getClassLoader());
        mSalesHistoryPrinterPresenter = (Binding<PrinterPresenter>) linker.requestBinding("de.raltenia.payment.ui.print.PrinterPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
        mPaymentInfoPresenter = (Binding<PaymentInfoPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.paymentinfo.PaymentInfoPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
        mRefundControlPresenter = (Binding<RefundControlPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundControlPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
        mRefundProcessingPresenter = (Binding<RefundProcessingPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
        mWebReceiptControlPresenter = (Binding<WebReceiptControlPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
        mPaymentControlPresenter = (Binding<PaymentControlPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter", PaymentInfoFragment.class, getClass().getClassLoader());
    }

    /**
     * Adds all member dependencies to the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings go into the members set and none into getBindings, because the
        // fragment is built with a no-argument constructor and needs nothing at construction time.
        injectMembersBindings.add(mPicasso);
        injectMembersBindings.add(mSalesHistoryPrinterPresenter);
        injectMembersBindings.add(mPaymentInfoPresenter);
        injectMembersBindings.add(mRefundControlPresenter);
        injectMembersBindings.add(mRefundProcessingPresenter);
        injectMembersBindings.add(mWebReceiptControlPresenter);
        injectMembersBindings.add(mPaymentControlPresenter);
    }

    @Override
    public PaymentInfoFragment get() {
        // The fragment is constructed first and only then filled, so its constructor cannot rely
        // on any injected field.
        PaymentInfoFragment result = new PaymentInfoFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentInfoFragment object) {
        // Each get delegates to the bound provider, so that binding's scope decides whether the
        // fragment receives a shared or a fresh instance.
        object.mPicasso = mPicasso.get();
        object.mSalesHistoryPrinterPresenter = mSalesHistoryPrinterPresenter.get();
        object.mPaymentInfoPresenter = mPaymentInfoPresenter.get();
        object.mRefundControlPresenter = mRefundControlPresenter.get();
        object.mRefundProcessingPresenter = mRefundProcessingPresenter.get();
        object.mWebReceiptControlPresenter = mWebReceiptControlPresenter.get();
        object.mPaymentControlPresenter = mPaymentControlPresenter.get();
    }

}
