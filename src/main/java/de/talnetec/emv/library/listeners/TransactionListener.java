package de.talnetec.emv.library.listeners;

import de.talnetec.emv.PinEntryStatus;
import de.talnetec.emv.ReadyForNextTransactionHandler;
import de.talnetec.emv.TerminalTransactionData;

/**
 * Listens for transaction instances.
 * 
 * Implement this listener to be notified when important events happen during the transaction.
 */
public interface TransactionListener {

	/**
	 * TransactionResultStatus is the result of the transaction.
	 */
	public enum TransactionResultStatus {
		/**
		 * Error while connection is established to the terminal
		 */
		TERMINAL_CONNECTION_ERROR,

		/**
		 * Transaction got declined
		 */
		DECLINED,

		/**
		 * Transaction got approved
		 */
		APPROVED,

		/**
		 * Transaction got aborted
		 */
		ABORTED,

		/**
		 * The terminal was not initialized
		 */
		TERMINAL_NOT_INITIALIZED,
	}

	/**
	 * Method is called when the card should be inserted.
	 */
	void onInsertCardRequested();

	/**
	 * Method is called when the card should be swiped.
	 */
	void onSwipeRequested();

	/**
	 * Called when the card status changes during a transaction. The two flags are reported
	 * separately, with the same meaning as in CardStatusListener, so a card can be present without
	 * being inserted.
	 */
	void onCardStatus(boolean isCardPresent, boolean isCardInserted);

	/**
	 * Called when the PIN entry state changes. Per-digit progress arrives separately through
	 * onPINEntryDigitCountChanged.
	 */
	void onPINEntryStatus(PinEntryStatus status);

	/**
	 * Method is called when PIN-pad is used to enter the PIN. The Merchant can use this to
	 * provide feedback to user
	 * 
	 * @param digit
	 *            the amount of digits entered
	 */
	void onPINEntryDigitCountChanged(byte digit);

	/**
	 * Method is called when the transaction is complete. This Transaction can
	 * either be approved or denied
	 * 
	 * @param data
	 *            data contains the transactiondata such as CardLabel, CardNumber,ApplicationId etc.
	 * @param status
	 *            status of the transaction.
	 * @param readyForNextTransactionCallback
	 *            Called when ready for next transaction.
	 */
	void onTransactionComplete(TerminalTransactionData data, TransactionResultStatus status,
			ReadyForNextTransactionHandler readyForNextTransactionCallback);

	/**
	 * Merchants should wait until this callback has been called before starting a transaction.
	 */
	void onTerminalConnected();
}
