/*
 * Deprecated enum of provider names with a helper for unmatched switch cases.
 */
package de.raltenia.payment.logic.data.payment;

@Deprecated
public enum OldPsp {
  Adyen,
  AfterPay,
  Cash,
  Computop,
  Demo,
  Intercard,
  None,
  PayOn,
  PayOnIC,
  PayPal;

  /**
   * Always throws and never returns. The return type lets a caller write throw
   * x.throwWhenUnknownSwitchCase() in a default branch.
   */
  public IllegalArgumentException throwWhenUnknownSwitchCase() {
    throw new IllegalArgumentException("Unknown type is used");
  }
}
