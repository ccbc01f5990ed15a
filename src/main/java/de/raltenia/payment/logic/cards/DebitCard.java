/*
 * Card data reporting type 103, which the last fallback in CardSchemeHelper shows as a girocard.
 */
package de.raltenia.payment.logic.cards;

public class DebitCard extends CardData {

	public DebitCard() {
		super();
	}

	public DebitCard(PosEntryMode source) {
		super(source);
	}

	@Override
	public int getType() {
		return 103;
	}
}
