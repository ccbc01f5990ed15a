/*
 * Concrete immutable holder for a pay code string, with value-based equality and Parcelable
 * support. The Parcel constructor and writeToParcel move the single string the same way, so a
 * written code reads back equal.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_PhpPayCode extends PhpPayCode {

  private final String stringValue;

  AutoParcel_PhpPayCode(
      String stringValue) {
    // Null is refused here, and this check also covers values read back from a Parcel.
    if (stringValue == null) {
      throw new NullPointerException("Null stringValue");
    }
    this.stringValue = stringValue;
  }

  @Override
  public String stringValue() {
    return stringValue;
  }

  @Override
  public String toString() {
    return "PhpPayCode{"
        + "stringValue=" + stringValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any PhpPayCode subtype with the same string counts as equal, not only this class.
    if (o instanceof PhpPayCode) {
      PhpPayCode that = (PhpPayCode) o;
      return this.stringValue.equals(that.stringValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // E.g. a value "a" (hash 97) gives 1000003 ^ 97 = 999970.
    h ^= this.stringValue.hashCode();
    return h;
  }

  private static final ClassLoader CL = AutoParcel_PhpPayCode.class.getClassLoader();

  public static final Parcelable.Creator<PhpPayCode> CREATOR
      = new Parcelable.Creator<PhpPayCode>() {
          @Override
          public PhpPayCode createFromParcel(Parcel in) {
            return new AutoParcel_PhpPayCode(in);
          }

          @Override
          public PhpPayCode[] newArray(int size) {
            return new PhpPayCode[size];
          }
      };

  private AutoParcel_PhpPayCode(Parcel in) {
    this(
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(stringValue);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
