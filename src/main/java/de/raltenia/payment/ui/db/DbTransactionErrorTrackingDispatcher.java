package de.raltenia.payment.ui.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteException;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

/**
 * Dispatcher for analytics events that are thrown as Errors from transaction Database contexts.
 */
public class DbTransactionErrorTrackingDispatcher extends DbErrorTrackingDispatcher {

    private final Resources mResources;

    @Inject
    public DbTransactionErrorTrackingDispatcher(EventTracker eventTracker, Resources resources) {
        super(eventTracker);
        mResources = resources;
    }

    /**
     * Tracking runs before the handler is called, so the event is recorded even if the handler
     * throws.
     */
    public void dispatchError(Throwable e, DbErrorHandler errorHandler) {
        // firstly send error to analytics
        trackError(e);
        // now act upon it
        Throwable causalChain  = e.getCause();
        // Only the direct cause is checked. An SQLiteException passed in as e itself, or nested
        // deeper than one level, gets the unknown-error text.
        if (causalChain instanceof SQLiteException) {
            errorHandler.handleError(mResources.getString(R.string.error_transaction_db_sync));
        } else {
            errorHandler.handleError(mResources.getString(R.string.unknown_error));
        }
    }
}
