package de.raltenia.payment.logic.controller;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.beconnector.command.loyalty.LoyaltyGetCustomerCommand;
import de.raltenia.payment.communication.beconnector.command.loyalty.LoyaltyRedeemCommand;
import de.raltenia.payment.communication.beconnector.command.loyalty.LoyaltyRegisterCustomerCommand;
import de.raltenia.payment.communication.beconnector.command.loyalty.LoyaltyRegisterTransactionCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.payment.loyalty.LoyaltyTrackingData;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.util.List;

/**
 * Runs loyalty backend commands asynchronously and passes results to a single LoyaltyListener
 * through sticky EventBus events. A result that arrives while no listener is registered is kept
 * and delivered on the next registerLoyaltyListener. The bus keeps only the newest sticky event
 * per class, so a second result of the same type replaces an undelivered one.
 */
public class LoyaltyController {

  private final EventBus mEventBus;

  private final Context mContext;

  /**
   * Static, so every instance writes the same value. It holds the id of the last request started
   * by any instance.
   */
  private static int mLatestLoyaltyRequestId;

  private LoyaltyListener mLoyaltyListener;

  private CommandExecutor mCommandExecutor;

  /**
   * Creates controller for Loyalty usage.
   *
   * @param context Context.
   * @param eventBus {@link EventBus} instance.
   * @param commandExecutor {@link CommandExecutor} instance for Loyalty requests.
   */
  public LoyaltyController(final Context context, EventBus eventBus,
      CommandExecutor commandExecutor) {
    mContext = context;
    mEventBus = eventBus;
    mCommandExecutor = commandExecutor;
  }

  /**
   * Accept the Terms and Conditions.
   */
  public void acceptTermsAndConditions() {
    if (mLoyaltyListener != null) {
      mLoyaltyListener.onTermsAccepted();
    }
  }

  /**
   * Performs add stamp operation.
   *
   * @param stampPosition Position to stamp on the stamp card.
   * @param loyaltyData Latest {@link LoyaltyData} that must contain a current stamp card.
   * @param transactionStub Transaction stub.
   */
  public void addStamp(final int stampPosition, LoyaltyData loyaltyData,
      String transactionStub, final LoyaltyTrackingData trackingData) {
    // loyaltyData must carry a current stamp card; a null one throws here before any request is
    // sent.
    final String stampCardId = loyaltyData.getCurrentStampcard().getStampcardId();
    CommandResultListener<LoyaltyData> listener = new CommandResultListener<LoyaltyData>() {

      @Override
      public void onCommandFail(Result<LoyaltyData> result, Command<?> command) {
        Tracker.trackLoyaltyAddStampError(stampPosition, trackingData, mContext, result);
        Optional<String> errorMessage =
            LoyaltyData.LoyaltyDataResultStatus.createMessageFromCode(result, mContext);
        // Sticky, so a listener registered later still receives the error.
        mEventBus.postSticky(new LoyaltyAddStampErrorEvent(errorMessage.orNull()));
      }

      @Override
      public void onCommandSuccess(Result<LoyaltyData> result, Command<?> command) {
        // A successful result is expected to carry data; Guava's Optional.get() throws
        // IllegalStateException when it is absent.
        mEventBus.postSticky(new StampAddedEvent(result.getData().get()));
      }
    };

    LoyaltyRegisterTransactionCommand registerCommand =
        new LoyaltyRegisterTransactionCommand(transactionStub, stampCardId, stampPosition);
    mLatestLoyaltyRequestId = mCommandExecutor.executeAsync(registerCommand, listener);
  }

  /**
   * Get customer for the email address.
   *
   * @param email Email address.
   */
  public void getLoyaltyCustomer(final String email, final LoyaltyTrackingData trackingData) {
    CommandResultListener<LoyaltyData> listener = new CommandResultListener<LoyaltyData>() {

      @Override
      public void onCommandFail(Result<LoyaltyData> result, Command<?> command) {
        Tracker.trackLoyaltyGetCustomerError(email, trackingData, mContext, result);
        Optional<String> errorMessage =
            LoyaltyData.LoyaltyDataResultStatus.createMessageFromCode(result, mContext);
        // getLoyaltyCustomer and registerCustomer post the same error and customer events, so the
        // listener cannot tell which request produced them.
        mEventBus.postSticky(new LoyaltyErrorEvent(errorMessage.orNull()));
      }

      @Override
      public void onCommandSuccess(Result<LoyaltyData> result, Command<?> command) {
        mEventBus.postSticky(new LoyaltyCustomerEvent(result.getData().get()));
      }
    };

    LoyaltyGetCustomerCommand command = new LoyaltyGetCustomerCommand(email);
    mLatestLoyaltyRequestId = mCommandExecutor.executeAsync(command, listener);
  }

  /**
   * The onEventMainThread name makes the bus deliver on the UI thread, so all listener callbacks
   * below run there.
   */
  public void onEventMainThread(CardsRedeemedErrorEvent loyaltyEvent) {
    if (mLoyaltyListener != null) {
      AlertEvent redeemErrorEvent =
          new AlertEvent(mContext.getString(R.string.loyalty_error), loyaltyEvent.getMessage()
              .orNull());
      mLoyaltyListener.onRedeemError(redeemErrorEvent);
    }
    // The event is removed even with a null listener, so it is lost rather than replayed later.
    mEventBus.removeStickyEvent(loyaltyEvent);
  }

  public void onEventMainThread(CardsRedeemedEvent event) {
    if (mLoyaltyListener != null) {
      mLoyaltyListener.onRedeemCompleted(event.mLoyaltyData, event.mNumberOfRedeemedCards);
    }
    mEventBus.removeStickyEvent(event);
  }

  public void onEventMainThread(LoyaltyAddStampErrorEvent loyaltyEvent) {
    if (mLoyaltyListener != null) {
      AlertEvent errorAlertEvent =
          new AlertEvent(mContext.getString(R.string.loyalty_error), loyaltyEvent.getMessage()
              .orNull());
      mLoyaltyListener.onAddStampError(errorAlertEvent);
    }
    mEventBus.removeStickyEvent(loyaltyEvent);
  }

  public void onEventMainThread(LoyaltyCustomerEvent event) {
    if (mLoyaltyListener != null) {
      mLoyaltyListener.onGetCustomerCompleted(event.mLoyaltyData);
    }
    mEventBus.removeStickyEvent(event);
  }

  public void onEventMainThread(LoyaltyErrorEvent loyaltyEvent) {
    if (mLoyaltyListener != null) {
      AlertEvent errorAlertEvent =
          new AlertEvent(mContext.getString(R.string.loyalty_error), loyaltyEvent.getMessage()
              .orNull());
      mLoyaltyListener.onError(errorAlertEvent);
    }
    mEventBus.removeStickyEvent(loyaltyEvent);
  }

  public void onEventMainThread(StampAddedEvent event) {
    if (mLoyaltyListener != null) {
      mLoyaltyListener.onStampAddCompleted(event.mLoyaltyData);
    }
    mEventBus.removeStickyEvent(event);
  }

  /**
   * Redeem cards for the identified profile.
   *
   * @param userProfileId Profile id of the customer to redeem the cards.
   * @param cardsToRedeem A list of card ids to redeem.
   */
  public void redeemCards(String userProfileId, final List<String> cardsToRedeem,
      final LoyaltyTrackingData trackingData) {
    CommandResultListener<LoyaltyData> listener = new CommandResultListener<LoyaltyData>() {

      @Override
      public void onCommandFail(Result<LoyaltyData> result, Command<?> command) {
        // Counts the cards requested, not those actually redeemed; cardsToRedeem must be non-null.
        Tracker.trackLoyaltyRedeemCardsError(cardsToRedeem.size(), trackingData, mContext, result);
        Optional<String> errorMessage =
            LoyaltyData.LoyaltyDataResultStatus.createMessageFromCode(result, mContext);
        mEventBus.postSticky(new CardsRedeemedErrorEvent(errorMessage.orNull()));
      }

      @Override
      public void onCommandSuccess(Result<LoyaltyData> result, Command<?> command) {
        // onRedeemCompleted receives the requested count, for example 3 if three card ids were
        // passed.
        mEventBus.postSticky(new CardsRedeemedEvent(result.getData().get(), cardsToRedeem.size()));
      }
    };

    LoyaltyRedeemCommand redeemCommand = new LoyaltyRedeemCommand(userProfileId, cardsToRedeem);
    mLatestLoyaltyRequestId = mCommandExecutor.executeAsync(redeemCommand, listener);
  }

  /**
   * Registers a Customer on Loyalty server.
   *
   * @param email Email address of the Customer.
   * @param token Token of the Customer.
   */
  public void registerCustomer(final String email, final String token,
      final LoyaltyTrackingData trackingData) {
    CommandResultListener<LoyaltyData> listener = new CommandResultListener<LoyaltyData>() {

      @Override
      public void onCommandFail(Result<LoyaltyData> result, Command<?> command) {
        Tracker.trackLoyaltyRegisterCustomerError(email, token, trackingData, mContext, result);
        Optional<String> errorMessage =
            LoyaltyData.LoyaltyDataResultStatus.createMessageFromCode(result, mContext);
        mEventBus.postSticky(new LoyaltyErrorEvent(errorMessage.orNull()));
      }

      @Override
      public void onCommandSuccess(Result<LoyaltyData> result, Command<?> command) {
        mEventBus.postSticky(new LoyaltyCustomerEvent(result.getData().get()));
      }
    };

    LoyaltyRegisterCustomerCommand registerCommand =
        new LoyaltyRegisterCustomerCommand(email, token);
    mLatestLoyaltyRequestId = mCommandExecutor.executeAsync(registerCommand, listener);
  }

  /**
   * Registers a Customer on Loyalty server and adds a stamp afterwards.
   *
   * @param email Email address of Customer.
   * @param stampPosition Position to stamp on the stamp card.
   */
  public void registerCustomerAndAddStamp(final String email,
      final int stampPosition, final String transactionStub, final LoyaltyTrackingData trackingData) {
    CommandResultListener<LoyaltyData> listener = new CommandResultListener<LoyaltyData>() {

      @Override
      public void onCommandFail(Result<LoyaltyData> result, Command<?> command) {
        // This flow registers without a token, so null is tracked as the token.
        Tracker.trackLoyaltyRegisterCustomerError(email, null, trackingData, mContext, result);
        Optional<String> errorMessage =
            LoyaltyData.LoyaltyDataResultStatus.createMessageFromCode(result, mContext);
        // A failed registration posts the add-stamp error, so the listener sees one error path for
        // the combined operation.
        mEventBus.postSticky(new LoyaltyAddStampErrorEvent(errorMessage.orNull()));
      }

      @Override
      public void onCommandSuccess(Result<LoyaltyData> result, Command<?> command) {
        // Success without data is handled as a failure, tracked as a register-customer error.
        if (result.getData().isPresent()) {
          LoyaltyData loyaltyData = result.getData().get();
          // The second request overwrites the latest request id. The returned data must already
          // hold a current stamp card, or addStamp throws.
          addStamp(stampPosition, loyaltyData, transactionStub, trackingData);
        } else {
          onCommandFail(result, command);
        }
      }
    };

    LoyaltyRegisterCustomerCommand registerCommand = new LoyaltyRegisterCustomerCommand(email, null);
    mLatestLoyaltyRequestId = mCommandExecutor.executeAsync(registerCommand, listener);
  }

  /**
   * Register {@link LoyaltyListener}.
   *
   * @param loyaltyListener {@link LoyaltyListener} to be registered.
   */
  public void registerLoyaltyListener(LoyaltyListener loyaltyListener) {
    mLoyaltyListener = loyaltyListener;
    // The listener is set first because registerSticky delivers pending sticky events during this
    // call, and those handlers read it.
    mEventBus.registerSticky(this);
  }

  /**
   * Unregister {@link LoyaltyListener}.
   */
  public void unregisterLoyaltyListener() {
    // Results arriving after this stay as sticky events until the next registration.
    mEventBus.unregister(this);
    mLoyaltyListener = null;
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners about new
   * {@link LoyaltyData} object.
   */
  private static class LoyaltyCustomerEvent {
    private final LoyaltyData mLoyaltyData;

    LoyaltyCustomerEvent(LoyaltyData loyaltyData) {
      mLoyaltyData = loyaltyData;
    }
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners about error during
   * loyalty request.
   */
  private static class LoyaltyErrorEvent {
    /**
     * The message may be null; getMessage() wraps it, and the handlers pass it on through
     * orNull().
     */
    private final String mMessage;

    public LoyaltyErrorEvent(String message) {
      mMessage = message;
    }

    public Optional<String> getMessage() {
      return Optional.fromNullable(mMessage);
    }
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners about error during
   * loyalty stamp request.
   */
  private static class LoyaltyAddStampErrorEvent {
    private final String mMessage;

    public LoyaltyAddStampErrorEvent(String message) {
      mMessage = message;
    }

    public Optional<String> getMessage() {
      return Optional.fromNullable(mMessage);
    }
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners about error during
   * loyalty redeem request.
   */
  private static class CardsRedeemedErrorEvent {
    private final String mMessage;

    public CardsRedeemedErrorEvent(String message) {
      mMessage = message;
    }

    public Optional<String> getMessage() {
      return Optional.fromNullable(mMessage);
    }
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners that the stamp
   * was successfully posted to the Loyalty API
   */
  private static class StampAddedEvent {
    private final LoyaltyData mLoyaltyData;

    public StampAddedEvent(LoyaltyData loyaltyData) {
      mLoyaltyData = loyaltyData;
    }
  }

  /**
   * Sticky event used to notify {@link LoyaltyController} listeners about successfully
   * redeemed cards.
   */
  private static class CardsRedeemedEvent {
    private final LoyaltyData mLoyaltyData;
    private final int mNumberOfRedeemedCards;

    CardsRedeemedEvent(LoyaltyData loyaltyData, int numberOfRedeemedCards) {
      mLoyaltyData = loyaltyData;
      mNumberOfRedeemedCards = numberOfRedeemedCards;
    }
  }
}
