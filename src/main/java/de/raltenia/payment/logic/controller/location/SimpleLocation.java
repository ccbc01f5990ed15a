/*
 * Public type for a location value; create returns the parcelable implementation, so callers never
 * name that class yet get its value equality and Parcel support.
 */
package de.raltenia.payment.logic.controller.location;

import android.os.Parcelable;

public abstract class SimpleLocation implements Parcelable {

    public static SimpleLocation create(double latitude, double longitude, boolean isMockLocation) {
        return new AutoParcel_SimpleLocation(latitude, longitude, isMockLocation);
    }

    public abstract double latitude();

    public abstract double longitude();

    public abstract boolean isMockLocation();
}
