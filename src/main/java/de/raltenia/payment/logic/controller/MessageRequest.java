package de.raltenia.payment.logic.controller;

import de.raltenia.payment.ui.requests.OnTimeRequest;

/**
 * Describes a request for returning a message to the main screen.
 */
public class MessageRequest extends OnTimeRequest {

	/** Title of the message. */
	private final String title;

	/**
	 * Constructs an {@link MessageRequest} with only the title specified.
	 */
	public MessageRequest(final String title) {
		// The title is stored as given; null is accepted.
		this.title = title;
	}

	/**
	 * @return Title of this message.
	 */
	public String getTitle() {
		return title;
	}
}
