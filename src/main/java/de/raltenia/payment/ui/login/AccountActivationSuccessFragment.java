/*
 * Inflates the activation confirmation and routes its login button to the host activity. Only a
 * host implementing AccountActivationSuccessListener reacts; with any other host the tap does
 * nothing. onResume sets the title each time the fragment is shown again.
 */
package de.raltenia.payment.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnetec.androidphone.R;

/**
 * Shown in the login screen after an account was activated. Its button returns to the login form
 * through the host's {@link AccountActivationSuccessListener#showLoginScreen()}.
 */
public class AccountActivationSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_activation_success, container, false);
        view.findViewById(R.id.activation_success_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instanceof is also false for a null activity after detach, so a late tap does
                // nothing.
                if (getActivity() instanceof AccountActivationSuccessListener) {
                    ((AccountActivationSuccessListener) getActivity()).showLoginScreen();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.activate_account);
    }
}
