/*
 * Fragment with no logic of its own; it only inflates the launch layout as its view, without
 * adding it to the container.
 */
package de.raltenia.payment.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnetec.androidphone.R;

public class PermissionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.launch, container, false);
    }
}
