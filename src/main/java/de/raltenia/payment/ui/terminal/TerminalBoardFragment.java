package de.raltenia.payment.ui.terminal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnetec.androidphone.R;

/**
 * Step of the terminal set-up shown while the paired terminal is checked against the merchant
 * account and boarded.
 */
public class TerminalBoardFragment extends Fragment {

    public static TerminalBoardFragment newInstance() {
        return new TerminalBoardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_board, container, false);
        // The boarding may take a while; the terminal must stay reachable meanwhile.
        view.setKeepScreenOn(true);
        return view;
    }
}
