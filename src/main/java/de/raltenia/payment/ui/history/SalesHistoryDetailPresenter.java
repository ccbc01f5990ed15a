/*
 * Loads one transaction's details for a screen and tells the attached view which layout or error
 * to show. requestTransactionUpdate first fetches the current user on an io thread, and that
 * user's onNext then starts the detail fetch for mTransactionId; both results are observed on the
 * Android main thread. Results and errors never touch mView directly: each is wrapped as a
 * UiAction and passed with this presenter to mUiActionHandler. start and stop switch that handler
 * between running and buffering, so the view is only driven between a start call and the next stop
 * call.
 */
package de.raltenia.payment.ui.history;

import android.content.res.Resources;

import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.interactor.TransactionDetailsInteractor;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionHandler;
import de.talnetec.androidphone.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SalesHistoryDetailPresenter {

  private final String mTransactionId;

  private final TransactionDetailsInteractor mDetailsInteractor;
  private final TransactionDataHolder mTransactionDataHolder;
  private final UserInfoInteractor mUserInfoInteractor;

  private final Resources mResources;
  private final EventTracker mEventTracker;

  /**
   * Holds the view given to start; stop replaces it with NONE so that later calls do nothing. It
   * is null until the first start call.
   */
  private SalesHistoryDetailView mView;

  /**
   * Shared by start, stop and the three routing methods at the end of the class, which hand it
   * UiActions that take this presenter as their target.
   */
  private final UiActionHandler<SalesHistoryDetailPresenter> mUiActionHandler = UiActionHandler
      .newHandler();

  public SalesHistoryDetailPresenter(String transactionId, TransactionDetailsInteractor
      interactor, TransactionDataHolder transactionDataHolder, UserInfoInteractor userInfoInteractor,
                                    Resources resources, EventTracker eventTracker) {
    mTransactionId = transactionId;
    mDetailsInteractor = interactor;
    mTransactionDataHolder = transactionDataHolder;
    mUserInfoInteractor = userInfoInteractor;
    mResources = resources;
    mEventTracker = eventTracker;
  }

  public void start(SalesHistoryDetailView view) {
    mView = view;
    // Assigned before the handler is told to pop, so the actions held since stop run against the
    // new view.
    mUiActionHandler.popAllAndStopBuffering(this);
  }

  public void stop() {
    mView = SalesHistoryDetailView.NONE;
    // The view is swapped for NONE first, and the handler then starts buffering, so actions that
    // arrive while stopped can wait for the next start.
    mUiActionHandler.startBuffering();
  }

  /**
   * Only the user is requested here; its subscriber chains into fetchTransaction. A user error
   * therefore means no transaction request is made at all.
   */
  public void requestTransactionUpdate() {
    mUserInfoInteractor.getCurrentUser()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new UserInfoSubscriber());
  }

  /**
   * The UserInfo is captured in the subscriber because showDetails needs it later to pick the
   * layout.
   */
  private void fetchTransaction(UserInfo userInfo, String transactionId) {
    mDetailsInteractor.getDetailsById(transactionId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new TransactionDetailsSubscriber(userInfo));
  }

  private class UserInfoSubscriber extends NextObserver<UserInfo> {

    @Override
    public void onError(Throwable error) {
      showUserErrorSafely(error);
    }

    @Override
    public void onNext(UserInfo userInfo) {
      fetchTransaction(userInfo, mTransactionId);
    }
  }

  /**
   * Tracks the event and stores the data in the holder before the view is told to show it, so the
   * holder is already filled when the view reacts. The basket layout is used only when both the
   * user has the register enabled and the transaction is a register transaction; if either is
   * false, the plain layout is used.
   */
  private void showDetails(UserInfo userInfo, TransactionData transactionData) {
    mEventTracker.trackTransactionEvent("SalesHistoryDetail", transactionData.id());
    mTransactionDataHolder.update(transactionData);

    if (userInfo.isRegisterEnabled() && transactionData.isRegisterTransaction()) {
      mView.showTransactionWithBasketView();
    } else {
      mView.showTransaction();
    }
  }

  private class TransactionDetailsSubscriber extends NextObserver<TransactionData> {

    private final UserInfo mUserInfo;

    public TransactionDetailsSubscriber(UserInfo userInfo) {
      mUserInfo = userInfo;
    }

    @Override
    public void onError(Throwable error) {
      showTransactionErrorSafely(error);
    }

    @Override
    public void onNext(TransactionData transactionDetails) {
      showDetailsSafely(mUserInfo, transactionDetails);
    }
  }

  /**
   * A NotFound error gets its own not-found message; any other transaction error gets the generic
   * unexpected-error text.
   */
  private void showTransactionError(Throwable error) {
    if (error instanceof TransactionError.NotFound) {
      mView.showTransactionNotFound(mResources.getString(R.string.sales_history_not_found));
    } else {
      mView.showError(mResources.getString(R.string.default_unexpected_error_message));
    }
  }

  /**
   * A NotLoggedIn error shows the session-timeout text; any other error shows its own message
   * text.
   */
  private void showUserError(Throwable error) {
    if (error instanceof UserError.NotLoggedIn) {
      mView.showError(mResources.getString(R.string.toast_session_timeout));
    } else {
      mView.showError(error.getMessage());
    }
  }

  /**
   * This and the two methods below capture their arguments in final locals so that a buffered
   * action can still run after the subscriber that created it has finished.
   */
  private void showUserErrorSafely(final Throwable error) {
    mUiActionHandler.handle(new UiAction<SalesHistoryDetailPresenter>() {
      @Override
      public void call(SalesHistoryDetailPresenter presenter) {
        presenter.showUserError(error);
      }
    }, this);
  }

  private void showDetailsSafely(final UserInfo userInfo, final TransactionData transactionData) {
    mUiActionHandler.handle(new UiAction<SalesHistoryDetailPresenter>() {
      @Override
      public void call(SalesHistoryDetailPresenter presenter) {
        presenter.showDetails(userInfo, transactionData);
      }
    }, this);
  }

  private void showTransactionErrorSafely(final Throwable error) {
    mUiActionHandler.handle(new UiAction<SalesHistoryDetailPresenter>() {
      @Override
      public void call(SalesHistoryDetailPresenter presenter) {
        presenter.showTransactionError(error);
      }
    }, this);
  }
}
