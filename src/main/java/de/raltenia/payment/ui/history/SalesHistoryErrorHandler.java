/*
 * Turns a sales-history failure into one user-visible message sent to a Callback, or into a
 * logout. handle tracks every error, then branches: a TransactionError is split by its cause into
 * session expiry, database, Retrofit or unexpected, and anything else is unexpected. Database
 * causes go to the DbErrorTrackingDispatcher and Retrofit causes go to a RetrofitErrorDispatcher
 * with a handler built for each call; both send their text back through the same Callback.
 */
package de.raltenia.payment.ui.history;

import android.content.res.Resources;

import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.data.transaction.db.error.DbTransactionError;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.db.DbErrorHandler;
import de.raltenia.payment.ui.db.DbErrorTrackingDispatcher;
import de.talnetec.androidphone.R;

import java.util.Map;

import retrofit.RetrofitError;

public class SalesHistoryErrorHandler {
  private final LogoutController mLogoutController;
  private final EventTracker mEventTracker;
  private final Resources mResources;
  private final DbErrorTrackingDispatcher mDbErrorHandler;

  public SalesHistoryErrorHandler(LogoutController logoutController,
                                  EventTracker eventTracker,
                                  Resources resources,
                                  DbErrorTrackingDispatcher dbErrorDispatcher) {
    mLogoutController = logoutController;
    mEventTracker = eventTracker;
    mResources = resources;
    mDbErrorHandler = dbErrorDispatcher;
  }



  /**
   * error must not be null, because trackError calls toString on it first. The callback is called
   * at most once, and it is not called at all when the cause is NotLoggedIn.
   */
  public void handle(Throwable error, Callback callback) {
    trackError(error);
    if (error instanceof TransactionError) {
      handleTransactionError((TransactionError) error, callback);
    } else {
      handleUnexpectedError(callback);
    }
  }

  /**
   * ImmutableMap.of gives a one-entry map whose value is the error's toString text.
   */
  protected void trackError(Throwable error) {
    Map<String, String> data = ImmutableMap.of("exception", error.toString());
    mEventTracker.trackEvent("SalesHistoryError", data);
  }

  protected void handleUnexpectedError(Callback callback) {
    callback.onError(mResources.getString(R.string.default_unexpected_error_message));
  }

  /**
   * Only the wrapped cause is checked, not the TransactionError itself. A NotLoggedIn cause
   * triggers logoutWithAlert and never reaches the callback, and a null cause falls through to the
   * unexpected-error text.
   */
  protected void handleTransactionError(TransactionError error, Callback callback) {
    Throwable cause = error.getCause();
    if (cause instanceof UserError.NotLoggedIn) {
      handleSessionExpiration();
    }  else if (cause instanceof DbTransactionError) {
      handleDbError((DbTransactionError) cause, callback);
    } else if (cause instanceof RetrofitError) {
      handleRetrofitError((RetrofitError) cause, callback);
    } else {
      handleUnexpectedError(callback);
    }
  }

  public void handleSessionExpiration() {
    mLogoutController.logoutWithAlert();
  }

  /**
   * The anonymous DbErrorHandler just forwards whatever message the dispatcher picks to the
   * callback.
   */
  private void handleDbError(DbTransactionError error, final Callback callback) {
    mDbErrorHandler.dispatchError(error, new DbErrorHandler() {
      @Override
      public void handleError(String message) {
        callback.onError(message);
      }
    });
  }

  /**
   * A new handler is built on each call because it captures this call's callback. Its overrides
   * send the default UI explanation to the callback and report tracking to this class's
   * EventTracker with a null second argument; the two general handlers first run the base
   * behaviour and only then track the communication error.
   */
  protected void handleRetrofitError(RetrofitError error, final Callback callback) {
    RetrofitCommunicationErrorHandler errorHandler =
        new DefaultRetrofitCommunicationErrorHandler(
            mResources,
            mLogoutController,
            mEventTracker) {

          @Override
          protected void handleErrorDefault(UiErrorData uiErrorData, Throwable e) {
            callback.onError(uiErrorData.explanation);
          }

          @Override
          protected void trackError(RetrofitError error) {
            SalesHistoryErrorHandler.this.mEventTracker.trackApiRetrofitError(error, null);
          }
          
          @Override
          public void handleGeneralRetrofitError(RetrofitError exception) {
            super.handleGeneralRetrofitError(exception);
            SalesHistoryErrorHandler.this.mEventTracker.trackApiCommunicationError(exception, null);
          }

          @Override
          public void handleGeneralError(Throwable exception) {
            super.handleGeneralError(exception);
            SalesHistoryErrorHandler.this.mEventTracker.trackApiCommunicationError(exception, null);
          }
        };
    RetrofitErrorDispatcher errorDispatcher = new RetrofitErrorDispatcher();
    errorDispatcher.dispatchRetrofitError(error, errorHandler);
  }

  /**
   * Receives the single explanation string that is to be shown to the user.
   */
  public interface Callback {

    void onError(String explanation);
  }
}
