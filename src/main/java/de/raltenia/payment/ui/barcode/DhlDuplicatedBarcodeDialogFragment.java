/*
 * Tells the user the code was already scanned and offers to keep scanning or to finish. The host
 * must implement DhlDialogFragmentListener, used to pause the scanner while the dialog is visible
 * and to resume it when scanning continues. Finishing closes the host activity without setting a
 * result here, so unless one was set earlier the caller receives RESULT_CANCELED.
 */
package de.raltenia.payment.ui.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.talnetec.androidphone.R;

public class DhlDuplicatedBarcodeDialogFragment extends DialogFragment {

    public static final String LOG_TAG = DhlDuplicatedBarcodeDialogFragment.class.getCanonicalName();

    private DhlDialogFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the activity.
            mListener = (DhlDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DhlDialogFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.duplicated_barcode))
                .setNegativeButton(R.string.scan_button, new ContinueScanningButtonListener())
                .setPositiveButton(R.string.go_to_payment_button, new FinishScanningButtonListener());
        AlertDialog alertDialog = mAlertDialogBuilder.create();
        // Touching outside does not cancel; the back key cancels, reaching onCancel, which resumes
        // the scanner.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.dialogCancelled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the scanner paused while this dialog is shown, including when it is created from a
        // typed code.
        mListener.dialogResumed();
    }

    private class FinishScanningButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            DhlDuplicatedBarcodeDialogFragment.this.dismiss();
            // Closes the scan screen, going back to the caller.
            DhlDuplicatedBarcodeDialogFragment.this.getActivity().finish();
        }
    }

    private class ContinueScanningButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // A button click does not go through onCancel, so the scanner must be resumed here
            // explicitly.
            mListener.dialogCancelled();
            DhlDuplicatedBarcodeDialogFragment.this.dismiss();
        }
    }
}
