/*
 * Immutable, parcelable pair of a timestamp string and an integer quantity, built through create.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

public abstract class ActionData implements Parcelable {

    ActionData() {}

    public abstract String timestamp();

    public abstract int quantity();

    public static ActionData create(String timestamp, int quantity) {
        return new AutoParcel_ActionData(timestamp, quantity);
    }
}
