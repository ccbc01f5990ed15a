/*
 * Immutable value holder for one VAT calculation line: a gross price as a long, a non-null Vat and
 * a quantity, exposed through the VatCalculationData accessors with value-based equals, hashCode
 * and toString.
 */
package de.raltenia.payment.ui.util;

import de.raltenia.payment.logic.data.Vat;

final class AutoParcel_VatHelper_VatCalculationData extends VatHelper.VatCalculationData {

  private final long grossPriceInteger;

  private final Vat vat;

  private final long quantity;

  AutoParcel_VatHelper_VatCalculationData(
      long grossPriceInteger,
      Vat vat,
      long quantity) {
    this.grossPriceInteger = grossPriceInteger;
    // Rejecting a null vat here lets equals and hashCode dereference it without checks.
    if (vat == null) {
      throw new NullPointerException("Null vat");
    }
    this.vat = vat;
    this.quantity = quantity;
  }

  @Override
  public long grossPriceInteger() {
    return grossPriceInteger;
  }

  @Override
  public Vat vat() {
    return vat;
  }

  @Override
  public long quantity() {
    return quantity;
  }

  @Override
  public String toString() {
    return "VatCalculationData{"
        + "grossPriceInteger=" + grossPriceInteger
        + ", "
        + "vat=" + vat
        + ", "
        + "quantity=" + quantity
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof VatHelper.VatCalculationData) {
      VatHelper.VatCalculationData that = (VatHelper.VatCalculationData) o;
      return (this.grossPriceInteger == that.grossPriceInteger())
           && (this.vat.equals(that.vat()))
           && (this.quantity == that.quantity());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int h = 1;
    h = h * 1000003;
    // Folds the 64-bit value into the int hash, and the compound ^= narrows implicitly; for
    // example, 5 gives (5 >>> 32) ^ 5 = 0 ^ 5 = 5.
    h ^= (grossPriceInteger >>> 32) ^ grossPriceInteger;
    h = h * 1000003;
    h ^= vat.hashCode();
    h = h * 1000003;
    h ^= (quantity >>> 32) ^ quantity;
    return h;
  }

}
