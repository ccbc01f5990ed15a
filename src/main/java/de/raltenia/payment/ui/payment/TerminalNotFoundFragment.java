/*
 * Builds the terminal-not-found step from the terminal's name and type. newInstance stores both in
 * the argument Bundle, so they survive recreation. onCreateView picks the image from the type and
 * puts the name into the message. It forwards retry and cancel taps to the listener set through
 * injectRetryCancelListener, which callers must set after creating the fragment. It also turns off
 * the navigation drawer when the host is a DrawerNavigationActivity.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.requests.RetryCancelListener;
import de.talnetec.androidphone.R;

/**
 * Payment step shown when the card terminal could not be reached: the user retries the search or
 * cancels; the answer goes to the request's {@link RetryCancelListener}.
 */
public class TerminalNotFoundFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARG_TERMINAL_NAME = "terminal_name";
    private static final String ARG_TERMINAL_TYPE = "terminal_type";

    /**
     * While null, both buttons ignore taps, as after recreation when no one has set it again.
     */
    private RetryCancelListener mRetryCancelListener;

    public static TerminalNotFoundFragment newInstance(String terminalName, TerminalType terminalType) {
        TerminalNotFoundFragment fragment = new TerminalNotFoundFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TERMINAL_NAME, terminalName);
        // Stored as Serializable and read back with a cast in onCreateView.
        arguments.putSerializable(ARG_TERMINAL_TYPE, terminalType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Sets who hears the user's answer. It is not saved with the fragment's state.
     */
    public void injectRetryCancelListener(RetryCancelListener retryCancelListener) {
        mRetryCancelListener = retryCancelListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_not_found, container, false);

        Bundle arguments = getArguments();
        // Without arguments both values are null, which the image and message code below handle.
        String terminalName = arguments != null ? arguments.getString(ARG_TERMINAL_NAME) : null;
        TerminalType terminalType = arguments != null
                ? (TerminalType) arguments.getSerializable(ARG_TERMINAL_TYPE) : null;

        ImageView terminalImage = (ImageView) view.findViewById(R.id.terminal_img);
        // Same images as the terminal search screen.
        terminalImage.setImageResource(TerminalType.MIURA_M010 == terminalType
                ? R.drawable.nfc_payment : R.drawable.cnp_payment);

        TextView messageView = (TextView) view.findViewById(R.id.terminal_not_found_message);
        // A null name is passed as "" so the message does not show the text "null".
        messageView.setText(getString(R.string.terminal_not_found_message,
                terminalName != null ? terminalName : ""));

        view.findViewById(R.id.terminal_not_found_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryCancelListener != null) {
                    mRetryCancelListener.onRetry();
                }
            }
        });
        view.findViewById(R.id.terminal_not_found_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryCancelListener != null) {
                    mRetryCancelListener.onCancel();
                }
            }
        });

        // Disabled only when the host supports a drawer, so other hosts can show this step too.
        if (getActivity() instanceof DrawerNavigationActivity) {
            ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false, null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after returning from another screen.
        getActivity().setTitle(R.string.card_details_title);
    }
}
