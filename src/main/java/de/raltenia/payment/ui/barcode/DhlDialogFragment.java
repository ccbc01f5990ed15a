/*
 * Shows the scanned code with a price field and currency symbol, then reports the pressed button
 * to the hosting activity. newInstance stores the code and currency as arguments under "barcode"
 * and "currency", which onCreateDialog and both click listeners read back. The host must implement
 * DhlDialogFragmentListener; the listener is held between onAttach and onDetach. onResume asks the
 * host to pause scanning, onCancel to resume it, and the buttons pass "D" or "P" with the code and
 * the raw price text.
 */
package de.raltenia.payment.ui.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.talnetec.androidphone.R;

import java.util.Currency;

public class DhlDialogFragment extends DialogFragment {

    public static final String TAG = DhlDialogFragment.class.getCanonicalName();

    private DhlDialogFragmentListener mListener;
    private EditText mPriceView;
    private TextView mCurrencyView;

    protected static DhlDialogFragment newInstance(String barcodeText, Currency currency) {
        // A null code throws a NullPointerException here, before any dialog is built; a null
        // currency is allowed.
        Preconditions.checkNotNull(barcodeText, "Can not continue with null barcode");
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcodeText);
        bundle.putSerializable("currency", currency);
        DhlDialogFragment dhlAlertDialog = new DhlDialogFragment();
        dhlAlertDialog.setArguments(bundle);
        return dhlAlertDialog;
    }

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
        // Dropping the reference keeps the fragment from holding the activity once detached.
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
		// No parent is given because the AlertDialog supplies the container when setView is
		// called.
		View dialogView = inflater.inflate(R.layout.dialog_dhl_awb, null);
        mPriceView = (EditText) dialogView.findViewById(R.id.dhl_price_view);
        mCurrencyView = (TextView) dialogView.findViewById(R.id.currency_symbol_view);
        Currency currency = (Currency) this.getArguments().get("currency");
        if (currency != null)
        {
            mCurrencyView.setText(currency.getSymbol());
        }
        // The negative button reports delivery and the positive button reports pickup.
        AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();
        alertDialog.setTitle(this.getString(R.string.scan_popup_title));
        alertDialog.setMessage("AWB: " + this.getArguments().getString("barcode"));
        alertDialog.setView(dialogView);
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, this.getString(R.string.delivery), new DeliveryButtonDialogListener());
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, this.getString(R.string.pickup), new PickupButtonDialogListener());
        // Touching outside does not cancel, but the back key still does, which reaches onCancel
        // and resumes the scanner.
        alertDialog.setCanceledOnTouchOutside(false);
        // Opens the keyboard with the dialog so the price can be typed at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including after a rotation, so the scanner stays paused while
        // this dialog is visible.
        mListener.dialogResumed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.dialogCancelled();
    }

    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard opened by the visible soft-input mode so it does not remain over
        // the screen the host returns to.
        keyboard.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private class PickupButtonDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            hideKeyboard();
            // The price goes out unparsed; the host parses it and reopens this dialog if it is not
            // a number.
            mListener.onBarcodeTypeClicked("P", DhlDialogFragment.this.getArguments().getString("barcode"), mPriceView.getText().toString());
        }
    }

    private class DeliveryButtonDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            hideKeyboard();
            mListener.onBarcodeTypeClicked("D", DhlDialogFragment.this.getArguments().getString("barcode"), mPriceView.getText().toString());
        }
    }
}
