/*
 * Ends the user session in two steps: it tells listeners through the EventBus, then wipes the
 * session state held by the injected controllers. logout posts LogoutEvent and silentLogout posts
 * AppFinishEvent, and both then call clearSessionData. logoutWithAlert only posts a
 * LogoutAlertEvent, and its positive action later posts LogoutEvent; it does not clear any data
 * itself. The @Inject fields are filled only inside clearSessionData, so they are null until the
 * first clear.
 */
package de.raltenia.payment.logic.controller;

import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;

import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.data.transaction.db.DbTransactionController;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.event.logout.AppFinishEvent;
import de.raltenia.payment.event.logout.LogoutAlertEvent;
import de.raltenia.payment.event.logout.LogoutEvent;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LogoutController {

  @Inject
  TransactionEngineController mTransactionEngineController;

  @Inject
  ApiController mApiController;

  @Inject
  PaymentController mPaymentController;

  @Inject
  SessionDataController mSessionDataController;

  @Inject
  TerminalDataController mTerminalDataController;

  @Inject
  TokenBox mTokenBox;

  @Inject
  DbTransactionController mDbTransactionController;
  @Inject
  TransactionHistoryInteractor mTransactionInteractor;

  private Resources mResources;
  private EventBus mEventBus;
  private InjectCapable mInjector;

  public LogoutController(Resources resources, EventBus eventBus, InjectCapable injector) {
    mResources = resources;
    mEventBus = eventBus;
    mInjector = injector;
  }

  public void logout() {
    mEventBus.post(new LogoutEvent());
    clearSessionData();
  }

  public void logoutWithAlert() {
    logoutWithAlert(mResources, mEventBus, R.string.toast_session_timeout);
  }

  public void logoutWithAlert(int msgId) {
    logoutWithAlert(mResources, mEventBus, msgId);
  }

  public void silentLogout() {
    // Close every running Activity and Transaction. However don't send any Alert.
    mEventBus.post(new AppFinishEvent());
    clearSessionData();
  }

  /**
   * Static, so code without a controller instance can raise the same alert using its own Resources
   * and bus; the title is always the menu_logout string.
   */
  public static void logoutWithAlert(Resources resources, final EventBus localEventBus, int msgId) {
    String title = resources.getString(R.string.menu_logout);
    String message = resources.getString(msgId);
    LogoutAlertEvent logoutAlertEvent = new LogoutAlertEvent(title, message, new AlertEvent.AlertListener() {

      @Override
      public void onPositiveAction() {
        localEventBus.post(new LogoutEvent());
      }
    });
    localEventBus.post(logoutAlertEvent);
  }

  private void clearSessionData() {
    // Fills the @Inject fields before they are used below. Nothing in this class sets them
    // otherwise, so skipping this call would leave them null.
    mInjector.inject(this);

    mTokenBox.clearSessionToken();
    mTerminalDataController.clearAllTerminalData();
    mTransactionEngineController.release();
    mApiController.resetState();
    mPaymentController.release();
    mSessionDataController.clearCurrentSessionData();

    wipePersistedTransactions();
    Crashlytics.setUserIdentifier(null);
  }

  /**
   * Wipes the persisted transactions from the local database
   */
  private void wipePersistedTransactions() {
    // A failed clear is turned into an empty completion, so the error does not reach the
    // subscriber. The work runs on the IO scheduler, and the subscription has no callbacks, so
    // logout neither waits for the wipe nor learns whether it succeeded.
    mTransactionInteractor.clear()
        .onErrorResumeNext(Observable.empty())
        .subscribeOn(Schedulers.io())
        .subscribe();
  }
}
