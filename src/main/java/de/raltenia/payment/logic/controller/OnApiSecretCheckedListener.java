package de.raltenia.payment.logic.controller;

/**
 * Listens for any result which can occur when checking the API secret
 */
public interface OnApiSecretCheckedListener {

	/**
	 * Call this method when the API secret was matched
	 */
	void onSecretOk();

	/**
	 * Call this method when no matching API key was found
	 */
	void onApiKeyNotFound();

	/**
	 * Call this method when the API key was found, but it is disabled
	 */
	void onApiKeyDisabled();

	/**
	 * Call this method when the API key could not be verified.
	 */
	void onApiKeyVerificationError();
}
