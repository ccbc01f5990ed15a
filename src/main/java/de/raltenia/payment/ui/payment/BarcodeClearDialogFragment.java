/*
 * Confirmation dialog for removing barcodes: OK calls back into the hosting activity, and Cancel
 * only dismisses. onAttach casts the activity to the listener interface, so a host that does not
 * implement it fails as soon as it attaches. onDetach clears the reference so a detached fragment
 * keeps no hold on the activity.
 */
package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.talnetec.androidphone.R;

public class BarcodeClearDialogFragment extends DialogFragment {
    protected static final String LOG_TAG = BarcodeClearDialogFragment.class.getCanonicalName();

    protected interface ClearBarcodeListener {
        void clearBarcodes();
    }

    private ClearBarcodeListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.mListener = (ClearBarcodeListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BarcodeClearDialogFragment.ButtonListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getString(R.string.remove_awb_title));
        alertDialog.setMessage(getString(R.string.remove_awb_message));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new CancelButtonDialogListener());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new OkButtonDialogListener());

        return alertDialog;
    }

    private class OkButtonDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // The listener set in onAttach is used here, and AlertDialog closes itself after the
            // button click, so no dismiss call is needed.
            mListener.clearBarcodes();
        }
    }

    private class CancelButtonDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    }
}
