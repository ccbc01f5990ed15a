/*
 * Lets UI code switch card readers, query the current and last reader types, and list available
 * readers.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.logic.cardreader.CardReaderType;

import java.util.Collection;

public interface ReaderRequestHandler {
    void changeReader(CardReaderType cardReaderType, ApplicationEventHandler.CardReaderChangeCompletionListener completionListener);

    CardReaderType getCurrentReader();

    CardReaderType getLastReaderType();

    Collection<CardReaderType> getAvailableReader();
}
