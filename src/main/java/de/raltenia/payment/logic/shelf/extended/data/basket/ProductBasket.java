/*
 * Marks basket types that can be passed through an Android Parcel.
 */
package de.raltenia.payment.logic.shelf.extended.data.basket;

import android.os.Parcelable;

public interface ProductBasket extends Parcelable {
}
