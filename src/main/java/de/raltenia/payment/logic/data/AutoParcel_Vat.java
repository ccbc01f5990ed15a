/*
 * Immutable VAT entry that pairs an integer rate with a label, with value-based equality and
 * Android Parcel support. Unlike the refund item class, the label may be null, and equals and
 * hashCode handle that case. The Parcel constructor reads the rate and then the label, the same
 * order writeToParcel uses.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_Vat extends Vat {

  private final int rate;

  private final String label;

  AutoParcel_Vat(
      int rate,
      String label) {
    this.rate = rate;
    this.label = label;
  }

  @Override
  public int rate() {
    return rate;
  }

  @Override
  public String label() {
    return label;
  }

  @Override
  public String toString() {
    return "Vat{"
        + "rate=" + rate + ", "
        + "label=" + label
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Vat) {
      Vat that = (Vat) o;
      // A null label equals only another null label; otherwise the labels are compared with
      // String.equals.
      return (this.rate == that.rate())
           && ((this.label == null) ? (that.label() == null) : this.label.equals(that.label()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= rate;
    h *= 1000003;
    // A null label adds 0 to the hash, which keeps the hash consistent with the null-tolerant
    // equals.
    h ^= (label == null) ? 0 : this.label.hashCode();
    return h;
  }

  public static final Parcelable.Creator<Vat> CREATOR

      = new Parcelable.Creator<Vat>() {
    @Override
    public Vat createFromParcel(Parcel in) {
      return new AutoParcel_Vat(in);
    }

    @Override
    public Vat[] newArray(int size) {
      return new Vat[size];
    }
  };

  private static final ClassLoader CL = AutoParcel_Vat.class.getClassLoader();

  private AutoParcel_Vat(Parcel in) {
    this(
        ((Integer) in.readValue(CL)).intValue(),
        (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(rate);
    dest.writeValue(label);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
