/*
 * Pairs a product variant with a quantity and a to-go flag, and moves them through Android Parcels
 * in the order variant, quantity, flag. The VAT calculator comes from its field initializer rather
 * than injection and is not written to the parcel, so each unparcelled item gets a fresh one.
 */
package de.raltenia.payment.logic.shelf.extended.data.basket;

import android.os.Parcel;
import android.os.Parcelable;

import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;

public class ProductPaymentBasketItem implements Parcelable {
    private ProductVariant mVariant;
    private int mQuantity;
    private VatCalculator mVatCalculator = new VatCalculator();
    private boolean mIsToGoItem;

    public static final Parcelable.Creator<ProductPaymentBasketItem> CREATOR = new Parcelable.Creator<ProductPaymentBasketItem>() {
        @Override
        public ProductPaymentBasketItem createFromParcel(Parcel in) {
            return new ProductPaymentBasketItem(in);
        }

        @Override
        public ProductPaymentBasketItem[] newArray(int size) {
            return new ProductPaymentBasketItem[size];
        }
    };

    public ProductPaymentBasketItem(Parcel in) {
        // Reads must mirror writeToParcel's order; the variant's class loader is needed to rebuild
        // it.
        mVariant = (ProductVariant) in.readParcelable(ProductVariant.class.getClassLoader());
        mQuantity = in.readInt();
        mIsToGoItem = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mVariant, flags);
        dest.writeInt(mQuantity);
        dest.writeByte((byte) (mIsToGoItem ? 1 : 0));
    }
}
