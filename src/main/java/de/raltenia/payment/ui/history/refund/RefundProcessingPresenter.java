/*
 * Runs a refund once the user has chosen what to refund and entered a PIN. refundAmount,
 * refundOrder and refundFull record the choice in the shared RefundInfoCollector. They then show
 * PIN entry or PIN setup, depending on whether the account already has a PIN. confirmRefund later
 * takes the current held transaction, tracks the attempt, and sends an amount, item or full
 * refund. Results are observed on the main thread and passed through a UiActionHandler, together
 * with start and stop, so a result that arrives while no view is attached is held rather than
 * dropped. Success and failure both clear the collector.
 */
package de.raltenia.payment.ui.history.refund;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionHandler;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;
import de.raltenia.payment.ui.history.TransactionDataHolder;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RefundProcessingPresenter
{
    /**
     * Starts as NONE, so view calls made before start or after stop are harmless.
     */
    private RefundProcessingView mRefundProcessingView = RefundProcessingView.NONE;
    /**
     * Receives each refund result as an action, so delivery can be tied to whether a view is
     * attached.
     */
    private final UiActionHandler<RefundProcessingPresenter> mActionHandler = UiActionHandler.newHandler();

    private final UserInfoInteractor        mUserInfoInteractor;
    private final TransactionRefundInteractor mRefundInteractor;
    private final TransactionDataHolder   mDataHolder;
    private final EventTracker            mEventTracker;
    private final RefundInfoCollector     mRefundInfoCollector;
    private final RefundErrorHandler          mRefundErrorHandler;

    public RefundProcessingPresenter(UserInfoInteractor userInfoInteractor,
                                     TransactionRefundInteractor refundInteractor,
                                     TransactionDataHolder dataHolder,
                                     EventTracker eventTracker,
                                     RefundInfoCollector refundInfoCollector,
                                     RefundErrorHandler errorHandler)
    {
        mUserInfoInteractor = userInfoInteractor;
        mRefundInteractor = refundInteractor;
        mDataHolder = dataHolder;
        mEventTracker = eventTracker;
        mRefundInfoCollector = refundInfoCollector;
        mRefundErrorHandler = errorHandler;
    }

    public void start(final RefundProcessingView refundProcessingView)
    {
        mRefundProcessingView = refundProcessingView;

        // The view is attached before actions are released, so any held result reaches the new
        // view rather than NONE.
        mActionHandler.popAllAndStopBuffering(RefundProcessingPresenter.this);
    }

    public void stop()
    {
        // Buffering starts before the view is detached, so a result arriving in between is held
        // rather than shown on NONE.
        mActionHandler.startBuffering();

        mRefundProcessingView = RefundProcessingView.NONE;
    }

    public void confirmRefund(final String pin)
    {
        // Progress is shown first. In the empty case below, the not-found error replaces it
        // straight away.
        mRefundProcessingView.showRefundProgress();
        // With no held transaction, no request is sent, and the user only sees the not-found
        // message.
        if (mDataHolder.isEmpty())
        {
            mRefundErrorHandler.handleTransactionNotFound(new SalesHistoryErrorHandler.Callback()
            {
                @Override
                public void onError(String errorMessage)
                {
                    mRefundProcessingView.showRefundError(errorMessage);
                }
            });
        }
        else
        {
            // first takes only the current transaction and then completes, so one confirm sends
            // exactly one refund even if the holder emits again later.
            mDataHolder.get()
                       .first()
                       .flatMap(new Func1<TransactionData, Observable<TransactionData>>()
                       {
                           @Override
                           public Observable<TransactionData> call(final TransactionData transactionData)
                           {
                               // This runs inside flatMap, on the io scheduler set by subscribeOn
                               // below, before the refund request is built.
                               mEventTracker.trackTransactionEvent("RefundAttempt", transactionData.id());

                               return buildRefundObservable(transactionData, pin);
                           }
                       })
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new RefundSubscriber());
        }
    }

    public void refundAmount(long amount)
    {
        // The collector is not reset here, but buildRefundObservable gives the amount priority, so
        // any leftover item map is ignored.
        mRefundInfoCollector.setAmount(amount);
        showPinViewOrEditor();
    }

    public void refundOrder(Map<String, Integer> refundItems)
    {
        // Reset clears any earlier amount. Without it, a stale amount would win over these items.
        mRefundInfoCollector.reset();
        mRefundInfoCollector.setRefundItems(refundItems);
        showPinViewOrEditor();
    }

    public void refundFull()
    {
        // After the reset both fields are empty, which buildRefundObservable treats as a full
        // refund.
        mRefundInfoCollector.reset();
        showPinViewOrEditor();
    }

    public void requestPartialAmountRefund()
    {
        mRefundProcessingView.showPartialRefundAmountView();
    }

    private void showPinViewOrEditor()
    {
        // No schedulers are set here, so the callbacks run on whatever thread the interactor's
        // observable emits on. A failed user lookup is treated as an expired session.
        mUserInfoInteractor.getCurrentUser()
                                   .subscribe(new NextObserver<UserInfo>()
                                   {
                                       @Override
                                       public void onError(Throwable e)
                                       {
                                           mRefundErrorHandler.handleSessionExpiration();
                                       }

                                       @Override
                                       public void onNext(UserInfo userInfo)
                                       {
                                           AccountData accountData = userInfo.accountData();
                                           if (accountData.hasPinCode())
                                           {
                                               mRefundProcessingView.showPinView();
                                           }
                                           else
                                           {
                                               mRefundProcessingView.showPinEditorView();
                                           }
                                       }
                                   });
    }

    private Observable<TransactionData> buildRefundObservable(TransactionData transactionData, String pin)
    {
        Optional<Long> amount = mRefundInfoCollector.getAmount();
        Map<String, Integer> refundItems = mRefundInfoCollector.getRefundItems();

        Observable<TransactionData> refundObservable;
        // Priority is amount, then items, then full. Example: amount 500 with items {a=2} refunds
        // 500. No amount with an empty item map refunds the whole transaction.
        if (amount.isPresent())
        {
            refundObservable = mRefundInteractor.refundAmount(transactionData.id(),
                                                              amount.get(),
                                                              pin);
        }
        else if (!refundItems.isEmpty())
        {
            refundObservable = mRefundInteractor.refundOrder(transactionData.id(),
                                                             refundItems,
                                                             pin);
        }
        else
        {
            refundObservable = mRefundInteractor.refund(transactionData, pin);
        }

        return refundObservable;
    }

    private void processRefundSuccess(TransactionData transactionData)
    {
        // Cleared first, so the next refund starts from an empty choice whatever the view does
        // next.
        mRefundInfoCollector.reset();

        mEventTracker.trackTransactionEvent("RefundSuccess", transactionData.id());

        // The refunded transaction replaces the held one, so subscribers of the holder see the new
        // state.
        mDataHolder.update(transactionData);

        mRefundProcessingView.showRefundSuccess(transactionData.isRegisterTransaction());
    }

    private void processRefundError(Throwable error)
    {
        // Cleared on failure too, so a retry must record its choice again through one of the
        // refund entry points.
        mRefundInfoCollector.reset();
        mRefundErrorHandler.handle(error, new SalesHistoryErrorHandler.Callback()
        {
            @Override
            public void onError(String errorMessage)
            {
                mRefundProcessingView.showRefundError(errorMessage);
            }
        });
    }

    private void handleUiAction(final UiAction<RefundProcessingPresenter> action)
    {
        mActionHandler.handle(action, this);
    }

    private class RefundSubscriber extends NextObserver<TransactionData>
    {
        @Override
        public void onError(final Throwable error)
        {
            // Both outcomes go through the action handler rather than calling the presenter
            // directly, so they follow the start and stop buffering.
            handleUiAction(new UiAction<RefundProcessingPresenter>()
            {
                @Override
                public void call(final RefundProcessingPresenter presenter)
                {
                    presenter.processRefundError(error);
                }
            });
        }

        @Override
        public void onNext(final TransactionData transactionData)
        {
            handleUiAction(new UiAction<RefundProcessingPresenter>()
            {
                @Override
                public void call(final RefundProcessingPresenter presenter)
                {
                    presenter.processRefundSuccess(transactionData);
                }
            });
        }
    }
}
