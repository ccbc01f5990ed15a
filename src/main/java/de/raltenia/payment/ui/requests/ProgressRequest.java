/*
 * Describes a progress screen that is ended through a handler. The constructor links the handler
 * back to this request. Either stop method on the handler then marks that request Complete and
 * notifies the registered listener once. A listener registered after a stop is only called by a
 * later stop, and a handler passed to a newer request points to that newer one.
 */
package de.raltenia.payment.ui.requests;

public class ProgressRequest extends ReusableRequest {

    private final String mTitle;
    private final String mMessage;
    private final ProgressEventHandler mProgressEventHandler;

    public ProgressRequest(String title, String message, ProgressEventHandler progressEventHandler) {
        mTitle = title;
        mMessage = message;
        mProgressEventHandler = progressEventHandler;
        // Linking here lets the handler's stop methods mark this request Complete without the
        // caller having to pass the request in again.
        mProgressEventHandler.setProgressRequest(this);
    }

    public ProgressEventHandler getProgressEventHandler() {
        return mProgressEventHandler;
    }

    public String getTitle() {
        return mTitle;
    }

    public static class ProgressEventHandler {
        private OnProgressFinishedListener listener;
        protected ReusableRequest progressRequest;

        public synchronized void registerProgressFinishedListener(OnProgressFinishedListener listener) {
            this.listener = listener;
        }

        void setProgressRequest(ReusableRequest progressRequest) {
            this.progressRequest = progressRequest;
        }

        public synchronized void stopProgress() {
            if (progressRequest != null) {
                progressRequest.status = Status.Complete;
            }

            if (listener != null) {
                listener.onProgressFinished();
                // Clearing the listener makes the notification one-shot: a second stop call still
                // marks the request Complete but calls nobody.
                listener = null;
            }
        }

        public synchronized void stopProgressImmediately() {
            if (progressRequest != null) {
                progressRequest.status = Status.Complete;
            }

            if (listener != null) {
                listener.onProgressFinishedNow();
                listener = null;
            }
        }
    }

    public static interface OnProgressFinishedListener {
        void onProgressFinished();

        void onProgressFinishedNow();
    }
}
