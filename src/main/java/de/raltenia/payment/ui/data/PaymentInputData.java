/*
 * Immutable payment input in which amount and currency are required and order id, product, VAT,
 * pre-order and surcharge are optional. Instances are made through the nested Builder, which
 * rejects a null currency, or rebuilt from a Parcel. Optional values are stored as nullable
 * references and returned wrapped in Guava Optional. The parcel constructor must read fields in
 * the same order writeToParcel writes them.
 */
package de.raltenia.payment.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.shelf.extended.PreOrder;

import java.util.Currency;

public final class PaymentInputData implements Parcelable {
    private final long mAmount;
    private final Currency mCurrency;
    private final String mOrderId;
    private final Product mProduct;
    /**
     * Boxed so that a missing VAT can be told apart from a VAT of 0.
     */
    private final Integer mVat;
    private final PreOrder mPreOrder;
    private final Long mAmountSurcharge;

    public static final Creator<PaymentInputData> CREATOR = new Parcelable.Creator<PaymentInputData>() {
        @Override
        public PaymentInputData createFromParcel(Parcel parcel) {
            return new PaymentInputData(parcel);
        }

        @Override
        public PaymentInputData[] newArray(int size) {
            return new PaymentInputData[size];
        }
    };

    /**
     * Parameter order differs from the field order; build() passes its values in this
     * constructor's order, so the two must change together.
     */
    private PaymentInputData(long amount, Currency currency, Long surcharge, Product product, String paymentId, Integer productVat, PreOrder order) {
        mAmount = amount;
        mCurrency = currency;
        mAmountSurcharge = surcharge;
        mOrderId = paymentId;
        mProduct = product;
        mVat = productVat;
        mPreOrder = order;
    }

    /**
     * Mirrors writeToParcel step by step. The currency is rebuilt from its ISO code, and the boxed
     * surcharge and VAT travel as Serializable so that null survives the round trip.
     */
    private PaymentInputData(Parcel parcel) {
        mAmount = parcel.readLong();
        mCurrency = Currency.getInstance(parcel.readString());
        mAmountSurcharge = (Long) parcel.readSerializable();
        mOrderId = parcel.readString();
        // This class's loader is used to resolve Product and PreOrder.
        mProduct = parcel.readParcelable(getClass().getClassLoader());
        mVat = (Integer) parcel.readSerializable();
        mPreOrder = parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Preconditions.checkNotNull(dest);
        dest.writeLong(mAmount);
        // Only the code is written, for example "EUR", and Currency.getInstance turns it back into
        // the shared instance.
        dest.writeString(mCurrency.getCurrencyCode());
        dest.writeSerializable(mAmountSurcharge);
        dest.writeString(mOrderId);
        dest.writeParcelable(mProduct, 0);
        dest.writeSerializable(mVat);
        dest.writeParcelable(mPreOrder, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getAmount() {
        return mAmount;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public Optional<String> getOrderId() {
        return Optional.fromNullable(mOrderId);
    }

    public Optional<Product> getProduct() {
        return Optional.fromNullable(mProduct);
    }

    public Optional<Integer> getProductVat() {
        return Optional.fromNullable(mVat);
    }

    public Optional<PreOrder> getPreOrder() {
        return Optional.fromNullable(mPreOrder);
    }

    public Optional<Long> getAmountSurcharge() {
        return Optional.fromNullable(mAmountSurcharge);
    }


    /**
     * Takes the required amount and currency in the constructor and the optional values through
     * chained setters. A setter called twice keeps the last value, and passing null clears it.
     */
    public static class Builder {

        private final long mAmount;
        private final Currency mCurrency;
        private String mOrderId;
        private Product mProduct;
        private Integer mVat;
        private PreOrder mPreOrder;
        private Long mAmountSurcharge;

        public Builder(long amount, Currency currency) {
            // A null currency is rejected here, before any instance exists, so every built
            // PaymentInputData has a currency for writeToParcel.
            Preconditions.checkNotNull(currency, "Currency can not be null");
            mAmount = amount;
            mCurrency = currency;
        }

        public Builder orderId(String orderId) {
            mOrderId = orderId;
            return this;
        }

        public Builder product(Product product) {
            mProduct = product;
            return this;
        }

        public Builder vat(Integer vat) {
            mVat = vat;
            return this;
        }

        public Builder order(PreOrder order) {
            mPreOrder = order;
            return this;
        }

        public Builder surcharge(Long amountSurcharge) {
            mAmountSurcharge = amountSurcharge;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one builder can produce
         * several inputs.
         */
        public PaymentInputData build() {
            return new PaymentInputData(mAmount, mCurrency, mAmountSurcharge, mProduct, mOrderId, mVat, mPreOrder);
        }
    }
}
