package de.raltenia.payment.logic.cardreader;

/**
 * Implementations notify their listener only on the first onStart after construction or after an
 * onStop.
 */
public interface CardReader {
    /**
     * @return Returns the type of Cardreader
     */
    CardReaderType getReaderType();
    /**
     * @return True if the Reader is connected
     */
    boolean isConnected();

    /**
     * @return True if the Reader was started with OnStart
     */

    boolean isStarted();
    /**
     * Starts the reader.
     */
    void onStart();

    /**
     * Stops the reader.
     */
    void onStop();


}
