/*
 * Dialog that warns that an amount is too low or too high for a payment method. newInstance stores
 * the flag, the amount text and the method name in the argument bundle. onCreateDialog reads them
 * back, picks the matching title, and fills the message format with the amount first and the
 * method name second. Because the values live in the arguments, they survive when the framework
 * recreates the fragment.
 */
package de.raltenia.payment.ui.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.talnetec.androidphone.R;

public class AmountWarningDialogFragment extends DialogFragment {
	public static final String LOG_TAG = AmountWarningDialogFragment.class.getSimpleName();
	
	// Arguments
	private static final String AMOUNT_TOO_LOW = "amount_too_low";
	private static final String AMOUNT = "amount";	
	private static final String PAYMENT_METHOD_NAME = "payment_method_name"; 
	
	/**
	 * The framework needs an empty public constructor to recreate the fragment; callers use
	 * newInstance so the arguments are set.
	 */
	public AmountWarningDialogFragment() {}

	public static AmountWarningDialogFragment newInstance(
			boolean amountTooLow, 
			String amount, 
			String paymentMethodName) 
	{		
		AmountWarningDialogFragment result = new AmountWarningDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(AMOUNT_TOO_LOW, amountTooLow);
		args.putString(AMOUNT, amount);
		args.putString(PAYMENT_METHOD_NAME, paymentMethodName);
		result.setArguments(args);
		return result;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);

		Context context = getActivity().getBaseContext();
		
		// get arguments
		boolean amountTooLow = getArguments().getBoolean(AMOUNT_TOO_LOW);
		String amount = getArguments().getString(AMOUNT);
		String paymentMethodname = getArguments().getString(PAYMENT_METHOD_NAME);
		
		int titleId;
		String message;
		// When the flag is true, the too-low title and message are used; when it is false, the
		// too-high pair is used with the same two format values.
		if (amountTooLow) {
			titleId = R.string.amount_too_low_title; 
			message = context.getString(R.string.amount_too_low_for_payment_method, amount, paymentMethodname);
		} else {
			titleId = R.string.amount_too_high_title; 
			message= context.getString(R.string.amount_too_high_for_payment_method, amount, paymentMethodname);
		}
		return b
			.setTitle(titleId)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null) 
			.create();
	}
}
