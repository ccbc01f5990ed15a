package de.raltenia.payment.ui.terminal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnetec.androidphone.R;

/**
 * Step of the terminal set-up shown when the scan found a terminal, while it is being paired.
 */
public class TerminalFoundFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.terminal_found, container, false);
    }
}
