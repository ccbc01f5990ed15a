/*
 * Runs the payment screen. The activity's graph is built from the application graph plus
 * PaymentActivityModule, and session data from onCreate feeds a PaymentActivityFragmentState,
 * which swaps fragments in R.id.frag_container, and a LoyaltyFragmentState backed by a headless
 * data fragment. Requests from the payment logic enter through handleRequest and mostly go to the
 * fragment state; card reader, cash, signature, printer and back events are relayed the same way.
 * A static PaymentInputListener, taken from the last PaymentRequest, links back to the payment
 * logic for reader registration, input completion and force-cancel on logout. UI actions raised
 * while paused are buffered and replayed in onResumeFragments.
 */
package de.raltenia.payment.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager.LayoutParams;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import dagger.ObjectGraph;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.controller.PaymentInputController;
import de.raltenia.payment.controller.PaymentInputListener;
import de.raltenia.payment.event.handler.SimpleAlertHandler;
import de.raltenia.payment.event.handler.SimpleConfirmationHandler;
import de.raltenia.payment.event.logout.AppFinishEvent;
import de.raltenia.payment.event.logout.LogoutAlertEvent;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.injection.TalnetecApplicationProvider;
import de.raltenia.payment.injection.PaymentActivityModule;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.LoyaltyController;
import de.raltenia.payment.logic.controller.PaymentMethodController;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.shelf.extended.ProductBasketState;
import de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment;
import de.raltenia.payment.ui.ActivityLogoutCatcher;
import de.raltenia.payment.ui.BackRequestHandler;
import de.raltenia.payment.ui.CardReaderRegisterListener;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.PendingStateListener;
import de.raltenia.payment.ui.ShelfRequestHandler;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.account.ReaderChoiceFragment;
import de.raltenia.payment.ui.capability.BackNavigationCapable;
import de.raltenia.payment.ui.capability.PendingCapable;
import de.raltenia.payment.ui.capability.ShelfCapable;
import de.raltenia.payment.ui.controller.LocalUiController;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.error.ErrorFragment;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionBuffer;
import de.raltenia.payment.ui.payment.loyalty.LoyaltyDataFragment;
import de.raltenia.payment.ui.payment.loyalty.LoyaltyFragmentState;
import de.raltenia.payment.ui.printer.SearchPrinterDialogFragment;
import de.raltenia.payment.ui.requests.CashInputRequest;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.FinishApiCallRequest;
import de.raltenia.payment.ui.requests.PaymentRequest;
import de.raltenia.payment.ui.requests.ReceiptRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.requests.SignatureRequest;
import de.raltenia.payment.ui.requests.TerminalNotFoundRequest;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Implements many callback interfaces so fragments and controllers can call back into the
 * activity. Most of these callbacks only forward to paymentActivityFragmentState,
 * mRetainedFragment or the static paymentInputListener.
 */
public class PaymentActivity extends DrawerNavigationActivity implements PaymentInputController, PaymentMethodController.PaymentInputDataListener,
        CardReaderRegisterListener, ReaderChoiceFragment.ReaderTypeChangedListener, BackNavigationCapable,
        PendingCapable, ShelfCapable, BarcodeClearDialogFragment.ClearBarcodeListener, SearchPrinterDialogFragment.PrinterSelectionResultListener,
        CashInputRequest.CashReceiveListener, PaymentRequest.CardReaderEventListener,
        SignatureRequest.SignatureListener {

    private static final String TAG = PaymentActivity.class.getSimpleName();
    private static final String LOG_TAG = PaymentActivity.class.getSimpleName();

    //TODO: need to find a better solution for this PaymentInputListener variable
    private static PaymentInputListener paymentInputListener;

    /**
     * The four injected fields are package-visible so that
     * PaymentActivity$$InjectAdapter.injectMembers can assign them directly when
     * mActivityGraph.inject(this) runs in buildGraphAndInjectSelf.
     */
    @Inject
    LogoutController logoutController;

    @Inject
    PurchaseController mPurchaseController;

    @Inject
    SessionDataController mSessionDataController;

    @Inject
    EventTracker mEventTracker;

    /**
     * Created lazily by getLogoutCatcher and reused afterwards.
     */
    private PaymentLogoutCatcher logoutCatcher;
    /**
     * Assigned in buildGraphAndInjectSelf and set to null in onDestroy; inject(Object) relies on
     * it in between.
     */
    private ObjectGraph mActivityGraph;
    /**
     * Tracks whether this instance is registered with paymentInputListener, so register and
     * unregister each act only once per change of state.
     */
    private boolean cardReaderListenerRegistered;
    /**
     * Assigned only in onCreate when session data exists; otherwise it stays null.
     */
    private PaymentActivityFragmentState paymentActivityFragmentState;
    private PendingStateListener pendingStateListener;
    private PaymentMethodController mPaymentMethodController;
    private CardReaderAccess cardReaderAccess;
    private BackRequestHandler backRequestHandler;
    private ShelfRequestHandler shelfRequestHandler;
    /**
     * Found by tag or created in onCreate. Because it is retained, the signature listener it holds
     * survives activity recreation.
     */
    private RetainedFragment mRetainedFragment;
    /**
     * True while the current PaymentRequest came from an API caller. It is saved and restored
     * under the bundle key used in onSaveInstanceState.
     */
    private boolean mProcessingApiRequest = false;
    private LoyaltyFragmentState mLoyaltyFragmentState;
    /**
     * Opened in onPause and closed and drained in onResumeFragments; handleUiAction queues actions
     * here while it is open.
     */
    private UiActionBuffer<PaymentActivity> mUiActionBuffer = UiActionBuffer.newActivityBuffer();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        inflateActivityView(R.layout.payment_activity);
        // Keeps the display on for as long as this window is shown.
        this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        cardReaderAccess = new CardReaderAccess() {
        };
        // Added only on a fresh start; after recreation the fragment manager restores the
        // PaymentDataFragment under its tag, so adding it again would duplicate it.
        if (savedState == null) {
            PaymentDataFragment dataFragment = new PaymentDataFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dataFragment, PaymentDataFragment.TAG);
            ft.commit();
        }
        // Looked up before the terms check below. After a configuration change the retained
        // fragment already exists, so the terms screen is not opened a second time.
        mRetainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("RetainedFragment");
        Optional<SessionData> sessionDataOptional = getCurrentSessionData();
        if (sessionDataOptional.isPresent()) {
            SessionData sessionData = sessionDataOptional.get();
            MerchantData merchantData = sessionData.merchantData();

            AccountData accountData = sessionData.accountData();

            // The fragment state receives R.id.frag_container as the container it fills, plus the
            // purchase controller and merchant data from this session.
            paymentActivityFragmentState =
                    new PaymentActivityFragmentState(this, mPurchaseController, merchantData, cardReaderAccess, R.id.frag_container);
            // Reuses a loyalty data fragment that is already attached, so recreation keeps its
            // data.
            LoyaltyDataFragment loyaltyDataFragment = addLoyaltyDataFragmentToActivity();
            mLoyaltyFragmentState = createLoyaltyFragmentState(loyaltyDataFragment, accountData,
                    merchantData, sessionData.vatData());

            // Protect this behaviour with the retained fragment
            if (accountData.isMasterAccount() && !accountData.isTcAccepted() && mRetainedFragment == null) {
                // Runs only for a master account whose terms are not yet accepted, and only on
                // first creation. A missing language becomes null, and showTermsAndConditions then
                // does nothing.
                showTermsAndConditions(sessionData, accountData.language().orNull());
            }
        } else {
            // Without session data the user is logged out and the activity finishes. The code
            // below still runs, so the retained fragment is still added and the title is still
            // set, while both fragment states stay null.
            logoutController.logout();
            finish();
        }

        // there is no fragment, create retained fragment
        if (mRetainedFragment == null) {
            // The tag "RetainedFragment" must match the lookup above, or every recreation would
            // add another instance.
            mRetainedFragment = new RetainedFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(mRetainedFragment, "RetainedFragment")
                    .commit();
        }

        setTitle(R.string.payment);
    }

    /**
     * Opens the terms screen only when the credentials provider answers with entity credentials;
     * the basic-auth and token callbacks only log. The "username" and "password" values of the
     * payload map are passed as extras together with the language. With a null language no
     * credentials are requested.
     */
    private void showTermsAndConditions(SessionData sessionData, final String language) {
        if (language != null) {
            sessionData.credentialsProvider().getCredentials(new CredentialsProvider.CredentialsListener() {
                @Override
                public void onBasicAuthCredentials(String backendEndpointUrl, String username, String password) {
                    Log.d(TAG, "Ignoring onBasicAuthCredentials() callback");
                }

                @Override
                public void onEntityCredentials(Map<String, String> jsonPayload) {
                    String user = jsonPayload.get("username");
                    String password = jsonPayload.get("password");
                    Intent intent = new Intent(PaymentActivity.this, WebViewTermsAndConditionsActivity.class);
                    intent.putExtra("username", user);
                    intent.putExtra("password", password);
                    intent.putExtra("language", language);
                    startActivity(intent);
                }

                @Override
                public void onTokenCredentials(String tokeAuthCredentials) {
                    Log.d(TAG, "Ignoring onTokenCredentials() callback");
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the API flag so that a recreated activity still knows an API request is in
        // progress; the key must match the one read in onRestoreInstanceState.
        outState.putBoolean("processing_apit", mProcessingApiRequest);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to false when the key is absent.
        mProcessingApiRequest = savedInstanceState.getBoolean("processing_apit", false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resumes the fragment state only after fragments have been resumed; this assumes onCreate
        // found session data.
        paymentActivityFragmentState.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop; null-checked because the loyalty state
        // is absent when session data was missing.
        if (mLoyaltyFragmentState != null) {
            mLoyaltyFragmentState.registerLoyaltyListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Highlights the new-payment drawer entry and registers this activity for payment input
        // data; onPause removes the registration again.
        getNavigationView().setCheckedItem(R.id.nav_new_payment);
        getPaymentMethodController().registerPaymentInputDataListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPaymentMethodController().unregisterPaymentInputDataListener();
        paymentActivityFragmentState.pause();
        // Opened last, so reader callbacks arriving after pause are queued instead of touching
        // fragments that may no longer accept transactions.
        mUiActionBuffer.open();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart and runs before super.onStop.
        if (mLoyaltyFragmentState != null) {
            mLoyaltyFragmentState.unregisterLoyaltyListener();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the graph and discards queued UI actions so none of them run against a destroyed
        // activity.
        mActivityGraph = null;
        mUiActionBuffer.clear();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Fragments are resumed by now, so the buffer is closed and the actions queued while it
        // was open are replayed against this activity.
        mUiActionBuffer.close();
        mUiActionBuffer.popAll(this);
    }

    @Override
    protected void startPaymentActivity() {
        // This activity already is the payment screen, so the drawer's payment entry does nothing
        // here. The other start methods simply launch the given intent.
        Log.d(TAG, "Ignoring navigation drawer event");
    }

    @Override
    protected void startStaffManagementActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void startSalesHistoryActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void startAccountActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(LOG_TAG, "onActivityResult, requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored entirely while the drawer is open, and only RESULT_OK results are
        // handled below.
        if (this.isDrawerOpen()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFrag = fm.findFragmentById(R.id.frag_container);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // image request codes
                case 111:
                case 112:
                    // Request codes 111 and 112 both yield a bitmap from ImageHelper, which only a
                    // PaymentFragment in the container receives.
                    Bitmap descriptionBitmap = ImageHelper.getBitmap(this, requestCode, data);
                    if (currentFrag instanceof PaymentFragment) {
                        ((PaymentFragment) currentFrag).updateDescriptionImage(descriptionBitmap);
                    }
                    break;

                // barcode scan
                case 113:
                    // Plain scan: the result string is tracked and then written into the current
                    // fragment's description.
                    String content = data.getStringExtra("SCAN_RESULT");
                    sendScannedBarcodeEvent(content);

                    // A plain scan carries no type or amount, so null and 0 are passed; only the
                    // first branch of updateDescription uses them.
                    updateDescription(currentFrag, content, null, 0);

                    break;

                // DHL barcode scan
                case 115:
                    // This scan carries barcode, type and amount in the extras. Bundle.getLong
                    // yields 0 when the amount is absent.
                    String barcode = data.getExtras().getString("SCAN_RESULT_DHL");
                    String barcodeType = data.getExtras().getString("SCAN_TYPE_DHL");
                    long amount = data.getExtras().getLong("SCAN_AMOUNT_DHL");

                    // The tracked code joins barcode and type with a space, so barcode "123" and
                    // type "X" are tracked as "123 X".
                    sendScannedBarcodeEvent(barcode + " " + barcodeType);

                    updateDescription(currentFrag, barcode, barcodeType, amount);

                    // The amount also updates the total, but only for the fragment type checked in
                    // updateTotalAmount.
                    updateTotalAmount(currentFrag, amount);
            }
        }
    }

    @Override
    public void inject(Object object) {
        // Valid only between buildGraphAndInjectSelf and onDestroy, while mActivityGraph is set.
        mActivityGraph.inject(object);
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        // Extends the application graph with this activity's module and then injects this
        // instance, which fills the four @Inject fields and the superclass members through the
        // generated adapter.
        mActivityGraph = getApplicationGraph().plus(new PaymentActivityModule(this));
        mActivityGraph.inject(this);
    }

    /**
     * Looks up the fragment under "loyalty_data_fragment" first and adds it without a container
     * only when it is missing, so at most one instance exists per tag.
     */
    private LoyaltyDataFragment addLoyaltyDataFragmentToActivity() {
        LoyaltyDataFragment loyaltyDataFragment =
                (LoyaltyDataFragment) getSupportFragmentManager().findFragmentByTag("loyalty_data_fragment");
        if (loyaltyDataFragment == null) {
            loyaltyDataFragment = new LoyaltyDataFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(loyaltyDataFragment, "loyalty_data_fragment");
            ft.commit();
        }
        return loyaltyDataFragment;
    }

    private LoyaltyFragmentState createLoyaltyFragmentState(LoyaltyDataFragment dataFragment, AccountData accountData,
                                                            MerchantData merchantData, SessionData.SessionVatData sessionVatData) {
        // The loyalty controller comes from the application controller of the application object,
        // not from the activity graph.
        TalnetecApplicationProvider applicationProvider = new TalnetecApplicationProvider();
        TalnetecApplication application = applicationProvider.get();
        LoyaltyController loyaltyController = application.getApplicationController().getLoyaltyController();
        return new LoyaltyFragmentState(this, accountData, merchantData, sessionVatData, loyaltyController, dataFragment);
    }

    ShelfRequestHandler getShelfRequestHandler() {
        return this.shelfRequestHandler;
    }

    void leavePendingState() {
        // Requires setPendingStateListener to have been called first.
        pendingStateListener.leavePendingState();
    }

    @Override
    public boolean handleRequest(Request request) {
        // A PaymentRequest records whether it came from an API caller and replaces the static
        // listener. Being static, that listener outlives this instance and is shared with later
        // instances.
        if (request instanceof PaymentRequest) {
            mProcessingApiRequest = ((PaymentRequest) request).isApiRequest();
            paymentInputListener = ((PaymentRequest) request).getPaymentInputListener();
        } else if (request instanceof FinishApiCallRequest) {
            // Finishing an API call clears the flag, hands the request's intent back to the caller
            // as RESULT_OK, and finishes without involving the fragment state.
            mProcessingApiRequest = false;
            setResult(RESULT_OK, ((FinishApiCallRequest) request).toIntent());
            finish();
            return true;
        }
        // Every other request, including the PaymentRequest just recorded, is presented by the
        // fragment state, whose result is returned.
        return paymentActivityFragmentState.presentUIForRequest(request);
    }

    @Override
    public void onCardReaderConnected() {
        Log.i(LOG_TAG, "Received reader connect event");
        // The Handler binds to the calling thread's looper, so the work runs on a later pass of
        // that looper. The connect event is sticky, so subscribers that register later still
        // receive it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                paymentActivityFragmentState.cardReaderConnected();
                getEventBus().postSticky(new CardReaderConnectedEvent());
            }
        });
    }

    @Override
    public void onCardReaderDisconnected() {
        Log.i(LOG_TAG, "Received reader disconnect event");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the connect path, the disconnect update goes through handleUiAction, so
                // it waits in the buffer while the activity is paused.
                handleUiAction(new UiAction<PaymentActivity>() {
                    @Override
                    public void call(PaymentActivity activity) {
                        paymentActivityFragmentState.cardReaderDisconnected();
                    }
                });
            }
        });
    }

    @Override
    public void setPendingStateListener(PendingStateListener pendingStateListener) {
        this.pendingStateListener = pendingStateListener;
    }

    @Override
    public void onReaderTypeChanged(CardReaderType readerType) {
        // Posts the sticky change event before switching the reader type.
        getEventBus().postSticky(new CardReaderChangedEvent());
        changeReaderType(readerType, null);
    }

    /**
     * Trigger the close app dialog
     */
    void finishPaymentActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeAlertDialog);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.close_app);

        // Only the positive button acts, by posting AppFinishEvent; cancel has no listener and
        // just closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getEventBus().post(new AppFinishEvent());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public synchronized void registerToCardReader() {
        // Synchronized with unregisterFromCardReader so the flag and the registration change
        // together. It does nothing until a PaymentRequest has supplied the listener, or when this
        // instance is already registered.
        if (paymentInputListener != null && !cardReaderListenerRegistered) {
            paymentInputListener.registerCardReaderEventListener(this);
            cardReaderListenerRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterFromCardReader() {
        // Unregisters only if this instance registered earlier and a listener still exists.
        if (paymentInputListener != null && cardReaderListenerRegistered) {
            paymentInputListener.unregisterCardReaderEventListener();
            cardReaderListenerRegistered = false;
        }
    }

    @Override
    public void setShelfRequestHandler(ShelfRequestHandler shelfRequestHandler) {
        this.shelfRequestHandler = shelfRequestHandler;
    }

    @Override
    public int provideActionBarIcon() {
        return -1;
    }

    public boolean isProcessingApiRequest() {
        return mProcessingApiRequest;
    }

    public void handleConfirmationRequest(final ConfirmationRequest request) {
        // With no negative button text (null or empty) a one-button alert is shown whose positive
        // action confirms; otherwise a two-button confirmation is built from the whole request.
        if (Strings.isNullOrEmpty(request.getNegativeButton())) {
            AlertEvent.AlertListener listener = new AlertEvent.AlertListener() {
                @Override
                public void onPositiveAction() {
                    request.getConfirmationListener().onConfirm();
                }
            };

            AlertEvent alertEvent = new AlertEvent(request.getTitle(), request.getQuestion(), listener);
            new SimpleAlertHandler(this, alertEvent).showAlert();

        } else {
            ConfirmationEvent confirmationEvent = ConfirmationEvent.buildConfirmationEventFromRequest(request);
            new SimpleConfirmationHandler(this, confirmationEvent).showConfirmation();
        }
    }

    public void handleTerminalNotFoundRequest(final TerminalNotFoundRequest terminalNotFoundRequest) {
        String terminalName = terminalNotFoundRequest.terminalName();
        TerminalType terminalType = terminalNotFoundRequest.getTerminalType();

        TerminalNotFoundFragment fragment = TerminalNotFoundFragment.newInstance(terminalName, terminalType);

        // The retry/cancel listener is handed to the fragment before it is started, so its buttons
        // report back to the request's owner.
        fragment.injectRetryCancelListener(terminalNotFoundRequest.retryCancelListener());
        startFragment(fragment, ToplevelActivity.AnimationType.SlideRightToLeft);
    }

    public void handleCancelConfirmationRequest() {
        dismissCurrentFragmentDialog(getSupportFragmentManager());
    }

    private void dismissCurrentFragmentDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Removes the fragment tagged "confirmation_tag" if one is shown; the transaction is
        // committed even when empty.
        Fragment displayedFragment = fragmentManager.findFragmentByTag("confirmation_tag");
        if (displayedFragment != null) {
            ft.remove(displayedFragment);
        }

        ft.commit();
    }

    @Override
    public void onCashReceived(Long change, Long tipAmount, Long totalAmount) {
        paymentActivityFragmentState.onCashReceived(change, tipAmount, totalAmount);
    }

    @Override
    public void onCancel() {
        paymentActivityFragmentState.onCancel();
    }

    @Override
    public void setBackRequestHandler(BackRequestHandler backRequestHandler) {
        this.backRequestHandler = backRequestHandler;
    }

    protected void onBackAllowed() {
        // Ignored once the activity is finishing. An error fragment first ends the error flow and
        // then falls through to backPressed, while a completed payment is finished by its fragment
        // and returns without calling backPressed.
        if (!isFinishing()) {
            Log.v(LOG_TAG, "onBackAllowed, currentFragment=" + getSupportFragmentManager().findFragmentById(R.id.frag_container));
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frag_container);
            if (currentFragment instanceof ErrorFragment) {
                paymentActivityFragmentState.onFinishError();
            } else if (currentFragment instanceof PaymentCompleteFragment) {
                ((PaymentCompleteFragment) currentFragment).completePayment();
                return;
            }
            paymentActivityFragmentState.backPressed();
        }
    }

    @Override
    public final void onBackPressed() {
        // backRequestHandler decides whether back is allowed; it must be set through
        // setBackRequestHandler before the first back press.
        if (backRequestHandler.handleBackEvent(this)) {
            onBackAllowed();
        }
    }

    @Override
    protected PaymentLogoutCatcher getLogoutCatcher() {
        if (logoutCatcher == null) {
            // Supplies the decorated catcher to the superclass, so logout alerts on this screen
            // also cancel pending payment input.
            logoutCatcher = new PaymentLogoutCatcher(this, getEventBus(), getLocalUiController(), logoutController);
        }
        return logoutCatcher;
    }

    public boolean isCashPaymentAvailable() {
        Collection<CardReaderType> availableReaders = getAvailableReader();
        // Cash counts as available only when the available readers include CASH_PSP.
        return availableReaders.contains(CardReaderType.CASH_PSP);
    }

    @Override
    public void processPaymentInput(PaymentInputData paymentInputData) {
        // Copies the static field to a local variable, so the null check and the call use the same
        // reference even if a new PaymentRequest replaces the listener in between.
        PaymentInputListener localPaymentInputListener = PaymentActivity.paymentInputListener;
        if (localPaymentInputListener != null) {
            localPaymentInputListener.onPaymentInputComplete(paymentInputData);
        }
    }

    @Override
    public void clearBarcodes() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFrag = fm.findFragmentById(R.id.frag_container);

        // Acts only when the fragment currently in the container has that specific type; otherwise
        // nothing happens.
        if (currentFrag instanceof DhlPaymentFragment) {
            ((DhlPaymentFragment) currentFrag).clearBarcodes();
        }
    }

    @Override
    public void sendData(PaymentInputData paymentInputData) {
        // Payment input data from the payment method controller goes straight to the fragment
        // state.
        paymentActivityFragmentState.updatePaymentInputData(paymentInputData);
    }

    @Override
    public void onSignatureAborted() {
        // Both signature callbacks go to the listener kept in the retained fragment, so a listener
        // set before recreation still receives them; setUpSignatureListener must have run first.
        mRetainedFragment.getSignatureListener().onSignatureAborted();
    }

    @Override
    public void onSignatureSuccess(byte[] signatureImage) {
        mRetainedFragment.getSignatureListener().onSignatureSuccess(signatureImage);
    }

    public void setUpSignatureListener(SignatureRequest.SignatureListener signatureListener) {
        mRetainedFragment.setSignatureListener(signatureListener);
    }

    public void startAddStamp(ReceiptRequest receiptRequest) {
        // Both loyalty methods delegate to mLoyaltyFragmentState, which exists only when onCreate
        // found session data.
        mLoyaltyFragmentState.startAddStampFragment(receiptRequest);
    }

    public void startLoyalty(ReceiptRequest receiptRequest) {
        mLoyaltyFragmentState.startLoyalty(receiptRequest);
    }

    public LoyaltyFragmentState getLoyaltyFragmentState() {
        return this.mLoyaltyFragmentState;
    }

    public PaymentMethodController getPaymentMethodController() {
        // Fetched once from the application controller and cached for later calls.
        if (mPaymentMethodController == null) {
            mPaymentMethodController = generatePaymentMethodController();
        }
        return mPaymentMethodController;
    }

    public PaymentMethodController generatePaymentMethodController() {
        TalnetecApplicationProvider talnetecApplicationProvider = new TalnetecApplicationProvider();
        TalnetecApplication application = talnetecApplicationProvider.get();
        return application.getApplicationController().getPaymentMethodController();
    }

    @Override
    public void onPrinterSelected(PrinterInfo printerInfo) {
        final Fragment receiptFragment = getCurrentFragment();
        // The current fragment must itself handle printer results; otherwise checkState throws
        // IllegalStateException with this message.
        Preconditions.checkState(receiptFragment instanceof SearchPrinterDialogFragment.PrinterSelectionResultListener,
          "Printer selected callback called when receiptfragment isn't showing ; not expected");
        ((SearchPrinterDialogFragment.PrinterSelectionResultListener) receiptFragment).onPrinterSelected(printerInfo);
    }

    public ProductBasketState getProductBasketState() {
        PaymentDataFragment dataFragment = (PaymentDataFragment)
          getSupportFragmentManager().findFragmentByTag(PaymentDataFragment.TAG);
        // Throws NullPointerException until the data fragment has been added; onCreate commits
        // that add on a fresh start, and the fragment is found only after the transaction has
        // executed.
        Preconditions.checkNotNull(dataFragment, "Trying to retrieve data fragment before it is" +
          "added to the activity. Check the injection flow");
        return dataFragment.getProductBasketState();
    }

    /**
     * Prepare UiAction and execute if UiActionsBuffer is closed. otherwise add action to buffer
     */
    private void handleUiAction(final UiAction<PaymentActivity> uiAction) {
        // While the buffer is open (between onPause and onResumeFragments) the action is queued
        // and runs later in onResumeFragments; otherwise it runs now on the calling thread.
        if (mUiActionBuffer.isOpen()) {
            mUiActionBuffer.push(uiAction);
        } else {
            uiAction.call(PaymentActivity.this); // will execute immediately
        }
    }

    private void sendScannedBarcodeEvent(String content) {
        // Add barcode to event tracker
        Map<String, String> param = new HashMap<String, String>();
        param.put("code", content);
        // Each scan is tracked as a "BarcodeScanned" event with a single "code" parameter.
        mEventTracker.trackEvent("BarcodeScanned", param);
    }

    private void updateDescription(Fragment currentFrag, String barcode, String deliveryType, long amount) {
        // The first matching fragment type wins, and other fragment types are ignored. Only the
        // first branch uses the type and amount; the other two take just the barcode.
        if (currentFrag instanceof DhlPaymentFragment) {
            ((DhlPaymentFragment) currentFrag).showBarcodesAndAddToDescription(barcode, deliveryType, amount);
        } else if (currentFrag instanceof PaymentFragment) {
            ((PaymentFragment) currentFrag).updateDescription(barcode);
        } else if (currentFrag instanceof ProductPaymentFragment) {
            ((ProductPaymentFragment) currentFrag).updateDescription(barcode);
        }
    }

    private void updateTotalAmount(Fragment currentFrag, long amount) {
        if (currentFrag instanceof DhlPaymentFragment) {
            ((DhlPaymentFragment) currentFrag).updateTotalAmount(amount);
        }
    }

    /**
     * Custom log out catcher which decorates the Dialog with a listener which also send a force
     * cancel to an incoming payment input
     */
    private class PaymentLogoutCatcher extends ActivityLogoutCatcher {

        private PaymentLogoutCatcher(FragmentActivity activity, EventBus eventBus, LocalUiController localUiController,
                                     LogoutController logoutController) {
            super(activity, eventBus, localUiController, logoutController);
        }

        /**
         * Copies the title and message and wraps the original listener: the positive action first
         * runs that listener, then force-cancels pending payment input if a listener has been set.
         */
        private AlertEvent decorateLogoutAlertEvent(final LogoutAlertEvent event) {
            AlertEvent alertEvent = new AlertEvent(event.getTitle(), event.getMessage(), new AlertEvent.AlertListener() {
                @Override
                public void onPositiveAction() {
                    event.getAlertListener().onPositiveAction();
                    if (paymentInputListener != null) {
                        paymentInputListener.onPaymentForceCancelled();
                    }
                }
            });
            return alertEvent;
        }

        @Override
        public void onEventMainThread(LogoutAlertEvent logoutAlertEvent) {
            // Replaces the inherited handling of the logout alert by showing the decorated alert;
            // greenrobot's onEventMainThread delivers it on the main thread.
            AlertEvent decoratedEvent = decorateLogoutAlertEvent(logoutAlertEvent);
            SimpleAlertHandler alertHandler = new SimpleAlertHandler(PaymentActivity.this, decoratedEvent);
            alertHandler.showAlert();
        }
    }

    /**
     * A headless fragment whose instance survives configuration changes, so the signature listener
     * it stores outlives the activity that set it.
     */
    public static final class RetainedFragment extends Fragment {
        private SignatureRequest.SignatureListener mSignatureListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // setRetainInstance(true) keeps this instance across activity recreation instead of
            // destroying and recreating it.
            super.onCreate(savedInstanceState);

            // retain this fragment
            setRetainInstance(true);
        }

        public void setSignatureListener(SignatureRequest.SignatureListener signatureListener) {
            mSignatureListener = signatureListener;
        }

        public SignatureRequest.SignatureListener getSignatureListener() {
            return mSignatureListener;
        }
    }
}
