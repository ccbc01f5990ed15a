package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.ui.requests.ManualCardInputRequest;
import de.raltenia.payment.ui.validation.InvalidInputException;
import de.raltenia.payment.ui.validation.form.MonthFieldValidator;
import de.raltenia.payment.ui.validation.form.PaymentDebitCardBankCodeValidator;
import de.raltenia.payment.ui.validation.form.PaymentDebitCardBankNumberValidator;
import de.raltenia.payment.ui.validation.form.YearFieldValidator;
import de.talnetec.androidphone.R;

/**
 * Use this fragment to enter all details of an EC card. The result is delivered
 * via a {@link de.raltenia.payment.ui.requests.ManualCardInputRequest.ManualCardDataListener}.
 */
public class CardDetailsECFragment extends Fragment {


    private EditText cardOwnerNameEditText;
    private EditText cardBankAccountEditText;
    private EditText cardBankCodeEditText;
    private EditText cardExpiryMonthEditText;
    private EditText cardExpiryYearEditText;
    private TextView amountTextView;

    private ManualCardInputRequest.ManualCardDataListener listener;
    private ManualCardInputRequest request;

    /**
     * Aborts the pending card details request.
     */
    public void abort() {
        // Does nothing unless init has supplied a listener.
        if (listener != null) {
            listener.onCancel();
        }
    }


    /**
     * Invoked when the user clicks the continue button.
     * <p/>
     * Takes the card data from the input fields and passes it to the
     * {@link de.raltenia.payment.ui.requests.ManualCardInputRequest.ManualCardDataListener}
     * which issued this request for manual card data.
     */
    private void continueButtonPressed() {
        if (validateCardInput()) {
            // gather data
            String cardHolder = cardOwnerNameEditText.getText().toString();
            String accountNumber = cardBankAccountEditText.getText().toString();
            String bankCode = cardBankCodeEditText.getText().toString();
            String expiryMonth = cardExpiryMonthEditText.getText().toString();
            String expiryYear = cardExpiryYearEditText.getText().toString();

            // If parsing throws, month and year stay 0 and are passed on as 0. Parsed as decimal:
            // Integer.decode read "08" and "09" as octal and threw.
            int month = 0;
            int year = 0;
            try {
                month = Integer.parseInt(expiryMonth);
                year = Integer.parseInt(expiryYear);
            } catch (NumberFormatException e) {
                //can't happen. After call to validateCardInput Month and year values are valid integers
            }

            // pass data back via listener
            if (listener != null) {
                // The argument order is account, bank code, holder, month, year, which differs
                // from the field order on screen.
                listener.onManualCardData(accountNumber, bankCode, cardHolder, month, year);
            }
        }
    }


    /**
     * Initializes this fragment with the request for entering a card number manually.
     *
     * @param request the request
     */
    public void init(ManualCardInputRequest request) {
        // custom members for request handling
        setRetainInstance(true);
        // The retained instance keeps request and listener across configuration changes, since
        // neither is written to the saved state.
        this.request = request;

        // the listener created by the issuing object is called as soon as info is entered
        this.listener = request.getListener();
    }

    /**
     * Initializes the view with data from the request object
     * passed earlier in {@link #init(de.raltenia.payment.ui.requests.ManualCardInputRequest)}
     * if present.
     */
    private void initWithDataFromRequest() {
        // Without a request, all fields keep their layout defaults.
        if (request != null) {

            if (amountTextView != null) {
                String formatedAmount;
                // With a payment country the amount gets a currency symbol. Otherwise the raw long
                // is shown, for example 1250 as "1250".
                if (request.getPaymentCountry().isPresent()) {
                    AmountFormatter amountFormatter = AmountFormatter.newInstance(request.getPaymentCountry().get());
                    formatedAmount = amountFormatter.withCurrencySymbol(request.getAmount());
                } else {
                    formatedAmount = Long.toString(request.getAmount());
                }
                amountTextView.setText(formatedAmount);
            }

            // Only dummy-data requests prefill the inputs. Month and year are shown as plain
            // numbers.
            if (request.hasDummyData()) {
                if (cardOwnerNameEditText != null) {
                    cardOwnerNameEditText.setText(request.getOwner());
                }
                if (cardBankAccountEditText != null) {
                    cardBankAccountEditText.setText(request.getAccount());
                }
                if (cardBankCodeEditText != null) {
                    cardBankCodeEditText.setText(request.getBankCode());
                }
                if (cardExpiryMonthEditText != null) {
                    cardExpiryMonthEditText.setText(String.valueOf(request.getExpiryMonth()));
                }
                if (cardExpiryYearEditText != null) {
                    cardExpiryYearEditText.setText(String.valueOf(request.getExpiryYear()));
                }
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity title each time the fragment is created.
        getActivity().setTitle(getResources().getString(R.string.card_details_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.card_details_ec, container, false);

        // Initialize GUI with card data
        amountTextView = (TextView) content.findViewById(R.id.card_details_amount_textview);
        cardOwnerNameEditText = (EditText) content.findViewById(R.id.card_owner_name_edittext);
        cardBankAccountEditText = (EditText) content.findViewById(R.id.card_bank_account_edittext);
        cardBankCodeEditText = (EditText) content.findViewById(R.id.card_bank_code_edittext);
        cardExpiryMonthEditText = (EditText) content.findViewById(R.id.card_expiry_month_edittext);
        cardExpiryYearEditText = (EditText) content.findViewById(R.id.card_expiry_year_edittext);

        // Must follow the findViewById calls, since it fills the views found just above.
        initWithDataFromRequest();

        // Continue action
        content.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueButtonPressed();
            }
        });

        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires init to have run. Throws IllegalStateException when the request has no payment
     * country.
     */
    protected boolean validateCardInput() {

        // check for presence of payment country
        Optional<String> paymentCountryOptional = request.getPaymentCountry();
        Preconditions.checkState(paymentCountryOptional.isPresent(), "Payment country unknown - validation impossible");
        String paymentCountry = paymentCountryOptional.get();
        boolean success = true;

        // Every validator runs even after a failure, so all four fields are checked in one pass.
        // Focus only moves on while all earlier fields passed, so it ends on the first failing
        // field, or on the year if all pass.
        try {
            cardBankAccountEditText.requestFocus();
            new PaymentDebitCardBankNumberValidator(cardBankAccountEditText, paymentCountry).validate();
        } catch (InvalidInputException e) {
            success = false;
        }

        try {
            if (success) {
                cardBankCodeEditText.requestFocus();
            }
            new PaymentDebitCardBankCodeValidator(cardBankCodeEditText, paymentCountry).validate();
        } catch (InvalidInputException e) {
            success = false;
        }

        try {
            if (success) {
                cardExpiryMonthEditText.requestFocus();
            }
            new MonthFieldValidator(cardExpiryMonthEditText, paymentCountry).validate();
        } catch (InvalidInputException e) {
            success = false;
        }

        try {
            if (success) {
                cardExpiryYearEditText.requestFocus();
            }
            new YearFieldValidator(cardExpiryYearEditText, paymentCountry).validate();
        } catch (InvalidInputException e) {
            success = false;
        }

        return success;
    }
}
