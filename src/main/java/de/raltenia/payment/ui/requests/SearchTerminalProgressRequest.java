/*
 * Progress request for a search for a terminal of a given type. Its handler extends the plain
 * progress handler with a terminal-found signal. setTerminalFound marks the linked request
 * Complete and calls the terminal listener once, while the inherited stop methods still serve the
 * finish listener.
 */
package de.raltenia.payment.ui.requests;

import de.raltenia.payment.ui.payment.TerminalType;

public class SearchTerminalProgressRequest extends ReusableRequest {

    private final SearchTerminalProgressEventHandler mSearchProgressEventHandler;
    private final TerminalType mTerminalType;

    public SearchTerminalProgressRequest(SearchTerminalProgressEventHandler progressEventHandler, TerminalType terminalType) {
        mSearchProgressEventHandler = progressEventHandler;
        // Links the handler back so that setTerminalFound and the inherited stop methods can mark
        // this request Complete.
        mSearchProgressEventHandler.setProgressRequest(this);
        mTerminalType = terminalType;
    }

    public SearchTerminalProgressEventHandler getProgressEventHandler() {
        return mSearchProgressEventHandler;
    }

    public TerminalType getTerminalType() {
        return mTerminalType;
    }

    public static class SearchTerminalProgressEventHandler extends ProgressRequest.ProgressEventHandler {
        private OnTerminalFoundListener terminalListener;

        public synchronized void registerTerminalListener(OnTerminalFoundListener listener) {
            terminalListener = listener;
        }

        public synchronized void setTerminalFound() {
            if (progressRequest != null) {
                progressRequest.status = Status.Complete;
            }

            if (terminalListener != null) {
                terminalListener.onTerminalFound();
                // One-shot like the inherited stop methods: a repeated call only keeps the status
                // Complete and notifies nobody.
                terminalListener = null;
            }
        }
    }

    public interface OnTerminalFoundListener {
        void onTerminalFound();
    }
}
