/*
 * Parcelable wrapper around one device id string; AutoParcel generates
 * AutoParcel_RegisterDeviceId, which create returns.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class RegisterDeviceId implements Parcelable {
	public abstract String value();

	public static RegisterDeviceId create(String value) {
		return new AutoParcel_RegisterDeviceId(value);
	}
}
