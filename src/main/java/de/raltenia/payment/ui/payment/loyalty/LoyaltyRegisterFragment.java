/*
 * Asks the customer for an email to join the merchant's loyalty program, or lets them skip it.
 * newInstance puts the merchant's display name into the arguments, onAttach takes the
 * PaymentUiController from the ToplevelActivity host, and onCreateView prefills any known email
 * and wires the two buttons. Register validates the email and hands it to the activity's
 * LoyaltyFragmentState through doGetLoyaltyCustomer, while skip calls finishLoyalty. While
 * attached, the window resizes for the keyboard; hiding the keyboard or detaching switches it back
 * to pan mode.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.LoyaltyCapable;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.validation.InvalidInputException;
import de.raltenia.payment.ui.validation.form.EmailValidator;
import de.talnetec.androidphone.R;

public class LoyaltyRegisterFragment extends Fragment {

    private PaymentUiController mPaymentUiController;

    private Button mRegisterButton;
    private TextView mEmailView;

    public static LoyaltyRegisterFragment newInstance(String merchantDisplayName) {
        LoyaltyRegisterFragment fragment = new LoyaltyRegisterFragment();
        Bundle b = new Bundle();
        b.putString("merchant_display_name", merchantDisplayName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns null when detached; a ClassCastException from a host that is not a PaymentActivity
     * is rethrown as a RuntimeException.
     */
    private LoyaltyCapable getLoyaltyCapable() {
        LoyaltyFragmentState loyaltyFragmentState = null;
        if (getActivity() != null) {
            try {
                loyaltyFragmentState = ((PaymentActivity) getActivity()).getLoyaltyFragmentState();
            } catch (ClassCastException e) {
                throw new RuntimeException("Activity must have a member of type LoyaltyCapable");
            }
        }
        return loyaltyFragmentState;
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
        }
        // Restores pan mode because onAttach switched the window to resize mode for this form.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails with IllegalArgumentException before any window change if the host is not a
        // ToplevelActivity, since the cast below needs that type.
        Preconditions.checkArgument(activity instanceof ToplevelActivity, "Parent activity must be Toplevel");

        // Resize mode lets the layout shrink above the soft keyboard so the email field and
        // buttons stay visible.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPaymentUiController = ((ToplevelActivity) activity).getLocalUiController().getPaymentUiController();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loyalty_register, container, false);

        mRegisterButton = (Button) view.findViewById(R.id.register_button);
        mEmailView = (TextView) view.findViewById(R.id.email);

        // The email is only prefilled when the controller has one; otherwise the field keeps its
        // layout content.
        Optional<String> customerEmail = mPaymentUiController.getCustomerEmail();
        if (customerEmail.isPresent()) {
            mEmailView.setText(customerEmail.get());
        }

        String merchantDisplayName = getArguments().getString("merchant_display_name");
        TextView participateTextView = (TextView) view.findViewById(R.id.loyalty_participate);
        participateTextView.setText(merchantDisplayName);

        view.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishLoyalty starts the receipt screen before the keyboard is hidden.
                getLoyaltyCapable().finishLoyalty();
                hideKeyboard();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus moves to the email field before validation, so a rejected address leaves
                // the user on that field.
                mEmailView.requestFocus();

                try {
                    new EmailValidator(mEmailView).validate();
                } catch (InvalidInputException e) {
                    // An invalid address stops here without contacting the controller and leaves
                    // the keyboard open.
                    return;
                }

                String email = mEmailView.getText().toString();
                getLoyaltyCapable().doGetLoyaltyCustomer(email);

                hideKeyboard();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the resize mode set in onAttach for whatever screen follows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
