/*
 * Forwards any result delivered to this ResultReceiver to a DialogActionListener by posting the
 * callback onto the given Handler; the result code and data are ignored.
 */
package de.raltenia.payment.ui.general;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver to receive the action of the Dialog Notification.
 *
 */
class NotificationResultReceiver extends ResultReceiver {
    private final DialogActionListener listener;
    private final Handler mHandler;

    public NotificationResultReceiver(final DialogActionListener listener, final Handler handler) {
        super(handler);
        this.listener = listener;
        mHandler = handler;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        // Whatever resultCode or bundle arrives, the listener's onAction runs as a separate
        // message on mHandler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAction();
            }
        });
    }
}
