/*
 * Describes how the objects of the sales history list screen are built in a Dagger 1 graph that
 * extends ControllerModule. A single HistoryTransactionCache, kept by @Singleton, is shared by
 * both presenters. Presenters and error handlers are built fresh for each request, and the
 * QrCodeView given to the constructor goes into every QrCodePresenter.
 */
package de.raltenia.payment.ui.history.list;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.injection.ControllerModule;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.db.DbErrorTrackingDispatcher;
import de.raltenia.payment.ui.db.DbTransactionErrorTrackingDispatcher;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;

import javax.inject.Singleton;

@Module(
        library = true,
        addsTo = ControllerModule.class,
        injects = { SalesHistoryMonthFragment.class, SalesHistoryListActivity.class }
)
public class SalesHistoryListModule {

    // Kept for the module's lifetime, so every QrCodePresenter this module builds receives this
    // same view.
    private final QrCodeView mQrCodeView;

    public SalesHistoryListModule(QrCodeView qrCodeView) {
        mQrCodeView = qrCodeView;
    }

    @Provides
    @Singleton
    public HistoryTransactionCache provideTransactionListHolder(TransactionHistoryInteractor interactor) {
        return new HistoryTransactionCache(interactor);
    }

    @Provides
    public SalesHistoryMonthPresenter provideSalesHistoryMonthPresenter(
            UserInfoInteractor userInfoInteractor,
            HistoryTransactionCache historyTransactionCache,
            SalesHistoryErrorHandler errorHandler) {
        return new SalesHistoryMonthPresenter(userInfoInteractor, historyTransactionCache, errorHandler);
    }

    @Provides
    public SalesHistoryPresenter provideSalesHistoryPresenter(
            HistoryTransactionCache historyTransactionCache,
            UserInfoInteractor userInfoInteractor,
            SalesHistoryErrorHandler errorHandler) {
        return new SalesHistoryPresenter(60, historyTransactionCache, userInfoInteractor, errorHandler);
    }

    @Provides
    public QrCodePresenter provideQrCodePresenter(@ForApplication Context context,
                                           SessionDataController sessionDataController,
                                           DefaultTransactionDetailsInteractor transactionDetailsInteractor,
                                           EventTracker eventTracker) {
        // QR support starts as false, so a presenter built with no current session has QR search
        // off. When a session exists, the merchant's isQRSearchEnabled flag decides. The provider
        // is not singleton, so the flag reflects the session as it is at each request.
        boolean isQrSupported = false;
        Optional<SessionData> sessionData = sessionDataController.getCurrentSessionData();
        if(sessionData.isPresent()) {
            final MerchantData merchantData = sessionData.get().merchantData();
            isQrSupported = merchantData.isQRSearchEnabled();
        }

        return new QrCodePresenter(context, isQrSupported,
                transactionDetailsInteractor, mQrCodeView, eventTracker);
    }

    @Provides
    public SalesHistoryErrorHandler provideSalesHistoryErrorHandler(LogoutController logoutController,
                                                             EventTracker eventTracker,
                                                             Resources resources) {
        // Each handler gets its own DbTransactionErrorTrackingDispatcher, built from the same
        // tracker and resources that the handler itself receives.
        final DbErrorTrackingDispatcher dbErrorDispatcher =
                new DbTransactionErrorTrackingDispatcher(eventTracker, resources);
        return new SalesHistoryErrorHandler(logoutController, eventTracker, resources, dbErrorDispatcher);
    }

}
