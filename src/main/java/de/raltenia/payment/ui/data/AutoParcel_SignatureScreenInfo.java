/*
 * Concrete immutable value holder behind SignatureScreenInfo, storing nine values and implementing
 * equality, hashing and parcelling over all of them. The main constructor rejects null payment
 * country, card data and terminal type; tip, surcharge and product may be null. writeToParcel
 * writes every field with writeValue in one fixed order, and the private parcel constructor reads
 * them back in that same order. It then passes them through the main constructor, so unparcelled
 * instances get the same null checks.
 */
package de.raltenia.payment.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.Product;

final class AutoParcel_SignatureScreenInfo extends SignatureScreenInfo {

    /**
     * Typed to the abstract SignatureScreenInfo so callers can unparcel through the base type
     * without naming this class.
     */
    public static final Parcelable.Creator<SignatureScreenInfo> CREATOR =
            new Parcelable.Creator<SignatureScreenInfo>() {
                @Override
                public SignatureScreenInfo createFromParcel(Parcel in) {
                    return new AutoParcel_SignatureScreenInfo(in);
                }

                @Override
                public SignatureScreenInfo[] newArray(int size) {
                    return new SignatureScreenInfo[size];
                }
            };

    /**
     * Passed to every readValue call so that app classes such as CardData and Product can be
     * resolved when unparcelling.
     */
    private static final ClassLoader CL = AutoParcel_SignatureScreenInfo.class.getClassLoader();

    private final long getAmount;
    private final long getTotalAmount;
    /**
     * Nullable; the base class turns a null here into an absent Optional.
     */
    private final Long tipAmount;
    private final Long surchargeAmount;
    private final int getSurchargeRate;
    private final String getPaymentCountry;
    private final CardData getCardData;
    private final Product product;
    private final String getTerminalType;

    /**
     * Package-private, so instances are normally made through SignatureScreenInfo.create or the
     * parcel constructor.
     */
    AutoParcel_SignatureScreenInfo(
            long getAmount,
            long getTotalAmount,
            Long tipAmount,
            Long surchargeAmount,
            int getSurchargeRate,
            String getPaymentCountry,
            CardData getCardData,
            Product product,
            String getTerminalType) {
        this.getAmount = getAmount;
        this.getTotalAmount = getTotalAmount;
        this.tipAmount = tipAmount;
        this.surchargeAmount = surchargeAmount;
        this.getSurchargeRate = getSurchargeRate;
        // Fails fast with a NullPointerException naming the field, so equals and hashCode can
        // later dereference this field without a null check.
        if (getPaymentCountry == null) {
            throw new NullPointerException("Null getPaymentCountry");
        }
        this.getPaymentCountry = getPaymentCountry;
        if (getCardData == null) {
            throw new NullPointerException("Null getCardData");
        }
        this.getCardData = getCardData;
        this.product = product;
        if (getTerminalType == null) {
            throw new NullPointerException("Null getTerminalType");
        }
        this.getTerminalType = getTerminalType;
    }

    @Override
    public long getAmount() {
        return getAmount;
    }

    @Override
    public long getTotalAmount() {
        return getTotalAmount;
    }

    @Override
    Long tipAmount() {
        return tipAmount;
    }

    @Override
    Long surchargeAmount() {
        return surchargeAmount;
    }

    @Override
    public int getSurchargeRate() {
        return getSurchargeRate;
    }

    @Override
    public String getPaymentCountry() {
        return getPaymentCountry;
    }

    @Override
    public CardData getCardData() {
        return getCardData;
    }

    @Override
    Product product() {
        return product;
    }

    @Override
    public String getTerminalType() {
        return getTerminalType;
    }

    @Override
    public String toString() {
        return "SignatureScreenInfo{"
                + "getAmount=" + getAmount + ", "
                + "getTotalAmount=" + getTotalAmount + ", "
                + "tipAmount=" + tipAmount + ", "
                + "surchargeAmount=" + surchargeAmount + ", "
                + "getSurchargeRate=" + getSurchargeRate + ", "
                + "getPaymentCountry=" + getPaymentCountry + ", "
                + "getCardData=" + getCardData + ", "
                + "product=" + product + ", "
                + "getTerminalType=" + getTerminalType
                + "}";
    }

    /**
     * Accepts any SignatureScreenInfo and compares through the other object's accessors, so the
     * test is by values, not by concrete class. The three nullable fields are compared null-safely
     * and the rest directly.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SignatureScreenInfo) {
            SignatureScreenInfo that = (SignatureScreenInfo) o;
            return (this.getAmount == that.getAmount())
                    && (this.getTotalAmount == that.getTotalAmount())
                    && ((this.tipAmount == null) ? (that.tipAmount() == null)
                    : this.tipAmount.equals(that.tipAmount()))
                    && ((this.surchargeAmount == null) ? (that.surchargeAmount() == null)
                    : this.surchargeAmount.equals(that.surchargeAmount()))
                    && (this.getSurchargeRate == that.getSurchargeRate())
                    && (this.getPaymentCountry.equals(that.getPaymentCountry()))
                    && (this.getCardData.equals(that.getCardData()))
                    && ((this.product == null) ? (that.product() == null)
                    : this.product.equals(that.product()))
                    && (this.getTerminalType.equals(that.getTerminalType()));
        }
        return false;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
     * the field's hash, with null counting as 0. Each long is folded by XORing its high 32 bits
     * into the low ones and narrowed to int. For an amount of 1500 the high part is 0, so the
     * first step gives 1000003 ^ 1500. Equal field values give equal hashes, matching equals.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (getAmount >>> 32) ^ getAmount;
        h *= 1000003;
        h ^= (getTotalAmount >>> 32) ^ getTotalAmount;
        h *= 1000003;
        h = h ^ ((tipAmount == null) ? 0 : this.tipAmount.hashCode());
        h *= 1000003;
        h = h ^ ((surchargeAmount == null) ? 0 : this.surchargeAmount.hashCode());
        h *= 1000003;
        h ^= getSurchargeRate;
        h *= 1000003;
        h ^= getPaymentCountry.hashCode();
        h *= 1000003;
        h ^= getCardData.hashCode();
        h *= 1000003;
        h = h ^ ((product == null) ? 0 : this.product.hashCode());
        h *= 1000003;
        h ^= getTerminalType.hashCode();
        return h;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. The primitives come back
     * boxed, because writeValue boxed them, and are cast and unboxed here. A null in the amount,
     * total amount or rate slot would throw on unboxing; a null in the other required slots would
     * throw in the main constructor.
     */
    private AutoParcel_SignatureScreenInfo(Parcel in) {
        this(
            ((Long) in.readValue(CL)).longValue(),
            ((Long) in.readValue(CL)).longValue(),
            (Long) in.readValue(CL),
            (Long) in.readValue(CL),
            ((Integer) in.readValue(CL)).intValue(),
            (String) in.readValue(CL),
            (CardData) in.readValue(CL),
            (Product) in.readValue(CL),
            (String) in.readValue(CL));
                }

    /**
     * writeValue records a type tag with each value, so the nullable Long fields and the Product
     * may be written as null; the order must match the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(getAmount);
        dest.writeValue(getTotalAmount);
        dest.writeValue(tipAmount);
        dest.writeValue(surchargeAmount);
        dest.writeValue(getSurchargeRate);
        dest.writeValue(getPaymentCountry);
        dest.writeValue(getCardData);
                        dest.writeValue(product);
        dest.writeValue(getTerminalType);
    }

    /**
     * Returns 0 because the contents carry no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
