package de.talnetec.emv;

import de.talnetec.emv.library.listeners.InitializeDeviceListener;

/**
 * Listener that receives various status events during a pos operations
 */
public interface StatusEventListener {

    /**
     * Called as soon as a command is send to the device
     */


    void onCommandSent(byte[] out, int lent);

    /**
     * called when a response is received from the device
     */

    void onResponseReceived(byte[] in, int len);

    /**
     * Called as soon as the status of the card has changed
     *
     * @param cardPresent true if a card is present, false otherwise
     * @param cardInserted true if the card in the slot has a chip, false otherwise
     */
    void onCardStatus(boolean cardPresent, boolean cardInserted);

    /**
     * called when a PIN entry event occurs. see {@link PinEntryStatus} for possible values
     */
    void onPINEntryStatus(PinEntryStatus status);

    /**
     * called when a digit count changes during PIN entry
     */
    void onPINEntryDigitCountChanged(byte digitCount);

    /**
     * called when a P2PE error occurs
     */
    void onP2peError(InitializeDeviceListener.InitDeviceError error);

    /**
     * Invoked from MiuraCardReader.onStatus on the thread that delivered the status code. For
     * received messages that is the Bluetooth read thread.
     */
    void onSwipeRequested();

    /**
     * Raised for Status.INSERT_CARD_REQUESTED, as onSwipeRequested is for CARD_SWIPE_REQUESTED.
     */
    void onInsertCardRequested();
}
