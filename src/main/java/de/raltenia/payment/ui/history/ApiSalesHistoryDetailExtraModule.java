/*
 * A Dagger module added on top of the SalesHistoryDetailModule graph for detail screens opened
 * through the API. It keeps per-screen values given at construction (request info, fragment
 * manager, container id, host activity) and uses them in its provider methods, next to what the
 * graph injects. The detail presenter and the web receipt presenter are singletons within the
 * graph this module extends. A new refund view is built on each request.
 */
package de.raltenia.payment.ui.history;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.ui.history.paymentinfo.ApiPaymentControlPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment;
import de.raltenia.payment.ui.history.refund.ApiRefundProcessingView;
import de.raltenia.payment.ui.history.refund.DefaultRefundProcessingView;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.ApiWebReceiptControlPresenter;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;

import javax.inject.Singleton;

@dagger.Module(
        addsTo = SalesHistoryDetailModule.class,
        injects = {
                ApiSalesHistoryDetailActivity.class,
                PaymentInfoFragment.class
        },
        library = true
)
public class ApiSalesHistoryDetailExtraModule {
    // These fields are fixed for the module's lifetime, so every object the module provides sees
    // the same request info and fragment container.
    private final ApiSalesHistoryDetailInfo mInfo;
    private final FragmentManager mFragmentManager;
    private final int mFragmentContainerId;
    private final Activity mHostActivity;

    public ApiSalesHistoryDetailExtraModule(ApiSalesHistoryDetailInfo info, FragmentManager fragmentManager,
                                            int fragmentContainerId, Activity hostActivity) {
        mInfo = info;
        mFragmentManager = fragmentManager;
        mFragmentContainerId = fragmentContainerId;
        mHostActivity = hostActivity;
    }

    @Provides
    @Singleton
    public SalesHistoryDetailPresenter provideSalesHistoryDetailPresenter(ExternalIdTransactionDetailsInteractor detailsInteractor,
                                                                   TransactionDataHolder dataHolder, UserInfoInteractor userInfoInteractor,
                                                                   Resources resources, EventTracker eventTracker) {
        // create() rejects a null externalId, so the presenter always receives a non-null id here.
        String id = mInfo.externalId();
        return new SalesHistoryDetailPresenter(id, detailsInteractor, dataHolder, userInfoInteractor, resources, eventTracker);
    }

    @Provides
    public RefundProcessingView provideRefundProcessingView(RefundProcessingPresenter presenter, TransactionDataHolder dataHolder,
                                                     ApiController apiController, Resources resources) {

        // The default view is always built, because the refund-only variant wraps it and does not
        // replace it.
        DefaultRefundProcessingView view = new DefaultRefundProcessingView(presenter, resources, mFragmentContainerId, mFragmentManager, mHostActivity);
        // Example: when isRefundOnly() is true the caller gets an ApiRefundProcessingView around
        // the default view; when it is false it gets the DefaultRefundProcessingView itself.
        return mInfo.isRefundOnly() ? new ApiRefundProcessingView(view, apiController, dataHolder, mFragmentManager) : view;
    }

    @Provides
    public PaymentControlPresenter providePaymentControlPresenter() {
        return new ApiPaymentControlPresenter(mInfo);
    }

    @Provides
    @Singleton
    public WebReceiptControlPresenter provideWebReceiptControlPresenter(TransactionDataHolder dataHolder) {
        // When no email was supplied, orNull() yields null, and the presenter is constructed with
        // a null email.
        String email = mInfo.email().orNull();
        return new ApiWebReceiptControlPresenter(dataHolder, email);
    }
}
