/*
 * Stores a card date as two ints, a month and a year, and carries it through an Android Parcel,
 * with equals and hashCode built from both numbers. The constructor accepts any int values, so no
 * range is enforced here.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_TransactionData_TransactionCardData_CardSimpleDate extends TransactionData.TransactionCardData.CardSimpleDate {

  public static final Parcelable.Creator<TransactionData.TransactionCardData.CardSimpleDate> CREATOR = new Parcelable.Creator<TransactionData.TransactionCardData.CardSimpleDate>() {
    @Override
    public TransactionData.TransactionCardData.CardSimpleDate createFromParcel(Parcel in) {
      return new AutoParcel_TransactionData_TransactionCardData_CardSimpleDate(in);
    }

    @Override
    public TransactionData.TransactionCardData.CardSimpleDate[] newArray(int size) {
      return new TransactionData.TransactionCardData.CardSimpleDate[size];
    }
  };

  private final int month;

  private final int year;

  AutoParcel_TransactionData_TransactionCardData_CardSimpleDate(
      int month,
      int year) {
    this.month = month;
    this.year = year;
  }

  @Override
  public int month() {
    return month;
  }

  @Override
  public int year() {
    return year;
  }

  @Override
  public String toString() {
    return "CardSimpleDate{"
        + "month=" + month + ", "
        + "year=" + year
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransactionData.TransactionCardData.CardSimpleDate) {
      TransactionData.TransactionCardData.CardSimpleDate that = (TransactionData.TransactionCardData.CardSimpleDate) o;
      return (this.month == that.month())
           && (this.year == that.year());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For month 1 the first steps give 1 * 1000003 = 1000003, then 1000003 ^ 1 = 1000002. The year
    // is mixed in the same way, with multiplication overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= this.month;
    h *= 1000003;
    h ^= this.year;
    return h;
  }

  /**
   * writeValue boxes each int as an Integer. Reading casts it back to Integer and unboxes it, so a
   * null in the parcel would throw NullPointerException here.
   */
  private AutoParcel_TransactionData_TransactionCardData_CardSimpleDate(Parcel in) {
    this(
        (Integer) in.readValue(CL),
        (Integer) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Month is written before year, matching the read order in the Parcel constructor.
    dest.writeValue(this.month);
    dest.writeValue(this.year);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private static final ClassLoader CL = AutoParcel_TransactionData_TransactionCardData_CardSimpleDate.class.getClassLoader();

}
