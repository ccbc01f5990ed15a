/*
 * Holds the data a receipt screen shows after a payment and waits on the app's event bus for the
 * user's choice. After registerForEvents, the first ReceiptSendEvent or ReceiptSkipEvent reaches
 * the ReceiptListener, either as a requested email address or as a skip. The request then
 * unregisters, so only one outcome per registration reaches the listener.
 */
package de.raltenia.payment.ui.requests;

import com.google.common.base.Optional;

import de.raltenia.payment.event.receipt.ReceiptSendEvent;
import de.raltenia.payment.event.receipt.ReceiptSkipEvent;
import de.raltenia.payment.injection.EventBusProvider;
import de.raltenia.payment.injection.TalnetecApplicationProvider;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.greenrobot.event.EventBus;

public class ReceiptRequest extends Request implements EventBusCallbackListener {

    private final ReceiptListener mReceiptListener;
    private final TransactionData mTransactionData;
    private PaymentResult mPaymentResult;
    private final boolean mEnablePrinting;
    private final LoyaltyData mLoyaltyData;
    private final boolean mIsLoyaltyActivated;
    private final boolean mIsRetrySend;
    private EventBus mEventBus;
    private final String mCardToken;

    public ReceiptRequest(PaymentResult status,
                          TransactionData transactionData,
                          String cardToken,
                          boolean enablePrinting,
                          LoyaltyData loyaltyData,
                          boolean isLoyaltyActivated,
                          boolean isRetrySend,
                          ReceiptListener receiptListener) {
        mPaymentResult = status;
        mTransactionData = transactionData;
        mEnablePrinting = enablePrinting;
        mLoyaltyData = loyaltyData;
        mIsLoyaltyActivated = isLoyaltyActivated;
        mIsRetrySend = isRetrySend;
        mCardToken = cardToken;
        mReceiptListener = receiptListener;

        // The bus is looked up through a provider chain at construction time, so this request
        // always talks to the bus that EventBusProvider returns for the application.
        final TalnetecApplicationProvider talnetecApplicationProvider = new TalnetecApplicationProvider();
        EventBusProvider eventBusProvider = new EventBusProvider(talnetecApplicationProvider.get());

        mEventBus = eventBusProvider.get();
    }

    public TransactionData getTransactionData() {
        return mTransactionData;
    }

    public PaymentResult getPaymentResult() {
        return mPaymentResult;
    }

    public LoyaltyData getLoyaltyData() {
        return mLoyaltyData;
    }

    /**
     * Returns an absent Guava Optional when no card token was given, so callers need no null
     * check.
     */
    public Optional<String> getCardToken() {
        return Optional.fromNullable(mCardToken);
    }

    public boolean isLoyaltyActivated() {
        return mIsLoyaltyActivated;
    }

    public boolean shouldEnablePrinting() {
        return mEnablePrinting;
    }

    public boolean isRetrySendCall() {
        return mIsRetrySend;
    }

    /**
     * Nothing is delivered until this is called; greenrobot EventBus finds the onEventMainThread
     * methods below by their name and runs them on the main thread.
     */
    public void registerForEvents() {
        mEventBus.register(this);
    }

    public void onEventMainThread(ReceiptSendEvent event) {
        String email = event.getEmail();
        mReceiptListener.onReceiptRequested(email);

        // Unregistering after the first event means a later send or skip event is ignored unless
        // registerForEvents is called again.
        mEventBus.unregister(this);
    }

    public void onEventMainThread(ReceiptSkipEvent event) {
        mReceiptListener.onReceiptSkipped();

        mEventBus.unregister(this);
    }

    public interface ReceiptListener {

        void onReceiptRequested(String email);

        void onReceiptSkipped();
    }
}
