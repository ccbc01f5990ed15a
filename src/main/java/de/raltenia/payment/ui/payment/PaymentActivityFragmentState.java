/*
 * Turns UI requests from the payment flow into fragment changes in the activity's container, and
 * decides how back presses, card reader connects and disconnects, and pause or resume behave,
 * based on the fragment currently shown. presentUIForRequest dispatches on the request type to
 * start helpers, which mostly go through the activity's startFragment; a few build transactions
 * here under the tags "payment_product_fragment" and "card_reader_tag". A headless
 * PaymentDataHolderFragment holds the PaymentRequest stored when an amount is already known, and
 * cardReaderConnected turns it into payment input once a reader connects. The class also listens
 * for error, cash and progress events, forwarding cash events to the listener of the latest cash
 * request.
 */
package de.raltenia.payment.ui.payment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.MessageRequest;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfDecision;
import de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment;
import de.raltenia.payment.ui.ShelfRequestHandler;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.ToplevelActivity.AnimationType;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.error.ErrorFragment;
import de.raltenia.payment.ui.general.ProgressFragment;
import de.raltenia.payment.ui.payment.cash.CashPaymentFragment;
import de.raltenia.payment.ui.payment.loyalty.LoyaltyDecision;
import de.raltenia.payment.ui.requests.CancelConfirmationRequest;
import de.raltenia.payment.ui.requests.CardRequest;
import de.raltenia.payment.ui.requests.CashInputRequest;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.GratuityEnteredRequest;
import de.raltenia.payment.ui.requests.HtmlConfirmationRequest;
import de.raltenia.payment.ui.requests.ManualCardInputRequest;
import de.raltenia.payment.ui.requests.PaymentCompleteRequest;
import de.raltenia.payment.ui.requests.PaymentRequest;
import de.raltenia.payment.ui.requests.PinEntryProgressRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.ReceiptRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.requests.SearchTerminalProgressRequest;
import de.raltenia.payment.ui.requests.SignatureRequest;
import de.raltenia.payment.ui.requests.TerminalNotFoundRequest;
import de.talnetec.androidphone.R;

import java.util.Currency;

/**
 * Handles UI-specific data, states and events.
 */
public final class PaymentActivityFragmentState
		implements ErrorFragment.ErrorFinishListener, CashInputRequest.CashReceiveListener, ProgressRequest.OnProgressFinishedListener {

	private static final String LOG_TAG = PaymentActivityFragmentState.class.getSimpleName();

	/**
	 * Activity that owns the fragment manager, the reader registration and the startFragment calls
	 * used by most helpers.
	 */
	private final PaymentActivity mPaymentActivity;
	/**
	 * Headless fragment found by tag, or created once, that keeps the pending PaymentRequest
	 * between presentUIForRequest and cardReaderConnected.
	 */
	private PaymentDataHolderFragment mPaymentDataHolderFragment;
	private final CardReaderAccess mCardReaderAccess;

	private final FragmentManager mFragmentManager;

	/**
	 * Toast from the last MessageRequest, kept so a new message cancels it instead of queuing
	 * behind it; absent until the first message.
	 */
	private Optional<Toast> sLastToast = Optional.absent();

	/**
	 * Cash listener of the most recent CashInputRequest; null until a cash screen has been
	 * started, and the cash callbacks and back press forward to it.
	 */
	private CashInputRequest.CashReceiveListener mCashListener;

	private PurchaseController mPurchaseController;
	private MerchantData mMerchantData;
	/**
	 * Container id used as the target when the payment and product screens are swapped in.
	 */
	private int mMainUiFragmentId;

	/**
	 * Input handed to the product shelf when it is shown; set from outside through
	 * updatePaymentInputData and cleared whenever a receipt request arrives.
	 */
	private PaymentInputData mPaymentInputData;

	public PaymentActivityFragmentState(PaymentActivity activity, PurchaseController purchaseController, MerchantData merchantData, CardReaderAccess cardReaderAccess, int fragmentContainer) {

		mPaymentActivity = activity;
		mPurchaseController = purchaseController;
		mMerchantData = merchantData;
		mCardReaderAccess = cardReaderAccess;

		mMainUiFragmentId = fragmentContainer;

		mFragmentManager = activity.getSupportFragmentManager();
		// Reusing the holder by tag means a request stored in an existing holder stays available
		// to this new state object.
		mPaymentDataHolderFragment = (PaymentDataHolderFragment) mFragmentManager.findFragmentByTag("PaymentDataHolderFragment");

		if (mPaymentDataHolderFragment == null) {
		    mPaymentDataHolderFragment = new PaymentDataHolderFragment();

		    FragmentTransaction ft = mFragmentManager.beginTransaction();
		    ft.add(mPaymentDataHolderFragment, "PaymentDataHolderFragment");

		    // The field already points at the new holder, so later calls use it even before the
		    // scheduled commit has run.
		    ft.commit();
		}

		// A retained error screen re-attached after recreation lost its listener on detach.
		if (getCurrentFragment() instanceof ErrorFragment) {
			((ErrorFragment) getCurrentFragment()).init(this);
		}
	}

	/**
	 * Only a shown signature screen gets the abort dialog; otherwise nothing happens.
	 */
	private void abortSignature() {
		if (getCurrentFragment() instanceof SignatureFragment) {
			((SignatureFragment) getCurrentFragment()).displayAbortDialog();
		}
	}

	/**
	 * Chooses the back action from the type of the fragment in frag_container; the first matching
	 * branch wins, so the order of the checks decides which branch a fragment falls into.
	 */
	void backPressed() {
		Fragment currentFragment = getCurrentFragment();
		// The completion screen swallows back presses so the finished payment cannot be left by
		// going back.
		if (currentFragment instanceof PaymentCompleteFragment) {
			// do nothing
		} else if (currentFragment instanceof ProductPaymentFragment) {
			// Payment entry screens decide for themselves, and the activity closes only when their
			// onBackPressed returns true.
			ProductPaymentFragment doPaymentFragment = (ProductPaymentFragment) currentFragment;
			if (doPaymentFragment.onBackPressed()) {
				mPaymentActivity.finishPaymentActivity();
			}
		} else if (currentFragment instanceof PaymentFragment) {
			PaymentFragment doPaymentFragment = (PaymentFragment) currentFragment;
			if (doPaymentFragment.onBackPressed()) {
				mPaymentActivity.finishPaymentActivity();
			}
		} else if (currentFragment instanceof DhlPaymentFragment) {
			DhlPaymentFragment doPaymentFragment = (DhlPaymentFragment) currentFragment;
			if (doPaymentFragment.onBackPressed()) {
				mPaymentActivity.finishPaymentActivity();
			}
		} else if (currentFragment instanceof SignatureFragment) {
			abortSignature();
		} else if (currentFragment instanceof ConnectReaderFragment) {
			// On the connect screen, when the local UI controller does not consume the press, it
			// falls back to the last reader type, then to cash if available, and only otherwise
			// finishes the activity.
			if (!mPaymentActivity.getLocalUiController().onBackPressed()) {
				if (mPaymentActivity.getLastReaderType() != null) {
					mPaymentActivity.onReaderTypeChanged(mPaymentActivity.getLastReaderType());
				} else if (mPaymentActivity.isCashPaymentAvailable()) {
					mPaymentActivity.onReaderTypeChanged(CardReaderType.CASH_PSP);
				} else {
					mPaymentActivity.finishPaymentActivity();
				}
			}
		} else if (currentFragment instanceof SwipeCardInstructionFragment) {
			// The swipe instruction pops one back stack entry unless the controller consumes the
			// press.
			if (!mPaymentActivity.getLocalUiController().onBackPressed()) {
				mFragmentManager.popBackStackImmediate();
			}
		} else if (getCurrentFragment() instanceof CardDetailsECFragment) {
			((CardDetailsECFragment) getCurrentFragment()).abort();
		} else if (getCurrentFragment() instanceof CashPaymentFragment && mCashListener != null) {
			// The cash screen cancels through the stored listener; when no listener is set, the
			// cash screen falls through to the generic branch and is popped.
			mCashListener.onCancel();
		} else {
			if(!mPaymentActivity.getLocalUiController().onBackPressed()) {
				if (getCurrentFragment() instanceof WebviewFragment) {
					mFragmentManager.popBackStackImmediate();
				}
			}
			mFragmentManager.popBackStackImmediate();
		}
	}

	/**
	 * Called when a reader connects; removes the connect screen and, if a payment request is
	 * pending, passes it on as finished input.
	 */
	void cardReaderConnected() {
		// Captured before the pop below, so the card instruction check refers to the fragment
		// shown before the connect screen was removed.
		Fragment currentFragment = getCurrentFragment();

		if (getCurrentFragment() instanceof ConnectReaderFragment) {
			mFragmentManager.popBackStackImmediate();
		}

		// Set by presentUIForRequest only for amounts above zero; for example, an amount of 1500
		// with its currency, description, image and order id becomes the PaymentInputData given to
		// the request's input listener.
		PaymentRequest apiPaymentRequest = mPaymentDataHolderFragment.getPaymentRequest();
		if (   apiPaymentRequest != null
			&& !(currentFragment instanceof CardInstructionFragment)) {
			long amount = apiPaymentRequest.getAmount();
			Currency currency = apiPaymentRequest.getCurrency();

			Product product = new Product();
			product.setDescription(apiPaymentRequest.getDescription());
			product.setDescriptionPicture(apiPaymentRequest.getImage());
			// The product picture is marked for JPEG compression.
			product.setCompressFormat(Bitmap.CompressFormat.JPEG);

			PaymentInputData input = new PaymentInputData.Builder(amount, currency).product(product).orderId(apiPaymentRequest.getOrderId()).build();
			apiPaymentRequest.getPaymentInputListener().onPaymentInputComplete(input);
		}
	}

	/**
	 * Shows the connect screen after a disconnect unless a fragment of the same class is already
	 * on top.
	 */
	void cardReaderDisconnected() {
		Fragment currentFragment = getCurrentFragment();
		ConnectReaderFragment connectReaderFragment = getCorrectConnectReaderFragment();
		// Compares classes because a fresh connect fragment instance is built on each call and
		// cannot be compared by identity.
		if (currentFragment == null || !currentFragment.getClass().equals(connectReaderFragment.getClass())) {
			FragmentTransaction transaction = mPaymentActivity.getTransactionWithAnimation(ToplevelActivity.AnimationType.FadeIn);
			// Any earlier connect screen under the shared tag is removed so at most one stays in
			// the container.
			Fragment fragmentToRemove = mFragmentManager.findFragmentByTag("card_reader_tag");
			if (fragmentToRemove != null) {
				transaction.remove(fragmentToRemove);
			}
			if (!connectReaderFragment.isAdded()) {
				transaction.replace(R.id.frag_container, connectReaderFragment, "card_reader_tag");
				// Added to the back stack under the same tag so the pop in cardReaderConnected or
				// a back press can remove it.
				transaction.addToBackStack("card_reader_tag");
				transaction.commit();
			}
		}
	}

	private ConnectReaderFragment getCorrectConnectReaderFragment() {
		// The flag passed is true only when no API request is being processed.
		return ConnectTerminalCardReaderFragment.newInstance(!mPaymentActivity.isProcessingApiRequest());
	}

	private Fragment getCurrentFragment() {
		// Returns null when the container is empty, which the instanceof checks treat as no match.
		return mFragmentManager.findFragmentById(R.id.frag_container);
	}

	/**
	 * Forwards to the current cash listener; ignored when no cash screen has been started.
	 */
	@Override
	public void onCancel() {
		if (mCashListener != null) {
			mCashListener.onCancel();
		}
	}

	@Override
	public void onCashReceived(Long change, Long tipAmount, Long totalAmount) {
		if (mCashListener != null) {
			mCashListener.onCashReceived(change, tipAmount, totalAmount);
		}
	}

	@Override
	public void onFinishError() {
		Log.v(LOG_TAG, "onFinishError, currentFragment=" + getCurrentFragment());
		// Pops the error screen and, if a card instruction lies under it, that too, so the user
		// returns past the failed card step; pending state is left in all cases.
		if (getCurrentFragment() instanceof ErrorFragment) {
			mFragmentManager.popBackStackImmediate();
			if (getCurrentFragment() instanceof CardInstructionFragment) {
				mFragmentManager.popBackStackImmediate();
			}
		}
		mPaymentActivity.leavePendingState();
	}

	/**
	 * Intentionally empty; only onProgressFinishedNow closes a progress screen.
	 */
	@Override
	public void onProgressFinished() {
	}

	@Override
	public void onProgressFinishedNow() {
		Fragment currentFragment = getCurrentFragment();
		// A pop happens only when one of the three progress screens is on top, so a late finish
		// event does not pop an unrelated screen.
		boolean progressRequest = currentFragment instanceof ProgressFragment
				|| currentFragment instanceof PinEntryProgressFragment
				|| currentFragment instanceof SearchTerminalProgressFragment;

		if (progressRequest) {
			mFragmentManager.popBackStackImmediate();
		}
	}

	void pause() {
		// Reader registration is dropped on pause and restored in resume for screens that listen
		// to the reader.
		mPaymentActivity.unregisterFromCardReader();
	}

	/**
	 * Returns true when the request type was handled; unknown types and CancelConfirmationRequest
	 * return false, even though the latter is acted on.
	 */
	boolean presentUIForRequest(Request request) {
		Log.i(LOG_TAG, "Processing request for ui change: " + request);
		boolean requestProcessed = false;

		if (request instanceof MessageRequest) {
			// Cancelling the previous toast keeps only the newest message visible.
			if (sLastToast.isPresent()) {
				sLastToast.get().cancel();
			}
			Toast messageToast = Toast.makeText(mPaymentActivity, ((MessageRequest) request).getTitle(), Toast.LENGTH_LONG);
			messageToast.show();
			sLastToast = Optional.of(messageToast);
			requestProcessed = true;
		} else if (request instanceof PaymentRequest) {
			// A payment request is marked processed even without session data, in which case
			// nothing is shown.
			Optional<SessionData> sessionDataOptional = mPaymentActivity.getCurrentSessionData();
			if (sessionDataOptional.isPresent()) {
				// With an amount above zero the entry screens are skipped: the request is stored
				// and the reader registered, and cardReaderConnected completes the input; zero or
				// less shows the product shelf or the simple entry screen, as
				// ExtendedShelfDecision chooses.
				if (((PaymentRequest) request).getAmount() > 0) {
					mPaymentDataHolderFragment.setPaymentRequest((PaymentRequest) request);
					mPaymentActivity.registerToCardReader();
				} else {
					boolean forcePortrait = mPaymentActivity.getResources().getBoolean(R.bool.force_portrait);
					boolean isRegisterEnabled = sessionDataOptional.get().merchantData().isRegisterEnabled();
					ExtendedShelfDecision decision = new ExtendedShelfDecision(isRegisterEnabled, forcePortrait);

					if (decision.startExtendedShelf()) {
						startProductPaymentFragment((PaymentRequest) request);
					} else {
						startDoPaymentFragment((PaymentRequest) request);
					}
				}
			}
			requestProcessed = true;
		} else if (request instanceof CardRequest) {
			startCardInstructionFragment((CardRequest) request);
			requestProcessed = true;
		} else if (request instanceof HtmlConfirmationRequest) {
			startWebviewFragment((HtmlConfirmationRequest) request);
			requestProcessed = true;
		} else if (request instanceof SignatureRequest) {
			startInputSignatureFragment((SignatureRequest) request);
			requestProcessed = true;
		} else if (request instanceof ProgressRequest) {
			startProgressFragment((ProgressRequest) request);
			requestProcessed = true;
		} else if (request instanceof SearchTerminalProgressRequest) {
			startSearchTerminalFragment((SearchTerminalProgressRequest) request);
			requestProcessed = true;
		} else if (request instanceof PinEntryProgressRequest) {
			startPinEntryProgressRequest((PinEntryProgressRequest) request);
			requestProcessed = true;
		} else if (request instanceof ReceiptRequest) {
			ReceiptRequest receiptRequest = (ReceiptRequest) request;
			boolean forcePortrait = mPaymentActivity.getResources().getBoolean(R.bool.force_portrait);
			// Clearing the input data means the next product shelf starts without the previous
			// payment's input.
			mPaymentInputData = null;

			// A retried send goes straight to the receipt, bypassing the loyalty decision.
			if (receiptRequest.isRetrySendCall()) {
				startReceiptFragment(receiptRequest);
			} else {
				PaymentResult status = receiptRequest.getPaymentResult();
				LoyaltyData loyaltyData = receiptRequest.getLoyaltyData();
				boolean isLoyaltyActivated = receiptRequest.isLoyaltyActivated();

				LoyaltyDecision decision = new LoyaltyDecision(isLoyaltyActivated, status, forcePortrait, loyaltyData);
				LoyaltyDecision.Decision loyaltyDecision = decision.startLoyalty();

				// Email capture and stamping are handed to the activity; every other decision
				// shows the receipt screen.
				switch (loyaltyDecision) {
					case REQUEST_EMAIL:
						mPaymentActivity.startLoyalty(receiptRequest);
						break;
					case ADD_STAMP:
						mPaymentActivity.startAddStamp(receiptRequest);
						break;
					default:
						startReceiptFragment(receiptRequest);
						break;
				}
			}
			requestProcessed = true;
		} else if (request instanceof PaymentCompleteRequest) {
			PaymentCompleteRequest completeRequest = (PaymentCompleteRequest) request;
			PaymentUiController paymentUiController = mPaymentActivity.getLocalUiController().getPaymentUiController();
			// Completion is delegated to the payment UI controller, which is given this object
			// along with the request.
			paymentUiController.completePayment(this, completeRequest);
			requestProcessed = true;
		} else if (request instanceof ConfirmationRequest) {
			ConfirmationRequest confirmRequest = (ConfirmationRequest) request;
			mPaymentActivity.handleConfirmationRequest(confirmRequest);
			requestProcessed = true;
		} else if (request instanceof TerminalNotFoundRequest) {
			TerminalNotFoundRequest terminalNotFoundRequest = (TerminalNotFoundRequest) request;
			mPaymentActivity.handleTerminalNotFoundRequest(terminalNotFoundRequest);
			requestProcessed = true;
		} else if (request instanceof CancelConfirmationRequest) {
			// Handled, but requestProcessed stays false, so the caller sees this request as not
			// processed.
			mPaymentActivity.handleCancelConfirmationRequest();
		} else if (request instanceof ErrorRequest) {
			startErrorFragment((ErrorRequest) request);
			requestProcessed = true;
		} else if (request instanceof ManualCardInputRequest) {
			startManualCardInputFragment((ManualCardInputRequest) request);
			requestProcessed = true;
		} else if (request instanceof CashInputRequest) {
			startCashPaymentFragment((CashInputRequest) request);
			requestProcessed = true;
		} else if (request instanceof GratuityEnteredRequest) {
			displayGratuityEntered((GratuityEnteredRequest) request);
			requestProcessed = true;
		}
		return requestProcessed;
	}

	/**
	 * Re-registers for reader events when the visible fragment listens to reader state, except on
	 * the insert card instruction.
	 */
	void resume() {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof CardReaderStateListenerFragment) {
			if (!(currentFragment instanceof InsertCardInstructionFragment)) {
				mPaymentActivity.registerToCardReader();
			}
		}
	}

	private void startCardInstructionFragment(CardRequest cardRequest) {
		// The terminal type goes into the arguments of every instruction screen built here except
		// the tap screen, which is created without arguments.
		Bundle bundle = new Bundle();
		bundle.putSerializable("terminal_type", cardRequest.getTerminalType());
		switch (cardRequest.getCardAction()) {
			case INSERT_TERMINAL:
				InsertCardInstructionFragment insertCardInstructionFragment = new InsertCardInstructionFragment();
				insertCardInstructionFragment.setArguments(bundle);
				mPaymentActivity.startFragment(insertCardInstructionFragment, AnimationType.SlideRightToLeft);
				break;
			case INPUT_CARD_DATA:
				InputCardDataInstructionFragment inputCardDataInstructionFragment = new InputCardDataInstructionFragment();
				inputCardDataInstructionFragment.setArguments(bundle);
				mPaymentActivity.startFragment(inputCardDataInstructionFragment, AnimationType.SlideRightToLeft);
				break;
			case INSERT_PIN:
				PinEntryFragment pinEntryFragment = new PinEntryFragment();
				pinEntryFragment.setArguments(bundle);
				mPaymentActivity.startFragment(pinEntryFragment, AnimationType.SlideRightToLeft);
				break;
			case SWIPE_TERMINAL:
				SwipeCardInstructionFragment swipeCardInstructionFragment = new SwipeCardInstructionFragment();
				swipeCardInstructionFragment.setArguments(bundle);
				mPaymentActivity.startFragment(swipeCardInstructionFragment, AnimationType.SlideRightToLeft);
				break;
			case PRESENT_CARD:
				mPaymentActivity.startFragment(new TapCardInstructionFragment(), AnimationType.SlideRightToLeft);
				break;
			case TAP_AGAIN:
				// Tap again creates no screen; it only tells a tap screen already on top that the
				// tap failed, and does nothing otherwise.
				Fragment fragment = mPaymentActivity.getCurrentFragment();
				if (fragment instanceof TapCardInstructionFragment) {
					((TapCardInstructionFragment) fragment).tapFailed();
				}
				break;
			case ASK_GRATUITY:
				AskGratuityInstructionFragment askGratuityInstructionFragment = new AskGratuityInstructionFragment();
				askGratuityInstructionFragment.setArguments(bundle);
				mPaymentActivity.startFragment(askGratuityInstructionFragment, AnimationType.SlideRightToLeft);
				break;
		}
	}

	private void startCashPaymentFragment(CashInputRequest request) {
		// Registering the cash sale is allowed only outside API requests; tipping is allowed only
		// when a transaction configuration exists and enables it.
		boolean isRegistrationAllowed = !mPaymentActivity.isProcessingApiRequest();
		boolean isTippingAllowed = false;

		if (mMerchantData.getTransactionConfiguration().isPresent()) {
			isTippingAllowed = mMerchantData.getTransactionConfiguration().get().isTippingEnabled();
		}
		CashPaymentFragment fragment = CashPaymentFragment.newInstance(request, isRegistrationAllowed, isTippingAllowed);
		// Stored so the cash callbacks and the back press reach this request's listener.
		mCashListener = request.getCashListener();
		mPaymentActivity.startFragment(fragment, AnimationType.SlideRightToLeft);
	}

	private void startDoPaymentFragment(PaymentRequest paymentRequest) {
		AnimationType animationType = AnimationType.SlideRightToLeft;

		ShelfRequestHandler shelfRequestHandler = mPaymentActivity.getShelfRequestHandler();
		Fragment currentFragment = mFragmentManager.findFragmentById(R.id.frag_container);
		// With an empty container this is the first screen, so a variant without the entry
		// animation is used.
		if (currentFragment == null) {
			animationType = AnimationType.NoneSlideRightToLeftReversable;
		}
		// Popping everything up to and including the tagged entry keeps a single payment or
		// product screen on the back stack.
		mFragmentManager.popBackStackImmediate("payment_product_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		long amount = paymentRequest.getAmount();
		String paymentCountry = paymentRequest.getCountryCode();
		String description = paymentRequest.getDescription();
		Currency currency = paymentRequest.getCurrency();

		Fragment doPaymentFragment;
		boolean isDHLAccount = mMerchantData.isDHLAccountEnabled();
		// Accounts with the DHL flag get the DHL entry screen; the plain screen is also given the
		// shelf request handler.
		if (isDHLAccount) {
			doPaymentFragment = DhlPaymentFragment.newInstance(amount, description, paymentCountry, currency);
		} else {
			doPaymentFragment = PaymentFragment.newInstance(amount, description, paymentCountry, currency);
			((PaymentFragment) doPaymentFragment).init(shelfRequestHandler);
		}
		FragmentTransaction fragmentTransaction = mPaymentActivity.getTransactionWithAnimation(animationType);
		fragmentTransaction.replace(mMainUiFragmentId, doPaymentFragment, "payment_product_fragment");
		fragmentTransaction.addToBackStack("payment_product_fragment");
		fragmentTransaction.commit();
	}

	private void startErrorFragment(ErrorRequest event) {
		// The message is optional and passed as null when absent; the screen is bound to this
		// object so onFinishError handles its dismissal.
		ErrorFragment errorFragment = ErrorFragment.newInstance(event.getTitle(), event.getMessage().orNull(), null, null);
		errorFragment.init(this);
		mPaymentActivity.startFragment(errorFragment, AnimationType.SlideLeftToRight);
	}

	private void startInputSignatureFragment(SignatureRequest signatureRequest) {
		// The signature listener is set on the activity before the screen starts, and landscape is
		// forced afterwards.
		mPaymentActivity.setUpSignatureListener(signatureRequest.getListener());

		SignatureFragment signatureFragment = SignatureFragment.newInstance(signatureRequest.getData());
		mPaymentActivity.startFragment(signatureFragment, AnimationType.SlideRightToLeft);
		mPaymentActivity.forceLandscapeModeIfNecessary();
	}

	private void startManualCardInputFragment(ManualCardInputRequest request) {
		CardDetailsECFragment fragment = new CardDetailsECFragment();
		fragment.init(request);
		mPaymentActivity.startFragment(fragment, AnimationType.SlideRightToLeftReversable);
	}

	public void startPaymentCompleteFragment(PaymentCompleteRequest request) {
		// Transaction data is optional and passed as null when absent.
		PaymentCompleteFragment fragment = PaymentCompleteFragment.newInstance(request.transactionData().orNull(), request.paymentResult());
		mPaymentActivity.startFragment(fragment, AnimationType.SlideRightToLeft);
	}

	private void startPinEntryProgressRequest(PinEntryProgressRequest request) {
		Fragment currentFragment = getCurrentFragment();
		// Repeated PIN progress requests while the screen is shown are ignored, so its listeners
		// are registered only once per screen.
		if (!(currentFragment instanceof PinEntryProgressFragment)) {
			PinEntryProgressFragment pinFragment = new PinEntryProgressFragment();
			request.getPinProgressEventHandler().registerProgressFinishedListener(this);
			request.getPinProgressEventHandler().registerPinEntryStatusListener(pinFragment);
			mPaymentActivity.startFragment(pinFragment, AnimationType.None, false);
		}
	}

	/**
	 * Product shelf entry, shown only when session data exists; the currency comes from the
	 * session's merchant data rather than the request.
	 */
	private void startProductPaymentFragment(PaymentRequest paymentRequest) {
		Optional<SessionData> sessionDataOptional = mPaymentActivity.getCurrentSessionData();
		if (sessionDataOptional.isPresent()) {
			MerchantData merchantData = sessionDataOptional.get().merchantData();

			AnimationType animationType = AnimationType.SlideRightToLeftReversable;
			Fragment currentFragment = mFragmentManager.findFragmentById(R.id.frag_container);
			if (currentFragment == null) {
				animationType = AnimationType.NoneSlideRightToLeftReversable;
			}
			long amount = paymentRequest.getAmount();
			String description = paymentRequest.getDescription();
			String countryCode = paymentRequest.getCountryCode();

			// The transaction is created before the inclusive pop of any earlier payment or
			// product screen and committed after it.
			FragmentTransaction fragmentTransaction = mPaymentActivity.getTransactionWithAnimation(animationType);
			mFragmentManager.popBackStackImmediate("payment_product_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

	        SessionData.SessionVatData vatData = sessionDataOptional.get().vatData();
			Currency currency = merchantData.currency();

			ProductPaymentFragment doPaymentFragment = ProductPaymentFragment.newInstance(amount, description, countryCode, currency, vatData, mPaymentInputData);

			fragmentTransaction.replace(mMainUiFragmentId, doPaymentFragment, "payment_product_fragment");
			fragmentTransaction.addToBackStack("payment_product_fragment");
			fragmentTransaction.commit();
		}
	}

	private void startProgressFragment(ProgressRequest progressRequest) {
		mPaymentActivity.restorePortraitModeIfNecessary();
		// The finish listener is registered on every request, while an existing progress screen
		// only gets its title updated instead of a new screen.
		progressRequest.getProgressEventHandler().registerProgressFinishedListener(this);
		String title = progressRequest.getTitle();
		Fragment currentFragment = getCurrentFragment();
		if (!(currentFragment instanceof ProgressFragment)) {
			ProgressFragment progressFragment = new ProgressFragment();
			progressFragment.update(title);
			mPaymentActivity.startFragment(progressFragment, AnimationType.SlideRightToLeft, true);
		} else {
			((ProgressFragment) currentFragment).update(title);
		}
	}

	private void startReceiptFragment(ReceiptRequest request) {

		TransactionData transactionData = request.getTransactionData();

		// The receipt gets the register flag, the transaction, its state and the printing flag,
		// and the view is tracked once it is started.
		ReceiptFragment receiptFragment = ReceiptFragment.newInstance(mMerchantData.isRegisterEnabled(), transactionData, transactionData.state(), request.shouldEnablePrinting());

		mPaymentActivity.startFragment(receiptFragment, AnimationType.SlideRightToLeft);
		Tracker.trackReceiptViewViewed(transactionData.merchantId(), transactionData.paymentCountry(), transactionData.id(), mPaymentActivity, transactionData.state().toString());
	}

	private void startSearchTerminalFragment(SearchTerminalProgressRequest request) {
		// A terminal search screen is created only if none is on top, and only a new one is
		// registered as the terminal listener.
		request.getProgressEventHandler().registerProgressFinishedListener(this);
		Fragment currentFragment = getCurrentFragment();
		if (!(currentFragment instanceof SearchTerminalProgressFragment)) {
			SearchTerminalProgressFragment progressFragment = new SearchTerminalProgressFragment();
			Bundle args = new Bundle();
			args.putSerializable("terminal_type", request.getTerminalType());
			progressFragment.setArguments(args);
			request.getProgressEventHandler().registerTerminalListener(progressFragment);
			mPaymentActivity.startFragment(progressFragment, AnimationType.SlideRightToLeft);
		}
	}

	private void displayGratuityEntered(GratuityEnteredRequest request) {
		// The gratuity amount is formatted with the currency symbol for the request's country and
		// shown as a toast.
		AmountFormatter formatter = AmountFormatter.newInstance(request.getCountry());
		String amount = formatter.withCurrencySymbol(request.getAmount());
		String text = mPaymentActivity.getString(R.string.gratuity_added, amount);
		mPaymentActivity.showToast(text);
	}

	private void startWebviewFragment(HtmlConfirmationRequest request) {
		WebviewFragment webview = new WebviewFragment();
		String title = request.getTitle();
		String pathToHtml = request.getPathToHtml();
		String positiveCaption = request.getPositiveButton();
		String negativeCaption = request.getNegativeButton();
		// The confirmation listener from the request is handed to the web view with the title,
		// HTML path and button captions.
		webview.init(title, pathToHtml, positiveCaption, negativeCaption, request.getConfirmationListener());
		mPaymentActivity.startFragment(webview, AnimationType.SlideRightToLeftReversable);
	}

	public PurchaseController getPurchaseController() {
		return mPurchaseController;
	}

	/**
	 * Stores input to pass to the next product shelf; it stays set until a receipt request clears
	 * it.
	 */
	public void updatePaymentInputData(PaymentInputData paymentInputData) {
    	mPaymentInputData = paymentInputData;
    }
}
