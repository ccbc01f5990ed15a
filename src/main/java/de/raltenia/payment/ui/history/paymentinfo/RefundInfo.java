/*
 * Immutable, parcelable value holding one refund row's preformatted date and negated amount
 * strings.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class RefundInfo {
    public static RefundInfo create(String date, String amount) {
        return new AutoParcel_RefundInfo(date, amount);
    }

    public abstract String formattedDate();

    public abstract String formattedAmount();
}
