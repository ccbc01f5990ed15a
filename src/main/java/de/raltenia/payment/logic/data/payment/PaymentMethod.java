/*
 * Two-value enum marked with the project's GsonSerializable annotation.
 */
package de.raltenia.payment.logic.data.payment;

import de.raltenia.payment.util.GsonSerializable;

@GsonSerializable
public enum PaymentMethod {
  CC,
  DD
}
