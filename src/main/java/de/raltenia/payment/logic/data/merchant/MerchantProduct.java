/*
 * Plain holder of a minimum and a maximum payment amount and the card reader type for a merchant
 * product.
 */
package de.raltenia.payment.logic.data.merchant;

import de.raltenia.payment.logic.cardreader.CardReaderType;

public class MerchantProduct {

  private final long maxPaymentAmount;

  private final long minPaymentAmount;
  private final CardReaderType reader;

  /**
   * Takes the minimum before the maximum. No ordering between the two is checked, and reader may
   * be null.
   */
  public MerchantProduct(long minPaymentAmount, long maxPaymentAmount, CardReaderType reader) {
    super();
    this.minPaymentAmount = minPaymentAmount;
    this.maxPaymentAmount = maxPaymentAmount;
    this.reader = reader;
  }

  public long getMaxPaymentAmount() {
    return maxPaymentAmount;
  }

  public long getMinPaymentAmount() {
    return minPaymentAmount;
  }

  public CardReaderType getReader() {
    return reader;
  }
}
