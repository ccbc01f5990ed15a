/*
 * Turns refund failures into user-facing messages and tracking events on top of
 * SalesHistoryErrorHandler. handle separates TransactionError from every other throwable. Three
 * refund-specific subtypes get their own string resource and are tracked under "RefundError" with
 * the subtype name and transaction id. Other transaction errors use the superclass message and
 * track the exception's message. All other throwables get the superclass's unexpected-error
 * handling and are tracked with their toString. Messages reach the caller only through
 * Callback.onError.
 */
package de.raltenia.payment.ui.history.refund;

import android.content.res.Resources;

import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.db.DbErrorTrackingDispatcher;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;
import de.talnetec.androidphone.R;

import java.util.Map;

public class RefundErrorHandler extends SalesHistoryErrorHandler
{
    private final Resources mResources;
    private final EventTracker mEventTracker;

    public RefundErrorHandler(LogoutController logoutController, EventTracker eventTracker, Resources res, DbErrorTrackingDispatcher dbErrorTrackingDispatcher)
    {
        super(logoutController, eventTracker, res, dbErrorTrackingDispatcher);
        mResources = res;
        mEventTracker = eventTracker;
    }

    @Override
    public void handle(Throwable throwable, Callback callback)
    {
        if (throwable instanceof TransactionError)
        {
            handleTransactionError((TransactionError) throwable, callback);
        }
        else
        {
            // The message is delivered first and tracking follows; this override of trackError
            // sends a refund-specific event rather than the superclass's.
            handleUnexpectedError(callback);
            trackError(throwable);
        }
    }

    public void handleTransactionNotFound(Callback callback)
    {
        // Used when no transaction is held at all. It reports the message but tracks nothing,
        // since there is no transaction id to attach.
        String notFoundError = mResources.getString(R.string.sales_history_not_found);
        callback.onError(notFoundError);
    }

    @Override
    protected void handleTransactionError(TransactionError throwable, Callback callback)
    {
        String transactionId = throwable.getId();
        // Each known refund subtype maps to a fixed string and a fixed tracking label. Anything
        // else falls through to the superclass mapping.
        if (throwable instanceof TransactionError.RefundPending)
        {
            callback.onError(mResources.getString(R.string.refund_error_pending_refund));
            trackTransactionError(transactionId, "RefundPending");
        }
        else if (throwable instanceof TransactionError.RefundPinInvalid)
        {
            callback.onError(mResources.getString(R.string.refund_error_invalid_pin));
            trackTransactionError(transactionId, "RefundPinInvalid");
        }
        else if (throwable instanceof TransactionError.AlreadyRefunded)
        {
            callback.onError(mResources.getString(R.string.refund_error_already_refunded));
            trackTransactionError(transactionId, "AlreadyRefunded");
        }
        else
        {
            super.handleTransactionError(throwable, callback);
            trackTransactionError(transactionId, throwable.getMessage());
        }
    }

    @Override
    protected void trackError(Throwable throwable)
    {
        // Uses the same event name as transaction errors, but the payload is keyed "exception" and
        // carries no transaction id.
        final String trackingEvent = "RefundError";
        Map<String, String> data = ImmutableMap.of("exception", throwable.toString());
        mEventTracker.trackEvent(trackingEvent, data);
    }

    private void trackTransactionError(String transactionId, String errorMessage)
    {
        final String trackingEvent = "RefundError";
        Map<String, String> data = ImmutableMap.of("message", errorMessage);
        mEventTracker.trackTransactionEvent(trackingEvent, transactionId, data);
    }
}
