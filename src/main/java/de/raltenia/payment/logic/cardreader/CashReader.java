/*
 * Cash reader that always reports itself connected. It notifies its connection-state listener once
 * on each start after a stop, and onStop only clears the flag.
 */
package de.raltenia.payment.logic.cardreader;

public class CashReader implements CardReader {
    private boolean isStarted;
    private final CardReaderConnectionStateListener readerListener;

    public CashReader(CardReaderConnectionStateListener readerListener) {
        this.readerListener = readerListener;
    }

    @Override
    public CardReaderType getReaderType() {
        return CardReaderType.CASH_PSP;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStart() {
        // A null listener is allowed; the callback fires only when moving from stopped to started.
        if (!isStarted() && readerListener != null) {
            readerListener.onCardReaderConnectionStateChanged(this);
        }
        isStarted = true;
    }

    @Override
    public void onStop() {
        isStarted = false;
    }
}
