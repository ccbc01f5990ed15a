/*
 * Immutable value pairing a VAT rate label with its amount, both preformatted strings. Null for
 * either throws NullPointerException at construction, and equals and hashCode compare both fields.
 */
package de.raltenia.payment.ui.history.paymentinfo;

final class AutoParcel_VatInfo extends VatInfo {
  private final String vatRate;
  private final String amount;

  AutoParcel_VatInfo(
      String vatRate,
      String amount) {
    if (vatRate == null) {
      throw new NullPointerException("Null vatRate");
    }
    this.vatRate = vatRate;
    if (amount == null) {
      throw new NullPointerException("Null amount");
    }
    this.amount = amount;
  }

  @Override
  public String vatRate() {
    return vatRate;
  }

  @Override
  public String amount() {
    return amount;
  }

  @Override
  public String toString() {
    return "VatInfo{"
        + "vatRate=" + vatRate + ", "
        + "amount=" + amount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any VatInfo and reads the other side through its accessors.
    if (o instanceof VatInfo) {
      VatInfo that = (VatInfo) o;
      return (this.vatRate.equals(that.vatRate()))
           && (this.amount.equals(that.amount()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before xoring each field's hash, so field order changes the result.
    int h = 1;
    h *= 1000003;
    h ^= this.vatRate.hashCode();
    h *= 1000003;
    h ^= this.amount.hashCode();
    return h;
  }
}
