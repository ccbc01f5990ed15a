/*
 * Shows the progress of PIN entry as four digit icons and a status message, driven by
 * PinEntryStatusListener callbacks. Each callback stores its value in a field and posts the UI
 * change to the status text view's queue. onCreateView replays the stored values, so a view
 * created after the callbacks still shows them. Once ENTRY_COMPLETED arrives, later callbacks are
 * ignored.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.raltenia.payment.ui.requests.PinEntryProgressRequest;
import de.talnetec.androidphone.R;
import de.talnetec.emv.PinEntryStatus;

public class PinEntryProgressFragment extends Fragment implements PinEntryProgressRequest.PinEntryStatusListener {

    /**
     * Set by ENTRY_COMPLETED and never cleared; after that, both callbacks drop their updates.
     */
    private boolean completed = false;
    private byte digitCount = 0;
    private TextView statusText;
    private final ImageView[] digits = new ImageView[4];
    private PinEntryStatus status = null;

    public PinEntryProgressFragment() {
        super();
    }

    /**
     * Any status not listed, ENTRY_COMPLETED included, yields null.
     */
    protected String getMessageFromStatus(PinEntryStatus status) {
        String message = null;
        switch (status) {
            case ENTRY_ERROR:
                message = getString(R.string.pin_error);
                break;
            case INCORRECT_PIN:
                message = getString(R.string.pin_incorrect);
                break;
            case LAST_ATTEMPT:
                message = getString(R.string.pin_last_attempt);
                break;
            case PIN_OK:
                message = getString(R.string.pin_ok);
                break;
        }
        return message;
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_entry, container, false);
        statusText = (TextView) view.findViewById(R.id.instruction_text);
        digits[0] = (ImageView) view.findViewById(R.id.n1);
        digits[1] = (ImageView) view.findViewById(R.id.n2);
        digits[2] = (ImageView) view.findViewById(R.id.n3);
        digits[3] = (ImageView) view.findViewById(R.id.n4);

        // Replay the last stored status and digit count, since callbacks may have arrived before
        // the view existed.
        if (status != null) {
            onPinEntryStatusChanged(status);
        }
        if (digitCount > 0) {
            updateDigits(digitCount);
        }
        return view;
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }

    @Override
    public void onPinEntryStatusChanged(final byte digitCount) {
        if (!completed) {
            this.digitCount = digitCount;
            // Before onCreateView, statusText is null and only the stored value remains, to be
            // replayed later.
            if (statusText != null) {
                // Posting to the view runs the change on the UI thread, whichever thread calls
                // this.
                statusText.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDigits(digitCount);
                    }
                });
            }
        }
    }

    @Override
    public void onPinEntryStatusChanged(final PinEntryStatus status) {
        // ENTRY_COMPLETED never changes the display; it only sets completed.
        if (status != PinEntryStatus.ENTRY_COMPLETED) {
            if (!completed) {
                this.status = status;
                if (statusText != null) {
                    statusText.post(new Runnable() {
                        @Override
                        public void run() {
                            String message = getMessageFromStatus(status);
                            statusText.setText(message);
                        }
                    });
                }
            }
        } else {
            completed = true;
        }
    }


    @Override
    public synchronized void onResume() {
        super.onResume();
        // The title is set again on every resume.
        getActivity().setTitle(R.string.home_title);
    }

    protected void updateDigits(byte digitCount) {
        for (int i = 0; i < digits.length; i++) {
            // For example, a count of 2 shows icons 0 and 1 and hides 2 and 3; a count above 4
            // shows all four, and zero or a negative byte hides them all.
            if (i < digitCount)
                digits[i].setVisibility(View.VISIBLE);
            else
                digits[i].setVisibility(View.INVISIBLE);
        }
    }
}
