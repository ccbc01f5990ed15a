/*
 * Builds a themed alert dialog from values kept in the fragment's argument bundle and reports
 * button clicks to a listener. newInstance writes the title, message, button labels and
 * outside-touch flag into the arguments, and setListeningActivity adds a listener target code.
 * onCreateDialog reads the labels back when the dialog is built, while the click handlers read the
 * target code only when a button is pressed. Because all setup lives in the arguments, the
 * framework keeps it when it recreates the fragment, and subclasses can supply a custom body only
 * through getContentView.
 */
package de.raltenia.payment.ui.general.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.raltenia.payment.commons.Log;
import de.talnetec.androidphone.R;

/**
 * DialogFragment for arbitrary dialogs.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Log tag, used when a listening activity is set.
     */
    public static final String TAG = SimpleDialogFragment.class.getSimpleName();

    /**
     * Keys into the argument bundle; ARG_LISTENING_TARGET holds one of the two listening codes
     * below.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_CANCEL_ON_TOUCH_OUTSIDE = "cancel_on_touch_outside";
    private static final String ARG_LISTENING_TARGET = "listening_target";

    /**
     * Codes stored under ARG_LISTENING_TARGET; the click handlers compare against them, and any
     * other value, including an absent key read as -1, means no listener is called.
     */
    public static final int DIALOG_BUTTON_LISTENING_ACTIVITY = 101;
    public static final int DIALOG_BUTTON_LISTENING_FRAGMENT = 102;

    /**
     * One-button form: passes null as the negative label, so onCreateDialog adds no negative
     * button.
     */
    public static SimpleDialogFragment newInstance(final String title, final String message,
            final String positiveButtonString, final boolean cancelOnTouchOutside) {
        return newInstance(title, message, positiveButtonString, null, cancelOnTouchOutside);
    }

    /**
     * The negativeButtonListener value is stored as the negative button's label text; null values
     * are stored as null and read back as null.
     */
    public static SimpleDialogFragment newInstance(final String title, final String message,
            final String positiveButtonString, final String negativeButtonListener,
            final boolean cancelOnTouchOutside) {

        SimpleDialogFragment result = new SimpleDialogFragment();
        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON, positiveButtonString);
        args.putString(ARG_NEGATIVE_BUTTON, negativeButtonListener);
        args.putBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        // setListeningActivity and onCreateDialog both call getArguments() and expect this bundle,
        // so instances should come from newInstance.
        result.setArguments(args);

        return result;
    }

    /**
     * Subclass hook for a custom body, consulted only when the message is null; returning null
     * leaves the dialog with just a title and buttons.
     */
    protected View getContentView() {
        return null;
    }

    /*
     * Marked as final to prevent subclass override, since we're using the base method.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Callback interface for listening classes
     */
    public interface DialogFragmentButtonListener {
        void onPositiveButtonClicked(DialogFragment dialogFragment);
    }

    /**
     * Optional callback interface for listening classes. Provides a callback
     * for negative button.
     */
    public interface DialogFragmentTwoButtonListener
            extends DialogFragmentButtonListener {
        void onNegativeButtonClicked(DialogFragment dialogFragment);
    }

    /**
     * Records only the activity code, not the listener object; at click time the fragment's
     * current getActivity() is cast, so whichever activity hosts the dialog then must implement
     * the listener interface. The type bound checks this for the passed activity at compile time.
     */
    public <T extends Activity & DialogFragmentButtonListener> void setListeningActivity(T listener) {
        Log.d(TAG, "Setting " + listener.getClass() + " as listener");
        getArguments().putInt(ARG_LISTENING_TARGET, DIALOG_BUTTON_LISTENING_ACTIVITY);

    }

    /*
     * Marked as final to prevent subclass override, since we completely hide this method and
     * replace its functionality with our own.
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);

        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);

        b.setTitle(title);
        // The message takes precedence: when both a message and a content view exist, the content
        // view is ignored.
        if (message != null) {
            b.setMessage(message);
        } else {
            View content = getContentView();
            if (content != null) {
                b.setView(getContentView());
            }
        }
        String positiveButtonString = getArguments().getString(ARG_POSITIVE_BUTTON);
        // A null label means no positive button is added at all.
        if (positiveButtonString != null) {
            b.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    DialogFragmentButtonListener listener;
                    // The target code is read on each click rather than when the dialog is built,
                    // so setListeningActivity still takes effect after the dialog exists.
                    int listenerType = getArguments().getInt(ARG_LISTENING_TARGET, -1);
                    if (listenerType == DIALOG_BUTTON_LISTENING_FRAGMENT) {
                        // The target fragment must implement DialogFragmentButtonListener, or this
                        // cast throws ClassCastException.
                        listener = (DialogFragmentButtonListener) getTargetFragment();
                        listener.onPositiveButtonClicked(SimpleDialogFragment.this);
                    } else if (listenerType == DIALOG_BUTTON_LISTENING_ACTIVITY) {
                        listener = (DialogFragmentButtonListener) getActivity();
                        listener.onPositiveButtonClicked(SimpleDialogFragment.this);
                    }
                }
            });
        }

        String negativeButtonString = getArguments().getString(ARG_NEGATIVE_BUTTON);
        if (negativeButtonString != null) {
            b.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    DialogFragmentButtonListener listener;
                    int listenerType = getArguments().getInt(ARG_LISTENING_TARGET, -1);
                    if (listenerType == DIALOG_BUTTON_LISTENING_FRAGMENT) {
                        listener = (DialogFragmentButtonListener) getTargetFragment();
                        // Only a listener that also implements the two-button interface hears
                        // about the negative click; for a one-button listener the press just
                        // closes the dialog.
                        if (listener instanceof DialogFragmentTwoButtonListener) {
                            ((DialogFragmentTwoButtonListener) listener)
                                    .onNegativeButtonClicked(SimpleDialogFragment.this);
                        }
                    } else if (listenerType == DIALOG_BUTTON_LISTENING_ACTIVITY) {
                        listener = (DialogFragmentButtonListener) getActivity();
                        if (listener instanceof DialogFragmentTwoButtonListener) {
                            ((DialogFragmentTwoButtonListener) listener)
                                    .onNegativeButtonClicked(SimpleDialogFragment.this);
                        }
                    }
                }
            });
        }

        AlertDialog dialog = b.create();
        // A missing flag reads as false, so the dialog then stays open on outside touches.
        boolean cancelOnTouchOutside = getArguments().getBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
