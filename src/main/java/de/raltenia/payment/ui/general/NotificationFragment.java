package de.raltenia.payment.ui.general;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.talnetec.androidphone.R;

/**
 * Fragment used for displaying general wording needed to decide in an active manner for
 * example if to proceed with an action
 */
public class NotificationFragment extends DialogFragment {
    /**
     * Type of visual pattern for the notification. Can be:
     * <ul>
     *     <li>{@link #OK} - Will display just ok button</li>
     *     <li>{@link #OK_CANCEL} - Will display ok and cancel buttons</li>
     *     <li>{@link #YES_NO} - Will use Yes and No as buttons</li>
     *     <li>{@link #CUSTOM} - Has to be used along with setters for labels</li>
     * </ul>
     */
    public enum Type {
        // this type of message needs to using positiveAction listener and setting custom labels
        CUSTOM,

        // this shows only the OK button, with no other listeners
        OK,

        // shows the OK and Cancel button
        OK_CANCEL,

        // this shows Yes and No strings for the buttons
        YES_NO
    }

    public static NotificationFragment newInstance(Type type, String title, String message) {
        NotificationFragment fragment = new NotificationFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        // The type is stored by enum name and read back with valueOf, so renaming a constant
        // breaks restoring existing arguments.
        bundle.putString("type", type.toString());

        fragment.setArguments(bundle);
        // It is not cancelable, so back or outside taps do not close it; onCancel runs only if
        // that changes.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Receivers live in the arguments so they outlive recreation of the fragment.
        ResultReceiver cancelActionReceiver = getArguments().getParcelable("cancel_action");
        if (cancelActionReceiver != null) {
            cancelActionReceiver.send(0, null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");

        final Type type = Type.valueOf(getArguments().getString("type"));

        final ResultReceiver positiveActionReceiver = getArguments().getParcelable("positive_action");

        final ResultReceiver negativeActionReceiver = getArguments().getParcelable("negative_action");

        String positiveButtonResource = getString(android.R.string.ok);
        String negativeButtonResource = getString(android.R.string.cancel);

        if (type == Type.CUSTOM) {
            // CUSTOM labels come only from the label setters and are null if those were not
            // called.
            positiveButtonResource = getArguments().getString("positive_label");
            negativeButtonResource = getArguments().getString("negative_label");
        } else if (type == Type.YES_NO) {
            positiveButtonResource = getString(android.R.string.yes);
            negativeButtonResource = getString(android.R.string.no);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog)
                .setTitle(title)
                .setMessage(message);

        // A button appears only with a receiver. The exception is OK, which gets a button that
        // only closes the dialog. Without receivers OK_CANCEL and YES_NO show no buttons.
        if (positiveActionReceiver != null) {
            builder.setPositiveButton(
                    positiveButtonResource, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialogInterface, int which) {
                    positiveActionReceiver.send(0, null);
                }
            });
        } else {
            if (type == Type.OK) {
                builder.setPositiveButton(
                        positiveButtonResource, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int which) {
                        // do nothing, we simply have this dialog constructed by the type of dialog
                    }
                });
            }
        }
        if (negativeActionReceiver != null) {
            builder.setNegativeButton(
                    negativeButtonResource, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialogInterface, int which) {
                    negativeActionReceiver.send(0, null);
                }
            });
        }
        // if there is no negative action listener set, let the dialog dismiss itself

        return builder.create();
    }

    /**
     * Sets the listener.
     */
    public void setNegativeAction(final DialogActionListener listener) {
        // Call this after newInstance and before showing. It writes into the arguments created
        // there, and onCreateDialog reads them. The Handler binds to the calling thread's looper,
        // and the listener runs there.
        Bundle bundle = getArguments();
        bundle.putParcelable("negative_action",
                new NotificationResultReceiver(listener, new Handler()));
    }

    /**
     * Sets a label for the negative button
     */
    public void setNegativeLabel(final String label) {
        getArguments().putString("negative_label", label);
    }

    /**
     * Sets a listener for the ok button
     */
    public void setPositiveAction(final DialogActionListener listener) {
        Bundle bundle = getArguments();
        bundle.putParcelable("positive_action",
                new NotificationResultReceiver(listener, new Handler()));
    }

    /**
     * Sets a label for the positive button
     */
    public void setPositiveLabel(final String label) {
        getArguments().putString("positive_label", label);
    }
}
