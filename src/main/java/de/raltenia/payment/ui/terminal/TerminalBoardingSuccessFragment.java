/*
 * Inflates the boarding success view and makes its done button finish the host activity itself,
 * rather than popping back a single fragment.
 */
package de.raltenia.payment.ui.terminal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnetec.androidphone.R;

/**
 * Last step of the terminal set-up: the terminal is ready. Its button closes the terminal
 * management screen.
 */
public class TerminalBoardingSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_boarding_success, container, false);
        view.findViewById(R.id.terminal_boarding_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a late tap is
                // ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
