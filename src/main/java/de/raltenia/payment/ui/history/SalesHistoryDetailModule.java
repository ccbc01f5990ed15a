/*
 * Declares the presenters and helpers for the sales history detail screens, OrderFragment and
 * RefundAmountFragment, on top of the bindings from ControllerModule. One TransactionDataHolder
 * per graph holding this module is passed to the printer, payment info, order, refund processing,
 * refund control and partial refund presenters, so they all work on the same holder. Providers
 * marked @Singleton build their object once per graph. The two error handler providers and the
 * refund control and partial refund providers build a new object on each request.
 */
package de.raltenia.payment.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.injection.ControllerModule;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.db.DbErrorTrackingDispatcher;
import de.raltenia.payment.ui.db.DbTransactionErrorTrackingDispatcher;
import de.raltenia.payment.ui.history.order.OrderFragment;
import de.raltenia.payment.ui.history.order.OrderRefundPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoPresenter;
import de.raltenia.payment.ui.history.print.SalesHistoryPrinterPresenter;
import de.raltenia.payment.ui.history.refund.PartialRefundPresenter;
import de.raltenia.payment.ui.history.refund.RefundAmountFragment;
import de.raltenia.payment.ui.history.refund.RefundControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundErrorHandler;
import de.raltenia.payment.ui.history.refund.RefundInfoCollector;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.print.PrinterErrorMapper;
import de.raltenia.payment.ui.print.PrinterPresenter;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import javax.inject.Singleton;

/**
 * library = true keeps bindings that no listed injects target uses from being reported as errors.
 */
@Module(
        injects = {
                OrderFragment.class,
                RefundAmountFragment.class
        },
        addsTo = ControllerModule.class,
        library = true
)
public class SalesHistoryDetailModule {
    private final String mTransactionId;
    private final FragmentManager mFragmentManager;
    private final Activity mHostActivity;

    public SalesHistoryDetailModule(String transactionId, FragmentManager fragmentManager, Activity hostActivity) {
        this.mTransactionId = transactionId;
        this.mFragmentManager = fragmentManager;
        this.mHostActivity = hostActivity;
    }

    @Provides
    @Singleton
    public TransactionDataHolder providesTransactionDataHolder() {
        // Created with no arguments; every presenter that takes a TransactionDataHolder receives
        // this one instance.
        return new DefaultTransactionDataHolder();
    }

    @Provides
    @Singleton
    public PrinterPresenter providePrinterPresenter(
            PrinterInteractor printerInteractor,
            Resources resources,
            TransactionDataHolder dataHolder
    ) {
        // The error mapper is built here from Resources rather than injected; since the presenter
        // is a singleton, one mapper exists per graph.
        PrinterErrorMapper errorMapper = new PrinterErrorMapper(resources);
        return new SalesHistoryPrinterPresenter(printerInteractor, dataHolder, errorMapper);
    }

    @Provides
    @Singleton
    public PaymentInfoPresenter providePaymentInfoPresenter(
            TransactionDataHolder dataHolder,
            UserInfoInteractor userInfoInteractor,
            TransactionVatHelper vatInteractor,
            Resources resources,
            SalesHistoryErrorHandler errorHandler
    ) {
        return new PaymentInfoPresenter(dataHolder, userInfoInteractor, vatInteractor,
                resources, errorHandler);
    }

    @Provides
    @Singleton
    public OrderRefundPresenter provideBasketPresenter(
            TransactionDataHolder dataHolder,
            UserInfoInteractor userInfoInteractor,
            Resources resources
    ) {
        return new OrderRefundPresenter(dataHolder, userInfoInteractor, resources);
    }

    @Provides
    @Singleton
    public Picasso providePicasso(@ForApplication Context context) {
        // Picasso.with returns a shared instance for the application, so the singleton scope here
        // only caches that lookup.
        return Picasso.with(context);
    }

    @Provides
    public SalesHistoryErrorHandler provideSalesHistoryErrorHandler(
            LogoutController logoutController, EventTracker eventTracker, Resources resources) {

        // Each handler gets its own DbTransactionErrorTrackingDispatcher built from the same
        // tracker and resources; provideRefundErrorHandler below repeats this construction.
        DbErrorTrackingDispatcher dbErrorDispatcher =
                new DbTransactionErrorTrackingDispatcher(eventTracker, resources);

        return new SalesHistoryErrorHandler(logoutController, eventTracker,
                resources, dbErrorDispatcher);
    }

    @Provides
    public RefundErrorHandler provideRefundErrorHandler(
            Resources resources, LogoutController logoutController, EventTracker eventTracker) {

        DbErrorTrackingDispatcher dbErrorDispatcher =
                new DbTransactionErrorTrackingDispatcher(eventTracker, resources);

        // The module method takes resources first, but the handler constructor takes
        // logoutController first, with resources third.
        return new RefundErrorHandler(logoutController, eventTracker,
                resources, dbErrorDispatcher);
    }

    @Provides
    @Singleton
    public RefundProcessingPresenter provideRefundProcessingPresenter(
            UserInfoInteractor userInfoInteractor,
            TransactionRefundInteractor refundInteractor,
            TransactionDataHolder dataHolder,
            EventTracker eventTracker,
            RefundErrorHandler refundErrorHandler
    ) {
        // A new RefundInfoCollector is created here rather than injected, so no other binding in
        // this module receives it.
        RefundInfoCollector refundInfoCollector = new RefundInfoCollector();

        return new RefundProcessingPresenter(userInfoInteractor,
                refundInteractor, dataHolder, eventTracker, refundInfoCollector, refundErrorHandler);
    }

    // Unscoped, so each injection gets a new RefundControlPresenter, though all of them share the
    // singleton holder.
    @Provides
    public RefundControlPresenter provideRefundDetailsPresenter(
            UserInfoInteractor userInfoInteractor,
            TransactionDataHolder dataHolder
    ) {
        return new RefundControlPresenter(userInfoInteractor, dataHolder);
    }

    // Also unscoped: each request gets a new PartialRefundPresenter over the shared holder.
    @Provides
    public PartialRefundPresenter providePartialRefundPresenter(
            TransactionDataHolder dataHolder) {
        return new PartialRefundPresenter(dataHolder);
    }
}
