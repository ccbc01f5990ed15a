/*
 * Features a terminal can report, as returned by MerchantTerminal.getFeatures.
 */
package de.raltenia.payment.logic.data.merchant;

public enum MerchantTerminalFeature {
  MOTO,
  TIP,
  CONTACTLESS
}
