/*
 * Describes one tracked app event as a fixed set of Gson-serialized fields, built through the
 * nested Builder. The builder's setMerchant, setTerminal and setTransaction copy values out of
 * merchant, terminal and purchase objects, each ignoring a null argument, and put extra values
 * into a string map. build fills a missing timestamp, adds the network type to the map and hands
 * every field to the protected constructor.
 */
package de.raltenia.payment.communication.tracking;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.util.GsonSerializable;
import de.raltenia.payment.util.NetworkInformationHelper;

import java.util.Map;

/**
 * An event is a record of relevant data related to an action that happened inside the app.
 * <p>
 * Each event is associated with a timestamp.
 */
@GsonSerializable
public class Event {
    /**
     * The amount.
     */
    @SerializedName("amount") private final Long mAmount;

    /**
     * The currency used. For example "EUR".
     */
    @SerializedName("currency") private final String mCurrency;

    /**
     * Any additional data.
     */
    @SerializedName("data") private final Map<String, String> mData;

    /**
     * The event that we are signaling to the server.
     */
    @SerializedName("event") private final String mEvent;

    /**
     * The merchant id.
     */
    @SerializedName("merchantId") private final String mMerchantId;

    /**
     * The country in which the user operates.
     */
    @SerializedName("paymentCountry") private final String mPaymentCountry;

    /**
     * The payment id.
     */
    @SerializedName("paymentId") private final String mPaymentId;

    /**
     * The UTC timestamp of the event.
     */
    @SerializedName("timestamp") private final String mTimestamp;

    /**
     * The transaction id.
     */
    @SerializedName("transactionId") private final String mTransactionId;

    /**
     * Receives the amount as an Optional and stores null when it is absent, so the serialized
     * field is a plain Long.
     */
    protected Event(
            Optional<Long> amount,
            String currency,
            Map<String, String> data,
            String event,
            String merchantId,
            String paymentCountry,
            String paymentId,
            String timestamp,
            String transactionId) {
        mAmount = amount.orNull();
        mCurrency = currency;
        // The map is stored as given, without copying, so the event shares it with the builder
        // that made it.
        mData = data;
        mEvent = event;
        mMerchantId = merchantId;
        mPaymentCountry = paymentCountry;
        mPaymentId = paymentId;
        mTimestamp = timestamp;
        mTransactionId = transactionId;
    }

    /**
     * Wraps the stored amount again, so callers never see the null used for an absent amount.
     */
    public Optional<Long> getAmount() {
        return Optional.fromNullable(mAmount);
    }

    public String getCurrency() {
        return mCurrency;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getEvent() {
        return mEvent;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getPaymentCountry() {
        return mPaymentCountry;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Only the data-map methods are synchronized; the other setters are plain field writes.
     * setData replaces the map while addData writes into whichever map is current, so data added
     * before a later setData call is lost.
     */
    public static class Builder {
        private Optional<Long> mAmount = Optional.absent();
        private String mCurrency;
        private Map<String, String> mData = Maps.newHashMap();
        private String mEvent;
        private String mMerchantId;
        private String mPaymentCountry;
        private String mPaymentId;
        private String mTimestamp;
        private String mTransactionId;

        public Builder setAmount(Long amount) {
            // A null amount leaves the amount absent rather than storing null.
            mAmount = Optional.fromNullable(amount);
            return this;
        }

        public Builder setCurrency(String currency) {
            mCurrency = currency;
            return this;
        }

        public synchronized Builder setData(Map<String, String> data) {
            mData = data;
            return this;
        }

        public synchronized Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public synchronized Builder addData(Map<String, String> data) {
            mData.putAll(data);
            return this;
        }

        public Builder setEvent(String event) {
            mEvent = event;
            return this;
        }

        public Builder setMerchantId(String merchantId) {
            mMerchantId = merchantId;
            return this;
        }

        public Builder setPaymentCountry(String paymentCountry) {
            mPaymentCountry = paymentCountry;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            mPaymentId = paymentId;
            return this;
        }

        public Builder setTimestamp(String timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            mTransactionId = transactionId;
            return this;
        }

        public Builder setMerchant(MerchantData merchantData) {
            if (merchantData != null) {
                // The merchant id is taken from the master account data, not from the merchant
                // object itself.
                setMerchantId(merchantData.masterAccountData().id());
                setPaymentCountry(merchantData.paymentCountry());
            }
            return this;
        }

        public Builder setTerminal(AdyenTerminalData terminalData) {
            if (terminalData != null) {
                addData("shuttleId", terminalData.terminalId().id());
                addData("shuttleName", terminalData.friendlyName());
                // An absent terminal version becomes a null value under "shuttleVersion"; HashMap
                // accepts null values.
                addData("shuttleVersion", terminalData.terminalVersion().orNull());
            }
            return this;
        }

        /**
         * Fields come from the first payment only; with no payments, amount, payment id and
         * currency keep whatever was set before. The completed status and the terminal are copied
         * whether or not payments exist.
         */
        public Builder setTransaction(Purchase purchase) {
            if (purchase != null) {
                setTransactionId(purchase.getTransactionStub());
                if (purchase.hasPayments()) {
                    final OldPayment payment = purchase.getFirstPayment();
                    if (payment != null) {
                        setAmount(payment.getBaseAmount());
                        setPaymentId(payment.getPaymentStub());
                        setCurrency(payment.getCurrency().getCurrencyCode());
                        if (payment.getOldPsp() != null) {
                            addData("psp", payment.getOldPsp().name());
                        }
                        if (payment.getAmountTip().isPresent()) {
                            // The tip is stored as its text form through string concatenation, so
                            // a tip of 150 becomes "150".
                            addData("tip", payment.getAmountTip().get() + "");
                        }
                    }
                }
                if (purchase.getCompletedStatus() != null) {
                    addData("completed_status", purchase.getCompletedStatus().name());
                }
                if (purchase.getTerminal() != null) {
                    // Delegates to setTerminal, so the shuttle entries land in the same data map.
                    setTerminal(purchase.getTerminal());
                }
            }
            return this;
        }

        /**
         * The timestamp is taken at build time, not when the builder was made. The network type is
         * read anew on every build and overwrites any "network_type" entry set earlier. Because
         * the builder's own map is passed on, calling build twice yields events that share one
         * map.
         */
        public Event build() {
            initializeUnsetValues();
            mData.put("network_type", NetworkInformationHelper.getNetworkType());
            return new Event(mAmount, mCurrency, mData, mEvent, mMerchantId, mPaymentCountry, mPaymentId, mTimestamp, mTransactionId);
        }

        /**
         * Only the timestamp has a default; every other unset field stays null in the event.
         */
        private void initializeUnsetValues() {
            if (mTimestamp == null) {
                mTimestamp = Tracker.getUtcTimestamp();
            }
        }

    }
}
