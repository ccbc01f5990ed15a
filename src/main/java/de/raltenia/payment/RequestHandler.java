/*
 * Callback contract for anything that accepts and processes a UI Request.
 */
package de.raltenia.payment;

import de.raltenia.payment.ui.requests.Request;

public interface RequestHandler {

    void handleRequest(Request request);
}
