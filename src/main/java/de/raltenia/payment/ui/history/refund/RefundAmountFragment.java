/*
 * Lets the user key in a partial refund amount on an on-screen number pad, capped at the
 * refundable amount. The hosting activity injects both presenters in onActivityCreated.
 * PartialRefundPresenter is bound between onStart and onStop and calls back updateViews with the
 * refundable amount and country, which builds the formatter and resets the pad. Each pad change
 * flows through SimpleNumPadProcessor into onAmountChanged, which reformats the label and enables
 * the refund button only for a nonzero amount. The button hands the keyed amount to
 * RefundProcessingPresenter.refundAmount.
 */
package de.raltenia.payment.ui.history.refund;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.SimpleNumPadProcessor;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.views.NumberPad;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class RefundAmountFragment extends Fragment implements SimpleNumPadProcessor.AmountChangedListener,
                                                              PartialRefundAmountView
{
    public static final String TAG = RefundAmountFragment.class.getSimpleName();

    private TextView mRefundableAmountTextView;
    private TextView mAmountToRefundTextView;

    private Button mRefundButton;

    private SimpleNumPadProcessor mNumPadProcessor;

    /**
     * Stays null until updateViews runs, and onAmountChanged does nothing while it is null.
     */
    private AmountFormatter mAmountFormatter;
    @Inject
    RefundProcessingPresenter mRefundProcessingPresenter;

    @Inject
    PartialRefundPresenter mPartialRefundPresenter;

    public static RefundAmountFragment newInstance()
    {
        return new RefundAmountFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // Throws IllegalArgumentException when the activity is absent or does not implement
        // InjectCapable, so injection cannot silently be skipped.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must implement InjectCapable interface");
        ((InjectCapable) getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.refund_amount, container, false);

        mRefundableAmountTextView = (TextView) view.findViewById(R.id.refundable_amount_textview);
        mAmountToRefundTextView = (TextView) view.findViewById(R.id.amount_to_refund_textview);
        mRefundButton = (Button) view.findViewById(R.id.refund_button);
        // The amount is read from the pad processor at click time, not cached, so it always
        // matches what the label shows.
        mRefundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long amount = mNumPadProcessor.getAmount();
                mRefundProcessingPresenter.refundAmount(amount);
            }
        });

        // The amount is entered only through the number pad, so the system keyboard is kept
        // hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initNumberPad(view);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Passes this fragment as the view, so the presenter can answer with updateViews or
        // showTransactionNotFoundError.
        mPartialRefundPresenter.start(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getActivity().setTitle(R.string.menu_refund);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mPartialRefundPresenter.stop();
    }

    @Override
    public void onAmountChanged(long amount)
    {
        // Pad input that arrives before the country and currency are known is ignored, rather than
        // formatted with no formatter.
        if (mAmountFormatter == null)
        {
            return;
        }
        String newAmount = mAmountFormatter.withCurrencySymbol(amount);
        mAmountToRefundTextView.setText(newAmount);

        // For example, an amount of 0 disables the button and an amount of 250 enables it, so a
        // zero refund can never be submitted.
        boolean hasAmount = amount != 0L;
        mRefundButton.setEnabled(hasAmount);
    }


    @Override
    public void showTransactionNotFoundError()
    {
        Toast.makeText(getActivity(), R.string.sales_history_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateViews(long refundableAmount, String paymentCountry)
    {
        // The formatter is rebuilt on every update, so the currency follows the transaction's
        // payment country.
        mAmountFormatter = AmountFormatter.newInstance(paymentCountry);

        String refundableAmountString = mAmountFormatter.withCurrencySymbol(refundableAmount);
        mRefundableAmountTextView.setText(refundableAmountString);

        String zeroAmount = mAmountFormatter.withCurrencySymbol(0L);
        mAmountToRefundTextView.setText(zeroAmount);

        // Caps pad input at the refundable amount and clears any earlier entry. The button is
        // disabled explicitly, so the screen starts in the zero state whether or not setAmount
        // notifies the listener.
        mNumPadProcessor.setMaxAmount(refundableAmount);
        mNumPadProcessor.setAmount(0L);

        mRefundButton.setEnabled(false);
    }

    private void initNumberPad(View rootView)
    {
        // The processor starts at 0 and reports every change back to this fragment.
        mNumPadProcessor = new SimpleNumPadProcessor(0L);
        mNumPadProcessor.setAmountChangeListener(this);

        NumberPad numberPad = (NumberPad) rootView.findViewById(R.id.refund_number_pad);
        // Puts a back icon on the pad's custom right-hand button. The processor registered below
        // receives all pad clicks.
        numberPad.setCustomRightButton(11,
                                       null,
                                       R.drawable.icn_back_states,
                                       R.drawable.num_pad_button_bg);
        numberPad.registerForClickEvents(mNumPadProcessor);
    }
}
