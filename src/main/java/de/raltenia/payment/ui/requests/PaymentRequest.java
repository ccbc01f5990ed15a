/*
 * Request that starts a payment, carrying country code, currency, amount, description, optional
 * image, order id and a listener for the payment input outcome. Two public constructors delegate
 * to a third. The plain one passes no image, amount 0 and no description. The API one copies
 * currency, image, amount, description and order id from an ApiController.ApiPaymentRequest and
 * flags the request as coming from the API. The listener is kept only inside a wrapper that
 * forwards every call.
 */
package de.raltenia.payment.ui.requests;

import de.raltenia.payment.controller.PaymentInputListener;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;
import de.raltenia.payment.ui.data.PaymentInputData;

import java.util.Currency;

public class PaymentRequest extends Request {


    private final CardReaderType mReaderType;
    private final MerchantProduct mMerchantProduct;
    private final Currency mCurrency;
    private final byte[] mImage;
    private final int mAmount;
    private final String mDescription;
    /**
     * Not final, because the API constructor assigns it after delegating and the delegated
     * constructor sets it to null.
     */
    private String mOrderId;
    /**
     * Left at false unless the API constructor ran.
     */
    private boolean mIsApiRequest;
    private final String mCountryCode;
    private final PaymentInputListener mPaymentInputListener;

    public PaymentRequest(String paymentCountry, Currency currency, CardReaderType cardReaderType, MerchantProduct merchantProduct, PaymentInputListener listener) {
        this(paymentCountry, cardReaderType, merchantProduct, listener, currency, null, 0, null);
    }

    public PaymentRequest(String paymentCountry, CardReaderType cardReaderType, MerchantProduct merchantProduct, PaymentInputListener listener, ApiController.ApiPaymentRequest request) {
        this(paymentCountry, cardReaderType, merchantProduct, listener, request.getCurrency(), request.getImage(), request.getAmount(), request.getDescription());
        // Runs after the delegated constructor has set mOrderId to null, so the order id from the
        // API request wins.
        mOrderId = request.getOrderId();
        mIsApiRequest = true;
    }

    public PaymentRequest(String countryCode, CardReaderType cardReaderType, MerchantProduct merchantProduct, PaymentInputListener listener, Currency currency, byte[] image, int amount, String description) {
        mCountryCode = countryCode;
        mReaderType = cardReaderType;
        // Only the wrapper is stored; the listener passed in can be reached only through it.
        mPaymentInputListener = proxy(listener);
        mCurrency = currency;
        mImage = image;
        mAmount = amount;
        mDescription = description;
        mOrderId = null;
        mMerchantProduct = merchantProduct;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it are visible to this request.
     */
    public byte[] getImage() {
        return mImage;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public PaymentInputListener getPaymentInputListener() {
        return mPaymentInputListener;
    }

    public boolean isApiRequest() {
        return mIsApiRequest;
    }

    /**
     * Pure forwarder. Unlike the cash and manual card wrappers, none of these methods changes
     * request status.
     */
    private PaymentInputListener proxy(final PaymentInputListener paymentInputListener) {
        return new PaymentInputListener() {
            @Override
            public void onPaymentForceCancelled() {
                paymentInputListener.onPaymentForceCancelled();
            }

            @Override
            public void onPaymentInputComplete(PaymentInputData paymentInputData) {
                paymentInputListener.onPaymentInputComplete(paymentInputData);
            }

            @Override
            public void registerCardReaderEventListener(CardReaderEventListener cardReaderListener) {
                paymentInputListener.registerCardReaderEventListener(cardReaderListener);
            }

            @Override
            public void unregisterCardReaderEventListener() {
                paymentInputListener.unregisterCardReaderEventListener();
            }
        };
    }

    public interface CardReaderEventListener {
        void onCardReaderDisconnected();
        void onCardReaderConnected();
    }

}
