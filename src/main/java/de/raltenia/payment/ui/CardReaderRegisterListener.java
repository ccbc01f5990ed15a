/*
 * Declares paired calls for registering with and unregistering from a card reader.
 */
package de.raltenia.payment.ui;

public interface CardReaderRegisterListener {
    void registerToCardReader();
    
    void unregisterFromCardReader();
}
