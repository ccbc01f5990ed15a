/*
 * Parcelable VAT rate with a label, ordered by rate alone.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

/**
 * A VAT rate
 */
@AutoParcel
public abstract class Vat implements Parcelable, Comparable<Vat> {

    public abstract int rate();

    public abstract String label();

    Vat() {
    }

    public static Vat create(int rate, String label) {
        return new AutoParcel_Vat(rate, label);
    }

    @Override
    public int compareTo(Vat another) {
        // Ints widen to double, so rate 7 sorts before 19; equal rates compare 0 whatever the
        // labels.
        return Double.compare(this.rate(), another.rate());
    }
}
