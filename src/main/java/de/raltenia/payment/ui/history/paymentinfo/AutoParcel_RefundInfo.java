/*
 * Immutable value holding one refund's date and amount as strings that are already formatted. The
 * constructor rejects null for either field, and equality and hashing use both strings, so any
 * RefundInfo with equal strings counts as equal.
 */
package de.raltenia.payment.ui.history.paymentinfo;

final class AutoParcel_RefundInfo extends RefundInfo {
  private final String formattedDate;
  private final String formattedAmount;

  AutoParcel_RefundInfo(
      String formattedDate,
      String formattedAmount) {
    if (formattedDate == null) {
      throw new NullPointerException("Null formattedDate");
    }
    this.formattedDate = formattedDate;
    if (formattedAmount == null) {
      throw new NullPointerException("Null formattedAmount");
    }
    this.formattedAmount = formattedAmount;
  }

  @Override
  public String formattedDate() {
    return formattedDate;
  }

  @Override
  public String formattedAmount() {
    return formattedAmount;
  }

  @Override
  public String toString() {
    return "RefundInfo{"
        + "formattedDate=" + formattedDate + ", "
        + "formattedAmount=" + formattedAmount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any RefundInfo, not only this class, and reads the other side through its accessors.
    if (o instanceof RefundInfo) {
      RefundInfo that = (RefundInfo) o;
      return (this.formattedDate.equals(that.formattedDate()))
           && (this.formattedAmount.equals(that.formattedAmount()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before xoring in each field's hash, so swapping the date and amount
    // values usually gives a different hash.
    int h = 1;
    h *= 1000003;
    h ^= this.formattedDate.hashCode();
    h *= 1000003;
    h ^= this.formattedAmount.hashCode();
    return h;
  }
}
