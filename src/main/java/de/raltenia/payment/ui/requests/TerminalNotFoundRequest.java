/*
 * Describes a terminal-not-found prompt: the terminal's name and type for display, plus the
 * RetryCancelListener to call with the user's choice. It only stores these values; nothing here
 * calls the listener.
 */
package de.raltenia.payment.ui.requests;

import de.raltenia.payment.ui.payment.TerminalType;

public class TerminalNotFoundRequest extends Request {
    private final String mTerminalName;
    private final RetryCancelListener mRetryCancelListener;
    private final TerminalType mTerminalType;

    public TerminalNotFoundRequest(String terminalName, TerminalType terminalType, RetryCancelListener retryCancelListener) {
        mTerminalName = terminalName;
        mTerminalType = terminalType;
        mRetryCancelListener = retryCancelListener;
    }

    public String terminalName() {
        return mTerminalName;
    }

    public RetryCancelListener retryCancelListener() {
        return mRetryCancelListener;
    }

    public TerminalType getTerminalType() {
        return mTerminalType;
    }
}
