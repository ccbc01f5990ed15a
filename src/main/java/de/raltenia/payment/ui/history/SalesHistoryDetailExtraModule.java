/*
 * Supplies the per-transaction UI objects for the detail screen to a graph that already contains
 * SalesHistoryDetailModule. The transaction id, container id, fragment manager and host activity
 * are captured at construction and passed into the objects it builds. The detail presenter and web
 * receipt presenter are singletons, so the activity and its fragments share one instance of each.
 * The refund view and payment control presenter are built anew on every injection, and the
 * latter's flag depends on the session state at that moment.
 */
package de.raltenia.payment.ui.history;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Optional;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.history.paymentinfo.DefaultPaymentControlPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment;
import de.raltenia.payment.ui.history.refund.DefaultRefundProcessingView;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.DefaultWebReceiptControlPresenter;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;

import javax.inject.Singleton;

/**
 * Module holding the sales history detail view instances.
 */
@Module(
        library = true,
        addsTo = SalesHistoryDetailModule.class,
        injects = {
                SalesHistoryDetailActivity.class,
                PaymentInfoFragment.class
        })
public class SalesHistoryDetailExtraModule {

    // Taken from the activity's intent extra; it is null if the extra was absent.
    private final String mTransactionId;

    private final int mFragmentContainerId;

    private final FragmentManager mFragmentManager;

    private final Activity mHostActivity;

    public SalesHistoryDetailExtraModule(String transactionId, int fragmentContainerId,
                                         FragmentManager fragmentManager, Activity activity) {
        mTransactionId = transactionId;
        mFragmentContainerId = fragmentContainerId;
        mFragmentManager = fragmentManager;
        mHostActivity = activity;
    }

    @Provides
    @Singleton
    public SalesHistoryDetailPresenter provideSalesHistoryDetailPresenter(
            DefaultTransactionDetailsInteractor detailsInteractor, TransactionDataHolder dataHolder,
            UserInfoInteractor userInfoInteractor, Resources resources, EventTracker eventTracker) {
        // The module's transaction id is passed first, ahead of the injected collaborators, so the
        // presenter works on the transaction this graph was built for.
        return new SalesHistoryDetailPresenter(mTransactionId, detailsInteractor, dataHolder,
                userInfoInteractor, resources, eventTracker);
    }

    @Provides
    public RefundProcessingView provideRefundProcessingView(RefundProcessingPresenter presenter,
                                                            Resources resources) {
        // The view receives the injected presenter together with the container id, fragment
        // manager and host activity captured by this module.
        return new DefaultRefundProcessingView(presenter, resources, mFragmentContainerId,
                mFragmentManager, mHostActivity);
    }

    @Provides
    public PaymentControlPresenter providePaymentControlPresenter(SessionDataController sessionDataController) {
        // A Guava Optional, absent when there is no current session.
        Optional<SessionData> sessionData = sessionDataController.getCurrentSessionData();
        PaymentControlPresenter paymentControlPresenter;
        if (sessionData.isPresent()) {
            // The constructor flag comes from the merchant data of the current session.
            paymentControlPresenter
                    = new DefaultPaymentControlPresenter(sessionData.get().merchantData().isDHLAccountEnabled());
        } else {
            // Without a session the flag defaults to false.
            paymentControlPresenter = new DefaultPaymentControlPresenter(false);
        }

        return paymentControlPresenter;
    }

    @Provides
    @Singleton
    public WebReceiptControlPresenter provideWebReceiptControlPresenter() {
        // Because this is a singleton, one presenter holds the transaction id for the whole
        // activity graph.
        return new DefaultWebReceiptControlPresenter(mTransactionId);
    }

}
