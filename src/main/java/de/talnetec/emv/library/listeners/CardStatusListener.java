package de.talnetec.emv.library.listeners;

/**
 * Listens for changing card status.
 */
public interface CardStatusListener {

	/**
	 * This callback method is called when a change in the card status is detected.
	 * 
	 * @param cardPresent
	 *            Set if a card is present.
	 * @param cardInserted
	 *            Set if the card is inserted in the reader.
	 */
	void onCardStatusChanged(boolean cardPresent, boolean cardInserted);
}
