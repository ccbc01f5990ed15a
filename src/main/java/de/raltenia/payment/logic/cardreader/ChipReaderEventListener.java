/*
 * Callbacks that chip readers use on start to report whether a terminal device was found.
 */
package de.raltenia.payment.logic.cardreader;

public interface ChipReaderEventListener {
    public void onDeviceConnected(CardReader readerData);
    public void onNoDeviceConnected();
}
