package de.raltenia.payment.ui.general;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.talnetec.androidphone.R;

/**
 * Simple progress dialog fragment that shows a progress bar with a message.
 *
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * The tag to reuse anywhere when deciding if a fragment is already existing or not.
     */
    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    /**
     * Creates a new instance.
     *
     * @param message
     *            the message to be displayed
     * @return an instance ready to be shown as fragment
     */
    public static ProgressDialogFragment newInstance(final String message) {
        ProgressDialogFragment progressFragment = new ProgressDialogFragment();
        Bundle argumentsBundle = createArguments(message);
        progressFragment.setArguments(argumentsBundle);

        return progressFragment;
    }

    /**
     * Creates the arguments to be used by creating a new instance.
     *
     * @param message
     *            the message to be displayed
     * @return a bundle of "extra" basicInput parameters in the key-value pairs manner
     */
    protected static Bundle createArguments(final String message) {
        Bundle dialogArgument = new Bundle();
        // This key must match the one read in onCreateDialog.
        dialogArgument.putString("de.raltenia.payment.progressdialog.message",
                message);

        return dialogArgument;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The arguments are expected to come from newInstance. If the fragment is created any
        // other way, getArguments() is null.
        String message = arguments
                .getString("de.raltenia.payment.progressdialog.message");
        ProgressDialog progressDialog;
        // The custom progress style is applied only on Lollipop and later. Older versions use the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.ThemeProgressDialog);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        // Only touches outside the dialog are blocked from dismissing it; cancelability is not
        // changed here.
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

}
