package de.raltenia.payment.ui.payment;

/**
 * Empty interface with no methods, so it imposes no contract on implementers.
 */
public interface CardReaderAccess {
}
