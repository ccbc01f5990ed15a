/*
 * Holds the basket's items and a to-go flag and carries them across Android Parcels. writeToParcel
 * writes the flag as an int and then the item list, and the private Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package de.raltenia.payment.logic.shelf.extended.data.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ProductPaymentBasket implements ProductBasket {
    private List<Object> mItems = Lists.newLinkedList();
    private boolean mToGo;

    public static final Parcelable.Creator<ProductPaymentBasket> CREATOR = new Parcelable.Creator<ProductPaymentBasket>() {
        @Override
        public ProductPaymentBasket createFromParcel(Parcel in) {
            return new ProductPaymentBasket(in);
        }

        @Override
        public ProductPaymentBasket[] newArray(int size) {
            return new ProductPaymentBasket[size];
        }
    };

    public ProductPaymentBasket() {
    }

    private ProductPaymentBasket(Parcel in) {
        this();
        // Any value other than 1 reads as false; the writer only emits 0 or 1.
        mToGo = in.readInt() == 1;
        final List<ProductPaymentBasketItem> items = new ArrayList<>();
        // The item class's loader lets readList rebuild the ProductPaymentBasketItem entries.
        in.readList(items, ProductPaymentBasketItem.class.getClassLoader());
        mItems.addAll(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mToGo ? 1 : 0);
        final List<Object> items = new ArrayList<>();
        items.addAll(mItems);
        dest.writeList(items);
    }
}
