/*
 * Runs the cash payment screen and acts as the CashPaymentView for a CashPaymentPresenter.
 * newInstance packs a CashInputRequest into arguments, and each view creation rebuilds the
 * presenter and its CashPaymentInteractor from them. One shared NumberPad feeds either the
 * received-amount processor or the tip processor, depending on which field was chosen. Each
 * processor reports new amounts to the presenter, which answers through the update and display
 * methods here. The host activity must implement CashReceiveListener, which onAttach checks, and
 * must be a DrawerNavigationActivity, which onCreateView casts it to.
 */
package de.raltenia.payment.ui.payment.cash;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.SimpleNumPadProcessor;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.requests.CashInputRequest;
import de.raltenia.payment.ui.views.NumberPad;
import de.talnetec.androidphone.R;

public class CashPaymentFragment extends Fragment implements CashPaymentView {

    /**
     * Rebuilt by init every time the view is created. It is started in onCreateView and onResume
     * and stopped in onPause.
     */
    private CashPaymentPresenter mCashPaymentPresenter;

    private TextView mAmountField;

    private TextView mSurchargeAmountField;

    private TextView mSurchargeLabel;

    private Button mContinueButton;

    private TextView mReceivedAmountLabel;

    private EditText mReceivedAmountField;

    private EditText mTipAmountField;

    private TextView mTipAmountLabel;

    private TextView mTotalField;

    private TextView mChangeField;

    private NumberPad mNumberPad;

    private AmountFormatter mAmountFormatter;

    /**
     * Holds the received amount typed on the number pad and forwards each change to the presenter.
     * Its upper bound comes from displayReceivedAmount.
     */
    private SimpleNumPadProcessor mChangeNumPadProcessor;

    /**
     * Holds the tip typed on the number pad. Its upper bound comes from displayTip.
     */
    private SimpleNumPadProcessor mTipNumPadProcessor;

    private View mRootView;

    private boolean isHomeAllowed;

    /**
     * Set in onAttach. It must be set before init, which hands it to the presenter, and the
     * lifecycle runs onAttach before onCreateView.
     */
    private CashInputRequest.CashReceiveListener mCashReceiveListener;

    public static CashPaymentFragment newInstance(CashInputRequest request, boolean isHomeAllowed,
            boolean isTipEnabled) {
        Bundle bundle = new Bundle();
        bundle.putLong("amount", request.getPaymentAmount());
        bundle.putLong("max_amount", request.getMaxPaymentAmount());
        Optional<String> paymentCountryCode = request.getPaymentCountryCode();
        // The country is stored only when present. Otherwise init reads null and hands it to
        // AmountFormatter and the presenter.
        if (paymentCountryCode.isPresent()) {
            bundle.putString("country", paymentCountryCode.get());
        }
        bundle.putBoolean("home_allowed", isHomeAllowed);
        bundle.putBoolean("tip_enabled", isTipEnabled);
        // The surcharge keys are written only for a non-zero rate. When they are absent, init
        // reads both as 0, which is Bundle's default.
        if (request.getSurchargeRate() != 0) {
            bundle.putInt("surcharge_rate", request.getSurchargeRate());
            bundle.putLong("surcharge_amount", request.getSurchargeAmount());
        }

        CashPaymentFragment cashPaymentFragment = new CashPaymentFragment();
        cashPaymentFragment.setArguments(bundle);
        return cashPaymentFragment;
    }

    private void init(Bundle bundle) {
        this.isHomeAllowed = bundle.getBoolean("home_allowed");
        boolean isTipEnabled = bundle.getBoolean("tip_enabled");
        long paymentAmount = bundle.getLong("amount");
        // With tips enabled, the payment amount is added to the maximum. For example, an amount of
        // 1000 and a max_amount of 5000 give a limit of 6000.
        long maxAmount = isTipEnabled ? bundle.getLong("max_amount") + paymentAmount
                : bundle.getLong("max_amount");
        String paymentCountryCode = bundle.getString("country");
        int surchargeRate = bundle.getInt("surcharge_rate");
        long surchargeAmount = bundle.getLong("surcharge_amount");

        mAmountFormatter = AmountFormatter.newInstance(paymentCountryCode);

        CashPaymentInteractor interactor = new CashPaymentInteractor(maxAmount, isTipEnabled, paymentAmount);
        mCashPaymentPresenter = new CashPaymentPresenter(this, interactor, paymentAmount, surchargeRate,
                surchargeAmount, paymentCountryCode, mCashReceiveListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a RuntimeException if the activity cannot receive the cash result,
        // because the presenter needs that listener.
        if (activity instanceof CashInputRequest.CashReceiveListener) {
            mCashReceiveListener = (CashInputRequest.CashReceiveListener) activity;
        } else {
            throw new RuntimeException("Parent Activity of " + CashPaymentFragment.class.getSimpleName()
                    + " must implement + " + CashInputRequest.CashReceiveListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden because amounts are entered on the on-screen NumberPad,
        // not the system keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start call in onResume, so the presenter runs only while the fragment is
        // visible.
        mCashPaymentPresenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display, start has already been called once from onCreateView, so this is the
        // second call.
        mCashPaymentPresenter.start(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments written by newInstance. Because this runs on every view creation, a
        // recreated view gets a fresh presenter and interactor.
        init(getArguments());

        // Both processors start at zero. The listeners they get are field initializers, so they
        // already exist by the time this runs.
        mChangeNumPadProcessor = new SimpleNumPadProcessor(0L);
        mChangeNumPadProcessor.setAmountChangeListener(mChangeAmountChangedListener);

        mTipNumPadProcessor = new SimpleNumPadProcessor(0L);
        mTipNumPadProcessor.setAmountChangeListener(mTipAmountChangedListener);

        mRootView = inflater.inflate(R.layout.cash_payment_fragment, container, false);

        mContinueButton = (Button) mRootView.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCashPaymentPresenter.makeCashPayment();
            }
        });

        mSurchargeAmountField = (TextView) mRootView.findViewById(R.id.surcharge_field);
        mSurchargeLabel = (TextView) mRootView.findViewById(R.id.surcharge_field_label);
        mAmountField = (TextView) mRootView.findViewById(R.id.amount_field);

        mReceivedAmountLabel = (TextView) mRootView.findViewById(R.id.received_amount_label);
        mReceivedAmountField = (EditText) mRootView.findViewById(R.id.received_amount_field);
        // The received amount field starts with focus, to match the pad being bound to the
        // received-amount processor below.
        mReceivedAmountField.requestFocus();

        View receivedAmountContainer = mRootView.findViewById(R.id.received_amount_container);
        // Bolds the label directly as well as requesting focus. If the field already has focus,
        // the focus listener does not fire again, and the styling would otherwise not be
        // refreshed.
        receivedAmountContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mReceivedAmountField.requestFocus();
                receivedAmountFocused();
            }

        });

        mReceivedAmountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus matters. The presenter is told first that the received amount
                // is now being edited, and then the labels are restyled.
                if (hasFocus) {
                    mCashPaymentPresenter.receivedAmountRequested();
                    receivedAmountFocused();
                }
            }

        });

        mTipAmountLabel = (TextView) mRootView.findViewById(R.id.tip_field_label);
        mTipAmountField = (EditText) mRootView.findViewById(R.id.tip_field);
        mTipAmountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mCashPaymentPresenter.tipRequested();
                    tipAmountFocused();
                }
            }

        });

        View tipAmountContainer = mRootView.findViewById(R.id.tip_container);
        // Same pattern as the received amount container, but for the tip field.
        tipAmountContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mTipAmountField.requestFocus();
                tipAmountFocused();
            }

        });

        mTotalField = (TextView) mRootView.findViewById(R.id.total_field);
        mChangeField = (TextView) mRootView.findViewById(R.id.payments_change_field);

        mNumberPad = (NumberPad) mRootView.findViewById(R.id.payment_number_pad);
        mNumberPad.setCustomRightButton(11, null, R.drawable.icn_back_states, R.drawable.num_pad_button_bg);
        // The pad starts out feeding the received-amount processor. enterTip and
        // enterReceivedAmount switch it later.
        mNumberPad.registerForClickEvents(mChangeNumPadProcessor);

        final DrawerNavigationActivity activity = (DrawerNavigationActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.payment);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeAllowed);
        // The navigation drawer is turned off for this screen. The back-arrow icon is passed only
        // when home navigation is allowed, and null otherwise.
        activity.setNavDrawerEnabled(false, isHomeAllowed ? Integer.valueOf(R.drawable.ic_arrow_back_white) : null);

        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Starts the presenter with this view before returning the layout, so the fields are
        // filled right after inflation.
        mCashPaymentPresenter.start(this);
        receivedAmountFocused();
        return mRootView;
    }

    @Override
    public void updateReceivedAmount(long receivedAmount) {
        mReceivedAmountField.setText(mAmountFormatter.withCurrencySymbol(receivedAmount));
    }

    @Override
    public void updateChangeAmount(long changeAmount, long receivedAmount, long totalAmount) {
        // When the received amount covers the total, the change is shown and any error is cleared.
        // For example, a total of 1500 with 1000 received flags the field as too low and shows
        // zero change.
        if (receivedAmount >= totalAmount) {
            String changeString = mAmountFormatter.withCurrencySymbol(changeAmount);
            mChangeField.setText(changeString);
            mReceivedAmountField.setError(null);
        } else {
            mReceivedAmountField.setError(getString(R.string.tendered_too_low));
            String changeString = mAmountFormatter.withCurrencySymbol(0L);
            mChangeField.setText(changeString);
        }
    }

    @Override
    public void updateTotalAmount(long totalAmount) {
        mTotalField.setText(mAmountFormatter.withCurrencySymbol(totalAmount));
    }

    @Override
    public void updateTipAmount(long tipAmount) {
        mTipAmountField.setText(mAmountFormatter.withCurrencySymbol(tipAmount));
    }

    @Override
    public void enterTip(long tipAmount) {
        // Routes later key presses to the tip processor, so typed digits change the tip instead of
        // the received amount.
        mNumberPad.registerForClickEvents(mTipNumPadProcessor);
    }

    @Override
    public void enterReceivedAmount(long receivedAmount) {
        // Routes key presses back to the received-amount processor.
        mNumberPad.registerForClickEvents(mChangeNumPadProcessor);
    }

    @Override
    public void displayReceivedAmount(long receivedAmount, long maxReceivedAmount, String paymentCountry) {
        // The amount is shown as a hint, not as text. Typed input replaces the hint through
        // updateReceivedAmount.
        mReceivedAmountField.setHint(mAmountFormatter.withCurrencySymbol(receivedAmount));
        mChangeNumPadProcessor.setMaxAmount(maxReceivedAmount);
    }

    @Override
    public void displaySaleAmount(long amount) {
        mAmountField.setText(mAmountFormatter.withCurrencySymbol(amount));
        String changeString = mAmountFormatter.withCurrencySymbol(0L);
        mChangeField.setText(changeString);
    }

    @Override
    public void displayTip(long tipAmount, long maxTipAmount) {
        // The tip row and the total are hidden until the presenter calls this, so screens without
        // tips never show them.
        mRootView.findViewById(R.id.tip_container).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.total_field_label).setVisibility(View.VISIBLE);
        mTotalField.setVisibility(View.VISIBLE);
        mTipAmountField.setHint(mAmountFormatter.withCurrencySymbol(tipAmount));
        mTipNumPadProcessor.setMaxAmount(maxTipAmount);
    }

    @Override
    public void displaySurcharge(long surchargeRate, long surchargeAmount, String paymentCountry) {
        String surchargeAmountString = mAmountFormatter.withCurrencySymbol(surchargeAmount);
        // The rate arrives as a long and is narrowed to int for percent formatting.
        String surchargeRateText = mAmountFormatter.percent((int) surchargeRate);
        String surchargeText = getString(R.string.surcharge_percent, surchargeRateText);
        mSurchargeAmountField.setText(surchargeAmountString);
        mSurchargeAmountField.setVisibility(View.VISIBLE);
        mSurchargeLabel.setText(surchargeText);
        mSurchargeLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void allowToMakePayment(boolean allow) {
        // Only the presenter decides whether the continue button, which triggers makeCashPayment,
        // can be pressed.
        mContinueButton.setEnabled(allow);
    }

    /**
     * Initialized when the fragment is constructed, so it exists before onCreateView attaches it
     * to a processor.
     */
    private SimpleNumPadProcessor.AmountChangedListener mChangeAmountChangedListener = new SimpleNumPadProcessor.AmountChangedListener() {
        @Override
        public void onAmountChanged(long newAmount) {
            mCashPaymentPresenter.receivedAmountUpdated(newAmount);
        }
    };

    private SimpleNumPadProcessor.AmountChangedListener mTipAmountChangedListener = new SimpleNumPadProcessor.AmountChangedListener() {

        @Override
        public void onAmountChanged(long newAmount) {
            mCashPaymentPresenter.tipAmountUpdated(newAmount);
        }

    };

    /**
     * The bold label marks which field the shared number pad is currently editing.
     * tipAmountFocused does the reverse.
     */
    private void receivedAmountFocused() {
        mReceivedAmountLabel.setTypeface(null, Typeface.BOLD);
        mTipAmountLabel.setTypeface(null, Typeface.NORMAL);
    }

    private void tipAmountFocused() {
        mTipAmountLabel.setTypeface(null, Typeface.BOLD);
        mReceivedAmountLabel.setTypeface(null, Typeface.NORMAL);
    }

}
