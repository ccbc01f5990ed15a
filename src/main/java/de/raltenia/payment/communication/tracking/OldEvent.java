package de.raltenia.payment.communication.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracking event in the old form, with the amount as text. {@link Tracker} fills it and
 * converts it into an {@link Event} for upload; the tip is kept but not uploaded.
 */
@Deprecated
public class OldEvent {
    private String event;
    private String timestamp;
    private String merchantId;
    private String paymentCountry;
    private String transactionId;
    private String paymentId;
    private String amount;
    private String tip;
    private String currency;
    /**
     * Starts empty, so values can be put into it straight away.
     */
    private Map<String, String> data = new HashMap<>();

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPaymentCountry() {
        return paymentCountry;
    }

    public void setPaymentCountry(String paymentCountry) {
        this.paymentCountry = paymentCountry;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * The amount in minor units as decimal text, or null.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The live map: values put into it belong to this event.
     */
    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OldEvent{event=" + event + ", timestamp=" + timestamp + ", merchantId=" + merchantId
                + ", paymentCountry=" + paymentCountry + ", transactionId=" + transactionId
                + ", paymentId=" + paymentId + ", amount=" + amount + ", tip=" + tip
                + ", currency=" + currency + ", data=" + data + '}';
    }
}
