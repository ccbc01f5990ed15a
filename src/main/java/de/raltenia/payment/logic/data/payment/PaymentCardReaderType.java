package de.raltenia.payment.logic.data.payment;

/**
 * CardReaderType extended by NONE
 */
public enum PaymentCardReaderType {
  /**
   * Handlers are selected by exact match against these values.
   */
  ADYEN_DEVICE,
  COMPUTOP_DEVICE,
  NONE
}
