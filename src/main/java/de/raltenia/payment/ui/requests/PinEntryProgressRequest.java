/*
 * ReusableRequest that shares a PinProgressEventHandler with the code reporting PIN entry
 * progress. The constructor links the handler back to this request. When the handler is told
 * ENTRY_COMPLETED, it marks this request Complete. Each notification goes to the single registered
 * listener, if there is one.
 */
package de.raltenia.payment.ui.requests;

import de.talnetec.emv.PinEntryStatus;

public class PinEntryProgressRequest extends ReusableRequest {

    private final PinProgressEventHandler pinProgressEventHandler;

    public PinEntryProgressRequest(PinProgressEventHandler pinProgressEventHandler) {
        this.pinProgressEventHandler = pinProgressEventHandler;
        this.pinProgressEventHandler.request = this;
    }

    public PinProgressEventHandler getPinProgressEventHandler() {
        return pinProgressEventHandler;
    }

    public static class PinProgressEventHandler extends ProgressRequest.ProgressEventHandler {
        private PinEntryStatusListener listener;
        private ReusableRequest request;

        /**
         * The handler methods lock the handler, so registering a listener and notifying it do not
         * interleave. With no listener registered, the event is dropped.
         */
        public synchronized void notifyPinEntryStatusChanged(byte remainingPinEntryPuts) {
            if (listener != null){
                listener.onPinEntryStatusChanged(remainingPinEntryPuts);
            }
        }

        public synchronized void notifyPinEntryStatusChanged(PinEntryStatus pinEntryStatus) {
            // Status is set before the listener is told, so the request already reads Complete
            // during the callback.
            if(pinEntryStatus == PinEntryStatus.ENTRY_COMPLETED && request != null) {
                request.status = ReusableRequest.Status.Complete;
            }

            if(listener != null) {
                listener.onPinEntryStatusChanged(pinEntryStatus);
            }
        }

        /**
         * Replaces any earlier listener; only one is held, and passing null stops further
         * notifications.
         */
        public synchronized void registerPinEntryStatusListener(PinEntryStatusListener listener){
            this.listener = listener;
        }
    }

    public interface PinEntryStatusListener {
        void onPinEntryStatusChanged(byte remainingPinEntryPuts);

        void onPinEntryStatusChanged(PinEntryStatus pinEntryStatus);
    }
}
