/*
 * Wraps a single non-null string identifier with value equality and Parcel support; two instances
 * are equal exactly when their strings are equal.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_RegisterDeviceId extends RegisterDeviceId {

  private final String value;

  AutoParcel_RegisterDeviceId(
      String value) {
    // Parcel reading also goes through this constructor, so a parcel holding null for the value
    // fails here with a NullPointerException.
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "RegisterDeviceId{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegisterDeviceId) {
      RegisterDeviceId that = (RegisterDeviceId) o;
      return this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field, the hash is 1000003 XOR value.hashCode(); for a value whose hash is 0, the
    // result is 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.value.hashCode();
    return h;
  }

  private static final ClassLoader CL = AutoParcel_RegisterDeviceId.class.getClassLoader();

  private AutoParcel_RegisterDeviceId(Parcel in) {
    this(
        (String) (String) in.readValue(CL));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written with writeValue so that the reader can use readValue and get back a String, or null.
    dest.writeValue(value);
  }

  public static final Parcelable.Creator<RegisterDeviceId> CREATOR
      = new Parcelable.Creator<RegisterDeviceId>() {
    @Override
    public RegisterDeviceId createFromParcel(Parcel in) {
      return new AutoParcel_RegisterDeviceId(in);
    }

    @Override
    public RegisterDeviceId[] newArray(int size) {
      return new RegisterDeviceId[size];
    }
  };

}
