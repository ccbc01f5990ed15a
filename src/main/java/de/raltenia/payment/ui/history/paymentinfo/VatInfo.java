/*
 * Immutable, parcelable VAT row: vatRate holds the "label = rate" text and amount holds the
 * formatted total.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class VatInfo {
    public static VatInfo create(String name, String amount) {
        return new AutoParcel_VatInfo(name, amount);
    }

    public abstract String vatRate();

    public abstract String amount();
}
