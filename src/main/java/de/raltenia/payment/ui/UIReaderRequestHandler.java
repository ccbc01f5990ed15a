/*
 * Answers the UI's card reader queries, taking supported types from the application event handler
 * and the current type from the transaction engine controller, and forwards reader switches to the
 * event handler. It also remembers the reader that was connected when the latest switch was asked
 * for.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.TransactionEngineController;

import java.util.Collection;

/**
 * {@link ReaderRequestHandler} to handle requests for changing /
 * switching the reader during a running request
 * 
 */
public class UIReaderRequestHandler implements ReaderRequestHandler {
	private final ApplicationEventHandler applicationEventHandler;
	private final TransactionEngineController mTransactionEngineController;
	private CardReaderType mLastReaderType;

	/**
	 * Creates a new {@link UIReaderRequestHandler} based on the
	 * {@link ApplicationEventHandler} running during the current application
	 * session
	 */
	public UIReaderRequestHandler(ApplicationEventHandler applicationEventHandler, TransactionEngineController transactionEngineController) {
		this.applicationEventHandler = applicationEventHandler;
		this.mTransactionEngineController = transactionEngineController;
	}

	@Override
	public void changeReader(final CardReaderType readerType, final ApplicationEventHandler.CardReaderChangeCompletionListener cardReaderChangeCompletionListener) {
		// Switching back to the remembered type forgets it, but a connected reader is remembered
		// again below: with last A and B connected, a switch to A leaves last as B.
		if (mLastReaderType == readerType) {
			mLastReaderType = null;
		}
		if (applicationEventHandler.isCurrentReaderConnected()) {
			// Read before the switch is forwarded, so it holds the reader in use beforehand.
			mLastReaderType = getCurrentReader();
		}
		applicationEventHandler.onUserChangedCardReader(readerType, cardReaderChangeCompletionListener);
	}

	@Override
	public Collection<CardReaderType> getAvailableReader() {
		return applicationEventHandler.getCurrentlySupportedReaderTypes();
	}

	@Override
	public CardReaderType getCurrentReader() {
		return mTransactionEngineController.getCurrentReaderType();
	}

	@Override
	public CardReaderType getLastReaderType() {
		return mLastReaderType;
	}

}
