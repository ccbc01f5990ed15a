/*
 * Puts an ErrorFragment in its container when it receives an ErrorRequest, and leaves the pending
 * state when the fragment reports that its confirm button was pressed. The PendingStateListener
 * arrives through setPendingStateListener and must be set before onFinishError runs.
 */
package de.raltenia.payment.ui.error;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.raltenia.payment.ui.PendingStateListener;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.PendingCapable;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

/**
 * Generic error activity.
 */

public class ErrorActivity extends ToplevelActivity implements PendingCapable, ErrorFragment.ErrorFinishListener {


    private PendingStateListener errorStateListener;

    /**
     * Each call replaces whatever fragment is in frag_container, so a later ErrorRequest shows
     * only its own title and message. No button text or image is passed, so the layout defaults
     * apply.
     */
    private void error(String title, String error) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ErrorFragment errorFragment = ErrorFragment.newInstance(title, error, null, null);
        // The activity itself is the listener, so a retained fragment re-attached after
        // recreation takes the new activity in ErrorFragment.onAttach.
        errorFragment.init(this);
        fragmentTransaction.replace(R.id.frag_container, errorFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, at the cost of losing it if the activity is then restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFinishError() {
        onBackPressed();
        errorStateListener.leavePendingState();
    }

    @Override
    public boolean handleRequest(Request request) {

        if (request instanceof ErrorRequest) {
            ErrorRequest errorReq = (ErrorRequest) request;
            // An absent message becomes null, which ErrorFragment displays as empty text.
            error(errorReq.getTitle(), errorReq.getMessage().orNull());
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setPendingStateListener(PendingStateListener errorStateCallback) {
        this.errorStateListener = errorStateCallback;
    }
}
