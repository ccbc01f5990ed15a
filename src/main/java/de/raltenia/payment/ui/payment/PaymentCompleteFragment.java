/*
 * Shows the final payment status screen and lets the user start a new payment or rate the app.
 * newInstance stores the optional TransactionData and the PaymentResult as arguments, and every
 * later read goes through getTransactionData and getPaymentResult. onCreateView inflates the
 * layout and fills the status text, image, border colour and message from the transaction state,
 * and logs an Answers "Payment" event. onActivityCreated, which runs afterwards, injects the
 * fields through the host activity, tracks the view and configures the rate-us button. That order
 * matters: setupViews runs before injection and so uses only views and resources.
 */
package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionType;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;
import de.raltenia.payment.ui.rating.RatingView;
import de.raltenia.payment.ui.util.TalnetecUtils;
import de.talnetec.androidphone.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class PaymentCompleteFragment extends Fragment {

    /**
     * These fields are package-private so the inject adapter can assign them, and they stay null
     * until onActivityCreated.
     */
    @Inject
    PurchaseController mPurchaseController;
    @Inject
    RatingButtonPresenter mRatingButtonPresenter;
    @Inject
    EventTracker mEventTracker;

    private View mBorder;
    private ImageView mStatusImageView;
    private TextView mPaymentStatusView;
    private TextView mPaymentCompleteTextView;
    private Button mRateUsButton;

    public PaymentCompleteFragment() {
    }

    /**
     * When transactionData is null the "purchase" key is left out, so getTransactionData returns
     * absent and the screen shows the failure state; result is stored even when null.
     */
    public static PaymentCompleteFragment newInstance(TransactionData transactionData, PaymentResult result) {
        final Bundle args = new Bundle();
        if (transactionData != null) {
            args.putParcelable("purchase", transactionData);
        }

        args.putSerializable("status", result);

        final PaymentCompleteFragment fragment = new PaymentCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity act = getActivity();
        // Throws IllegalArgumentException when the host activity does not implement InjectCapable,
        // including when it is null.
        Preconditions.checkArgument(act instanceof InjectCapable, "Activity must implement " +
                "InjectCapable interface");
        ((InjectCapable)act).inject(this);

        Optional<TransactionData> transactionData = getTransactionData();
        if (transactionData.isPresent()) {
            mEventTracker.trackTransactionEvent("ShownPaymentStatusFinalView", transactionData.get().id(), transactionData.get().state());
        } else {
            mEventTracker.trackEvent("ShownPaymentStatusFinalView");

        }

        // Must come after injection, because it uses mRatingButtonPresenter, and after
        // onCreateView has looked up mRateUsButton.
        setupRateUsButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.payment_complete, container, false);
        mPaymentStatusView = (TextView) result.findViewById(R.id.payment_status);
        mBorder = result.findViewById(R.id.border);
        mStatusImageView = (ImageView) result.findViewById(R.id.payment_status_image);
        mPaymentCompleteTextView = (TextView) result.findViewById(R.id.payment_complete_message);
        Optional<TransactionData> transactionData = getTransactionData();
        setupNewPaymentButton(result);
        mRateUsButton = (Button) result.findViewById(R.id.rate_us_button);
        // Runs before the fields are injected, so it must not touch mEventTracker,
        // mPurchaseController or mRatingButtonPresenter.
        setupViews(transactionData);
        return result;
    }

    private void setupViews(Optional<TransactionData> transactionData) {
        int paymentStatusText;
        int paymentImage;
        int color;
        String text;
        // "Success" starts as "false", and only the default branch of the switch changes it to
        // "true".
        CustomEvent paymentEvent = new CustomEvent("Payment")
                .putCustomAttribute("Success", "false");
        // With no transaction data the screen shows the failure visuals, and no Answers event is
        // logged.
        if (!transactionData.isPresent()) {
            paymentStatusText = R.string.failed;
            paymentImage = R.drawable.last_screen_failed;
            color = R.color.talnetec_red;
            text = getString(R.string.no_money_charged);
            mPaymentStatusView.setText(paymentStatusText);
            mStatusImageView.setImageResource(paymentImage);
            mBorder.setBackgroundColor(this.getResources().getColor(color));
            mPaymentCompleteTextView.setText(text);
        } else {
            setUpEvent(transactionData.get(), paymentEvent);
            // FAILED, EXPIRED and CANCELLED each get red failure visuals and the no-charge
            // message, while any other state is shown as a success with the charged amount.
            switch (transactionData.get().state()) {
                case FAILED:
                    paymentStatusText = R.string.failed;
                    paymentImage = R.drawable.last_screen_failed;
                    color = R.color.talnetec_red;
                    text = getString(R.string.no_money_charged);
                    break;
                case EXPIRED:
                    paymentStatusText = R.string.rejected;
                    paymentImage = R.drawable.last_screen_failed;
                    color = R.color.talnetec_red;
                    text = getString(R.string.no_money_charged);
                    break;
                case CANCELLED:
                    paymentStatusText = R.string.canceled;
                    paymentImage = R.drawable.last_screen_cancelled;
                    color = R.color.talnetec_red;
                    text = getString(R.string.no_money_charged);
                    break;
                default:
                    paymentStatusText = R.string.payment_succesful;
                    paymentImage = R.drawable.last_screen_successful;
                    color = R.color.talnetec_green;
                    text = getSuccessText(transactionData.get().amountInteger(),
                            transactionData.get().paymentCountry());
                    paymentEvent.putCustomAttribute("Success", "true");
                    break;
            }
            mPaymentStatusView.setText(paymentStatusText);
            mStatusImageView.setImageResource(paymentImage);
            mBorder.setBackgroundColor(this.getResources().getColor(color));
            mPaymentCompleteTextView.setText(text);
            // The event is logged only when transaction data is present, and by then setUpEvent
            // has added its attributes.
            Answers.getInstance().logCustom(paymentEvent);
        }
    }

    private void setUpEvent(TransactionData transactionData, CustomEvent paymentEvent) {
        // Only a strictly positive tip counts, so zero or a negative amount records "false".
        if (transactionData.tipAmountInteger() > 0) {
            paymentEvent.putCustomAttribute("tip", "true");
        } else {
            paymentEvent.putCustomAttribute("tip", "false");
        }

        if (transactionData.isRegisterTransaction()) {
            paymentEvent.putCustomAttribute("register", "true");
        } else {
            paymentEvent.putCustomAttribute("register", "false");
        }

        // "method" is set only for ADYEN with POS or MOTO, or for CASH, and every other
        // combination leaves the attribute out.
        if (transactionData.psp() == Psp.ADYEN) {
            if (transactionData.type() == TransactionType.POS) {
                paymentEvent.putCustomAttribute("method", "card");
            } else if (transactionData.type() == TransactionType.MOTO) {
                paymentEvent.putCustomAttribute("method", "mke");
            }
        } else if (transactionData.psp() == Psp.CASH) {
            paymentEvent.putCustomAttribute("method", "cash");
        }

        if (transactionData.terminalId().isPresent()) {
            // Takes the part after the first hyphen and compares its first three characters, so
            // "x-0105" gives "010" and "m10". It throws if there is no hyphen or that part is
            // shorter than three characters.
            if (transactionData.terminalId().get().split("-")[1].substring(0,3).equals("010")) {
                paymentEvent.putCustomAttribute("device","m10");
            } else {
                paymentEvent.putCustomAttribute("device","m06");
            }
        }

    }


    private String getSuccessText(long amount, String paymentCountry) {
        AmountFormatter amountFormatter = AmountFormatter.newInstance(paymentCountry);
        // The amount is formatted for the payment country, with its currency symbol, and inserted
        // into the charge message string.
        return getString(R.string.paypal_charge_amount, amountFormatter.withCurrencySymbol(amount));
    }

    private void setupRateUsButton() {
        // Visibility is decided once per onActivityCreated, and the click listener is attached
        // even when the button is hidden.
        if (mRatingButtonPresenter.isButtonVisible(RatingView.PAYMENT_COMPLETE)) {
            mRateUsButton.setVisibility(View.VISIBLE);
        } else {
            mRateUsButton.setVisibility(View.GONE);
        }

        mRateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter is told about the click before the Play Store opens, and the click
                // is tracked with the screen name.
                mRatingButtonPresenter.buttonIsClicked();
                TalnetecUtils.openPlayStore(getActivity());
                Map<String, String> data = new HashMap<>();
                data.put("screenName", "completed_payment_view");

                mEventTracker.trackEvent("RateButtonClick", data);
            }
        });
    }

    protected Optional<TransactionData> getTransactionData() {
        final Bundle args = getArguments();
        // Checking the key rather than the value relies on newInstance storing "purchase" only
        // when it is non-null, since Optional.of rejects null.
        return args.containsKey("purchase") ?
                Optional.of(
                        (TransactionData) args.getParcelable("purchase")) :
                Optional.<TransactionData>absent();
    }

    protected PaymentResult getPaymentResult() {
        final Bundle args = getArguments();
        // Returns null if newInstance was given a null result.
        return (PaymentResult) args.getSerializable("status");
    }

    private void setupNewPaymentButton(View rootView) {
        View finishButton = rootView.findViewById(R.id.new_payment_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completePayment();
            }
        });
    }

    public void completePayment() {
        Optional<TransactionData> transactionData = getTransactionData();
        // Without transaction data the event is tracked with a null id.
        mEventTracker.trackTransactionEvent("NewPayment", transactionData.isPresent() ? transactionData.get().id() : null);
        // orNull passes null to the controller when no transaction data was supplied.
        mPurchaseController.completePayment(transactionData.orNull(),
                getPaymentResult());
    }
}
