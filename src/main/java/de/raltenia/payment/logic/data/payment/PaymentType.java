/*
 * Payment types used to select a PaymentOption; PAYPAL_HERE is deprecated.
 */
package de.raltenia.payment.logic.data.payment;

public enum PaymentType {

  CARD,
  CASH,
  DEMO,
  MOTO,
  @Deprecated PAYPAL_HERE
}
