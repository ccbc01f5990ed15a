package de.talnetec.emv.library;

import de.talnetec.emv.PinEntryStatus;
import de.talnetec.emv.ReadyForNextTransactionHandler;
import de.talnetec.emv.TerminalTransactionData;
import de.talnetec.emv.library.listeners.TransactionListener;

/**
 * Wraps the caller's listener and tracks whether the terminal has asked for a card. That state
 * decides how cancel reports the outcome.
 */
class Transaction implements TransactionListener {

    private boolean isCancelled;
    private TerminalConnection terminalConnection;
    private TransactionListener listener;
    private boolean isRunning = false;

    /**
     * Returns a boolean which is true only when the transaction is marked as running and as cancelled.
     *
     * @return whether the transaction is both running and cancelled
     */
    synchronized boolean isRunning() {
        return isRunning && isCancelled;
    }

    /**
     * Method which is used internally to cancel the transaction when irregular things happen. it cancels the
     * ongoing transaction on the terminal or reports the given status as the transaction result.
     *
     * @param cardReadingStatus the status of the reading the card which helps identifying the state
     *                          the transaction is migrating into.
     */
    void cancel(TransactionListener.TransactionResultStatus cardReadingStatus) {
        final boolean abortOnTerminal;
        synchronized (this) {
            if (isCancelled) {
                return;
            }
            isCancelled = true;
            abortOnTerminal = isRunning;
        }
        // Called without this lock: the reader thread holds the card reader's lock when it calls
        // onTransactionComplete, and abortTransaction takes that lock.
        // Once a card has been requested, the abort goes to the terminal and the result
        // arrives later through onTransactionComplete. Before that, the listener gets the
        // given status at once with no data or handler.
        if (abortOnTerminal) {
            terminalConnection.abortTransaction();
        } else {
            listener.onTransactionComplete(null, cardReadingStatus, null);
        }
    }

    /**
     * Cancels the transaction with the status {@link TransactionListener.TransactionResultStatus#ABORTED}.
     */
    void cancel() {
        cancel(TransactionListener.TransactionResultStatus.ABORTED);
    }

    // ##### Methods related to the creation of the transaction #######

    void initialize(final TerminalConnection tc, final TransactionListener listener) {
        this.terminalConnection = tc;
        // The connection reports to this object, which forwards to the caller's listener.
        this.terminalConnection.setTransactionListener(this);
        this.terminalConnection.setConnectionListener(new TerminalConnection.TerminalConnectionListener() {
            @Override
            public void onConnectionError() {
                // A connection failure goes through cancel, so it is ignored once the transaction
                // counts as cancelled.
                cancel(TransactionListener.TransactionResultStatus.TERMINAL_CONNECTION_ERROR);
            }

            @Override
            public void onConnected() {
                listener.onTerminalConnected();
            }
        });
        this.listener = listener;
        this.isCancelled = false;
        this.isRunning = false;
    }

    // ### DELEGATE METHODS ####

    @Override
    public synchronized void onTransactionComplete(TerminalTransactionData transactionData,
                                                   TransactionListener.TransactionResultStatus transactionStatus, ReadyForNextTransactionHandler readyForNextTransactionHandler) {
        // Cleared before forwarding so code run from the listener already sees the transaction as
        // finished.
        isRunning = false;
        listener.onTransactionComplete(transactionData, transactionStatus, readyForNextTransactionHandler);
    }

    @Override
    public void onCardStatus(boolean present, boolean magstripeCard) {
        listener.onCardStatus(present, magstripeCard);
    }

    @Override
    public void onPINEntryStatus(PinEntryStatus status) {
        listener.onPINEntryStatus(status);
    }

    @Override
    public void onSwipeRequested() {
        // From here on, cancel aborts on the terminal instead of reporting directly.
        synchronized (this) { isRunning = true; }
        listener.onSwipeRequested();
    }

    @Override
    public void onTerminalConnected() {
        listener.onTerminalConnected();
    }

    @Override
    public void onInsertCardRequested() {
        synchronized (this) { isRunning = true; }
        listener.onInsertCardRequested();
    }

    @Override
    public void onPINEntryDigitCountChanged(byte count) {
        listener.onPINEntryDigitCountChanged(count);
    }

}
