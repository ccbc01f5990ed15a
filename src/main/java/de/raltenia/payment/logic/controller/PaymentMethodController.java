/*
 * Decides what happens when the user picks a card reader for a payment. The amount is first
 * checked against the limits of the session's payment options. Then the payment starts at once, or
 * the reader is switched first, or the listener is told the amount is out of bounds. The
 * constructor collects the supported readers and derives overall amount bounds from their merchant
 * products. A start after a reader switch goes through the event bus: a successful switch sets a
 * pending flag, the next reader-connected event consumes it and calls the start listener, and a
 * reader-changed event clears it.
 */
package de.raltenia.payment.logic.controller;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.commons.NetworkHelper;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.injection.TalnetecApplicationProvider;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.CardReaderUtils;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionConfiguration;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;
import de.raltenia.payment.logic.data.payment.PaymentHandler;
import de.raltenia.payment.logic.data.payment.PaymentOption;
import de.raltenia.payment.logic.data.payment.PaymentType;
import de.raltenia.payment.logic.data.payment.PspConfigurationData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.payment.CardReaderChangedEvent;
import de.raltenia.payment.ui.payment.CardReaderConnectedEvent;
import de.raltenia.payment.ui.payment.PaymentMethodSelectionDialogFragment;
import de.raltenia.payment.ui.payment.PaymentMethodSelectionListener;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.raltenia.payment.util.WorkflowWorkarounds;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PaymentMethodController {

    private Context mApplicationContext;

    private List<CardReaderType> mAvailableReaders;

    /**
     * Held as an Optional so start requests are skipped while no listener is registered; a null
     * listener is stored as absent.
     */
    private Optional<StartPaymentListener> mStartPaymentListener = Optional.absent();
    private PaymentInputDataListener mPaymentInputDataListener;

    private final TransactionEngineController mTransactionEngineController;

    private EventBus mEventBus;

    private SessionDataController mSessionDataController;

    private String mPaymentCountry;

    private NetworkHelper mNetworkHelper;

    private ApplicationController mApplicationController;

    /**
     * Minimum of all registered payment methods
     */
    private long mMinPaymentAmount;

    /**
     * Maximum of all registered payment methods
     */
    private long mMaxPaymentAmount;

    /**
     * Set by a successful reader change in onPaymentMethodSelected and consumed by the next
     * CardReaderConnectedEvent, which then starts the payment; a CardReaderChangedEvent clears it.
     */
    protected boolean mStartPaymentAfterNextCardReaderConnectedEvent = false;

    /**
     * The application controller must be assigned before its event bus and supported reader types
     * are read; the reader list and amount bounds are computed here and not recomputed later.
     */
    public PaymentMethodController(final Context context,
                                   final TransactionEngineController transactionEngineController,
                                   final ApplicationController applicationController, String paymentCountry) {
        mApplicationController = applicationController;
        mEventBus = applicationController.getEventBus();
        mApplicationContext = context;
        mTransactionEngineController = transactionEngineController;
        mPaymentCountry = paymentCountry;

        injectMembers(context);

        final Collection<CardReaderType> readerTypes = mApplicationController.getCurrentlySupportedReaderTypes();
        initPaymentMethods(readerTypes);
    }

    /**
     * Builds the network helper from the system connectivity service and takes the session data
     * controller from the application's object graph, not from constructor arguments.
     */
    private void injectMembers(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkHelper = new NetworkHelper(connectivityManager);
        TalnetecApplicationProvider applicationProvider = new TalnetecApplicationProvider();
        mSessionDataController = applicationProvider.get().getApplicationGraph().get(SessionDataController.class);
    }

    /**
     * Returns true only when a session exists and the first payment option matching the reader
     * holds the amount within its inclusive bounds; every other path returns false. Only the
     * option's first handler and that handler's first PSP configuration are read. With bounds 100
     * to 50000, an amount of 100 or 50000 passes and 50001 fails.
     */
    private boolean checkAmount(long amountToBeChecked, CardReaderType cardReaderType) {

        Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();

        if (!sessionDataOptional.isPresent()) {
            return false;
        }
        SessionData sessionData = sessionDataOptional.get();

        ImmutableSet<PaymentOption> paymentOptions = sessionData.merchantData().paymentOptions();
        for (PaymentOption currentPaymentOption : paymentOptions) {
            // The Miura reader takes its limits from the CARD option too (the mapping only knows ADYEN).
            if (cardReaderType != CardReaderUtils.paymentTypeToCardReaderType(currentPaymentOption.getPaymentType())
                    && !(cardReaderType == CardReaderType.MIURA_CHIP && currentPaymentOption.getPaymentType() == PaymentType.CARD)) {
                continue;
            }
            PaymentHandler paymentHandler = currentPaymentOption.getHandlers().get(0);
            PspConfigurationData pspConfigurationData = paymentHandler.getPsps().get(0);

            long maximumAmount = pspConfigurationData.getMaximumAmount();
            long minimumAmount = pspConfigurationData.getMinimumAmount();
            return (maximumAmount >= amountToBeChecked && minimumAmount <= amountToBeChecked);
        }

        return false;
    }

    /**
     * Drops any pending start, so a later connection does not start a payment for an earlier
     * selection; removing the sticky event stops it from being delivered again on the next
     * registerSticky.
     */
    public void onEventMainThread(CardReaderChangedEvent event) {
        mStartPaymentAfterNextCardReaderConnectedEvent = false;
        mEventBus.removeStickyEvent(event);
    }

    /**
     * The flag is reset before the listener is called, so one reader change starts at most one
     * payment even if more connected events follow.
     */
    public void onEventMainThread(CardReaderConnectedEvent event) {
        if (mStartPaymentAfterNextCardReaderConnectedEvent) {
            mStartPaymentAfterNextCardReaderConnectedEvent = false;
            if (mStartPaymentListener.isPresent()) {
                mStartPaymentListener.get().onStartPayment();
            }
        }
    }

    /**
     * Registering as sticky delivers any reader events the bus still holds at once, so a change or
     * connection posted before registration is still handled.
     */
    public void registerStartPaymentListener(StartPaymentListener listener) {
        mStartPaymentListener = Optional.fromNullable(listener);
        mEventBus.registerSticky(this);
    }

    public void registerPaymentInputDataListener(PaymentInputDataListener listener) {
        mPaymentInputDataListener = listener;
    }

    /**
     * While unregistered, reader events are not seen, so a pending start flag stays set until an
     * event arrives after the next registration.
     */
    public void unregisterStartPaymentListener() {
        mEventBus.unregister(this);
        mStartPaymentListener = Optional.absent();
    }

    public void unregisterPaymentInputDataListener() {
        mPaymentInputDataListener = null;
    }

    /**
     * The selection is tracked at the end in every branch. When checkAmount passes, the input data
     * goes to the data listener first. The reader is then changed when the engine needs
     * initialising or the reader differs, and the start waits for the connected event; otherwise
     * the payment starts at once. When checkAmount fails, the listener gets onAmountOutOfBounds
     * with a bound taken from the merchant product.
     */
    public void onPaymentMethodSelected(final Activity activity, final PaymentMethodSelectionListener listener, final CardReaderType selectedReaderType,
                                        final PaymentInputData paymentInputData, final String currency) {
        // get the current reader type
        final CardReaderType currentReaderType = mTransactionEngineController.getCurrentReaderType();

        final long amountInMinorUnits = paymentInputData.getAmount();
        final boolean isAmountInvalid = !checkAmount(amountInMinorUnits, selectedReaderType);

        if (!isAmountInvalid) { // amount is valid

            if (mPaymentInputDataListener != null) {
                mPaymentInputDataListener.sendData(paymentInputData);
            }

            // if there is no/empty session or the selection differs from the current reader type
            final boolean isTransactionEngineInitialisationRequired = mApplicationController.isTransactionEngineInitialisationRequired();
            if (isTransactionEngineInitialisationRequired || selectedReaderType != currentReaderType) {

                mApplicationController.onUserChangedCardReader(selectedReaderType,
                        new ApplicationEventHandler.CardReaderChangeCompletionListener() {
                            @Override
                            public void onError(String title, String message) {
                                listener.onError(title, message);
                            }

                            @Override
                            public void onBluetoothUnavailableError() {
                                String title = mApplicationContext.getString(R.string.no_bluetooth);
                                String message = mApplicationContext.getString(R.string.no_bluetooth_no_cnp);
                                listener.onError(title, message);
                            }

                            @Override
                            public void onSuccess(MerchantProduct merchantProduct) {
                                // The payment is not started here; it waits until the newly chosen
                                // reader reports that it is connected.
                                mStartPaymentAfterNextCardReaderConnectedEvent = true;
                            }
                        });

            } else {
                if (mStartPaymentListener.isPresent()) {
                    mStartPaymentListener.get().onStartPayment();
                }
            }

        } else {
            // if we are outside the interval, then fail fast without explicitly using the transaction engine
            MerchantProduct product = WorkflowWorkarounds.getMerchantProduct(selectedReaderType);
            CardReaderType reader = product.getReader();
            String name = CardReaderUtils.getNameStringId(mApplicationContext.getResources(), reader);

            // Uses the merchant product's limits, not the session's: an amount above the product
            // maximum is reported with false and that maximum, and the else branch reports the
            // minimum with true.
            if (product.getMaxPaymentAmount() < amountInMinorUnits) {
                listener.onAmountOutOfBounds(false, product.getMaxPaymentAmount(), name, mPaymentCountry);
            } else { // product.getMinPaymentAmount() > amountInMinorUnits:
                listener.onAmountOutOfBounds(true, product.getMinPaymentAmount(), name, mPaymentCountry);
            }
        }

        MerchantData merchantData = null;
        // the selection is tracked even without a session, then with no merchant data
        if (mSessionDataController.getCurrentSessionData().isPresent()) {
            SessionData sessionData = mSessionDataController.getCurrentSessionData().get();
            merchantData = sessionData.merchantData();
        }
        Tracker.trackPaymentMethodSelected(merchantData, selectedReaderType, mApplicationContext);
    }

    public void showPaymentMethodSelectionDialog(FragmentManager fragmentManager) {
        // Without a network connection the network settings dialog is shown instead of the reader
        // list.
        if (mNetworkHelper.isNetworkConnectedOrConnecting()) {
            String title = mApplicationContext.getString(R.string.please_select_method);
            PaymentMethodSelectionDialogFragment.newInstance(title, mAvailableReaders).show(
                    fragmentManager, PaymentMethodSelectionDialogFragment.LOG_TAG);
        } else {
            SettingsUtils.getNetworkSettingsDialog(mApplicationContext).show(fragmentManager, null);
        }
    }

    /**
     * Stores the available card readers and derives the payment amount bounds from their merchant products.
     */
    private void initPaymentMethods(final Collection<CardReaderType> supportedMethods) {
        // Null and empty input both give an empty list, so the loop below and the selection dialog
        // never see null.
        if ((supportedMethods != null) && !supportedMethods.isEmpty()) {
            mAvailableReaders = new ArrayList<>(supportedMethods);
        } else {
            mAvailableReaders = new ArrayList<>();
        }

        // The bounds start at 100 and 999999 and can only widen. For example, a single reader
        // whose product allows 50 to 500000 gives 50 and 999999.
        mMinPaymentAmount = 100L;
        mMaxPaymentAmount = 999999L;
        // iterate through the available readers and find the minimum and maximum amount allowed among the different readers
        for(CardReaderType cardReaderType : mAvailableReaders) {
            MerchantProduct merchantProduct = WorkflowWorkarounds.getMerchantProduct(cardReaderType);
            mMinPaymentAmount = Math.min(mMinPaymentAmount, merchantProduct.getMinPaymentAmount());
            mMaxPaymentAmount = Math.max(mMaxPaymentAmount, merchantProduct.getMaxPaymentAmount());
        }
    }

    public long getMinPaymentAmount() {
        return mMinPaymentAmount;
    }

    public long getMaxPaymentAmount() {
        return mMaxPaymentAmount;
    }

    /**
     * Returns absent when there is no session, when the merchant has the register enabled, or when
     * it has no transaction configuration; otherwise returns the configuration's own optional
     * rate.
     */
    public Optional<Integer> getSurchargeRate() {
        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        if (sessionData.isPresent()) {
        	MerchantData merchantData = sessionData.get().merchantData();
        	if (merchantData.isRegisterEnabled() || !merchantData.getTransactionConfiguration().isPresent()) {
        		return Optional.absent();
        	} else {
        		TransactionConfiguration transactionConfiguration = merchantData.getTransactionConfiguration().get();
        		return transactionConfiguration.getSurchargeRate();
        	}
        } else {
        	return Optional.absent();
        }
    }

    public interface PaymentInputDataListener {
        void sendData(PaymentInputData paymentInputData);
    }

    public interface StartPaymentListener {
        void onStartPayment();
    }

}
