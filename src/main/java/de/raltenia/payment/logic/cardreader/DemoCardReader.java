/*
 * Demo reader that always reports itself connected. It notifies its connection-state listener once
 * on each start after a stop, and onStop only clears the flag.
 */
package de.raltenia.payment.logic.cardreader;

public class DemoCardReader implements CardReader {
    private boolean isStarted = false;
    private final CardReaderConnectionStateListener listener;

    /**
     * Package-private, so code outside this package gets instances through CardReaderFactory.
     */
    DemoCardReader(final CardReaderConnectionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public CardReaderType getReaderType() {
        return CardReaderType.DEMO_PSP;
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
        // A null listener is allowed; repeated starts without a stop do not notify again.
        if (!isStarted() && listener != null) {
            listener.onCardReaderConnectionStateChanged(this);
        }
        isStarted = true;
    }

    @Override
    public void onStop() {
        isStarted = false;
    }
}
