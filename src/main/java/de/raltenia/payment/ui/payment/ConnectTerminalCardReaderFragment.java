/*
 * Shows the layout for when no terminal is connected. Its add button opens
 * TerminalManagementActivity, and the hosting activity's LocalUiController prepares the start
 * intent first. The controller is fetched in onAttach, so the host must implement
 * LocalUiControllerCapable. When the host is a PaymentActivity, onCreateView also turns off the
 * navigation drawer.
 */
package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.capability.LocalUiControllerCapable;
import de.raltenia.payment.ui.controller.LocalUiController;
import de.raltenia.payment.ui.terminal.TerminalManagementActivity;
import de.talnetec.androidphone.R;

/**
 * Fragment shown when no terminal is connected; offers to open the terminal management.
 */
public class ConnectTerminalCardReaderFragment extends ConnectReaderFragment {

    /**
     * Taken from the host in onAttach and used by the click handler to prepare the intent; it
     * stays null until the fragment is attached.
     */
    private LocalUiController mLocalUiController;

    /**
     * Obtain instance of {@link ConnectTerminalCardReaderFragment}
     *
     * @param cardreaderChangeEnabled defines if the cardreader can be changed.
     * @return instance of {@link ConnectTerminalCardReaderFragment}
     */
    public static ConnectTerminalCardReaderFragment newInstance(boolean cardreaderChangeEnabled) {
        // The flag is stored in the argument bundle under the key "cardreader_enabled", so it
        // survives the framework recreating the fragment.
        ConnectTerminalCardReaderFragment f = new ConnectTerminalCardReaderFragment();
        Bundle args = new Bundle();
        args.putBoolean("cardreader_enabled", cardreaderChangeEnabled);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here with a RuntimeException, before
        // the click handler could ever reach a missing controller.
        try {
            mLocalUiController = ((LocalUiControllerCapable) activity).getLocalUiController();
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity must implement LocalUiControllerCapable interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it the controller field, across configuration
        // changes of the activity.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.terminal_no_terminal_connected, container, false);

        Button addCardreader = (Button) v.findViewById(R.id.add_cardreader);
        addCardreader.setOnClickListener(new OpenTerminalManagement());

        // disable DrawerNavigation
        if (getActivity() instanceof PaymentActivity) {
            ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false, null);
        }

        return v;
    }

    /**
     * Click handler for the add button; it builds an explicit intent from the current activity to
     * TerminalManagementActivity.
     */
    private final class OpenTerminalManagement implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent =
                new Intent(getActivity(), TerminalManagementActivity.class);

            // let the local controller prepare the intent
            Intent prepared = mLocalUiController.prepareActivityIntent(intent);
            // open without transition animation
            prepared.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // setFlags above replaces rather than adds, so the prepared intent starts with
            // FLAG_ACTIVITY_NO_ANIMATION as its only flag.
            startActivity(prepared);
        }

    }

}
