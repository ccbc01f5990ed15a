/*
 * Builds a non-cancelable alert whose OK button passes a stored Intent to the host. newInstance()
 * packs the title, message and Intent into the fragment arguments, and onCreateDialog() reads them
 * back to build the dialog. On OK, the Intent is either started as an activity or set as the
 * host's result. The host activity then finishes.
 */
package de.raltenia.payment.ui.history.refund;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.talnetec.androidphone.R;

/**
 * This {@link DialogFragment} allows the user to interact with an error/success message.
 * Once the message is discarded, the result will be set.
 */
public class ApiAlertDialog extends DialogFragment {

    private static final String ARGUMENT_TITLE = "arg_title";
    private static final String ARGUMENT_MESSAGE = "arg_message";
    private static final String ARGUMENT_INTENT = "arg_intent";

    /**
     * The values travel in the arguments Bundle rather than in fields, so Android can restore them
     * when it recreates the fragment.
     */
    public static ApiAlertDialog newInstance(String title, String message, Intent resultIntent) {
        Bundle args = new Bundle();

        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_MESSAGE, message);
        args.putParcelable(ARGUMENT_INTENT, resultIntent);

        ApiAlertDialog alertDialog = new ApiAlertDialog();

        alertDialog.setArguments(args);

        return alertDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARGUMENT_TITLE);
        String message = getArguments().getString(ARGUMENT_MESSAGE);
        final Intent resultIntent = getArguments().getParcelable(ARGUMENT_INTENT);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An ACTION_VIEW intent is opened as a new activity. Any other intent is
                        // returned with RESULT_OK, whatever status it carries inside.
                        if (Intent.ACTION_VIEW.equals(resultIntent.getAction())) {
                            getActivity().startActivity(resultIntent);
                        } else {
                            getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        }

                        getActivity().finish();
                    }
                });
        return builder.create();
    }

}
