/*
 * Month-and-year key for the sales history list. Instances can only be made through create, which
 * checks the ranges before it builds the parcelable implementation.
 */
package de.raltenia.payment.ui.history.list;

import android.os.Parcelable;

abstract class HistoryMonth implements Parcelable {

  /**
   * month has to be between 1 and 12 and year has to be 0 or more; otherwise an
   * IllegalArgumentException is thrown. For example, create(13, 5) throws, while create(12, 0)
   * succeeds.
   */
  public static HistoryMonth create(int month, int year) {
    if (month < 1 || month > 12) {
      throw  new IllegalArgumentException("Month shoudl be >= 1 and <= 12 but was" + month);
    }

    if (year < 0) {
      throw  new IllegalArgumentException("Year can not be negative but was" + year);
    }

    return new AutoParcel_HistoryMonth(month, year);
  }

  public abstract int month();

  public abstract int year();
}
