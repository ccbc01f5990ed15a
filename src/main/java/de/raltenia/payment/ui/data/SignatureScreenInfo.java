/*
 * Abstract value type carrying what the signature screen shows: amounts, tip, surcharge, surcharge
 * rate, payment country, card data, product and terminal type. The create factory builds the
 * generated subclass and converts the terminal type to its string form. Tip, surcharge and product
 * are package-private nullable accessors; the public methods expose them as Optional or as
 * null-returning helpers.
 */
package de.raltenia.payment.ui.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.ui.payment.TerminalType;

/**
 * A wrapper which aggregates all data required by the signature screen (besides the confirmation bitmap)
 */
public abstract class SignatureScreenInfo implements Parcelable {

    /**
     * Package-private so that only classes in this package can subclass it.
     */
    SignatureScreenInfo() {
    }

    /**
     * terminalType must be non-null because getAsString is called on it. A null payment country or
     * card data throws a NullPointerException from the subclass constructor.
     */
    public static SignatureScreenInfo create(long amount, long totalAmount, Long tipAmount, Long surchargeAmount, int surchargeRate, String paymentCountry, CardData cardData, Product product, TerminalType terminalType) {
        return new AutoParcel_SignatureScreenInfo(
                amount,
                totalAmount,
                tipAmount,
                surchargeAmount,
                surchargeRate,
                paymentCountry,
                cardData,
                product,
                terminalType.getAsString());

    }

    public abstract long getAmount();

    public abstract long getTotalAmount();

    abstract Long tipAmount();
    abstract Long surchargeAmount();
    public abstract int getSurchargeRate();

    public abstract String getPaymentCountry();

    public abstract CardData getCardData();

    abstract Product product();

    /**
     * Decodes the product's picture bytes on every call. It returns null when there is no product
     * or no picture, and also when BitmapFactory cannot decode the bytes.
     */
    public Bitmap getProductImage() {
        if (product() == null || product().getDescriptionPicture() == null) {
            return null;
        }
        final byte[] imageByteArray = product().getDescriptionPicture();
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
    }

    /**
     * Returns null when no product is attached.
     */
    public String getProductDescription() {
        return (product() == null) ? null : product().getDescription();
    }

    public Optional<Long> getTipAmount() {
        return Optional.fromNullable(tipAmount());
    }
    public Optional<Long> getSurchargeAmount() {
        return Optional.fromNullable(surchargeAmount());
    }

    public abstract String getTerminalType();
}
