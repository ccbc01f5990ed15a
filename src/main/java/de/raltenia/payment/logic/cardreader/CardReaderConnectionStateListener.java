/*
 * Callback the cash and demo readers call when they move into the started state.
 */
package de.raltenia.payment.logic.cardreader;

public interface CardReaderConnectionStateListener {    
    public void onCardReaderConnectionStateChanged(CardReader cardReader);
}
