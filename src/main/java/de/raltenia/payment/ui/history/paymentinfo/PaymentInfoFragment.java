/*
 * Shows the details of one sales history transaction and connects several presenters to views
 * built from its layout. Dependencies are injected in onAttach by casting the host activity to
 * InjectCapable, so any other host throws ClassCastException. onCreateView inflates the layout and
 * wraps its parts in view objects. onStart hands those views to the presenters and onStop stops
 * them, so presenters drive the views only while the fragment is started. The fragment itself
 * serves as the PaymentControlView, letting a presenter show or hide the send-receipt and print
 * controls.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.TransactionDataView;
import de.raltenia.payment.ui.history.NonRegisterTransactionFragment;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.refund.DefaultRefundControlView;
import de.raltenia.payment.ui.history.refund.RefundControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundControlView;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;
import de.raltenia.payment.ui.print.DetailsPrinterView;
import de.raltenia.payment.ui.print.PrinterPresenter;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class PaymentInfoFragment extends Fragment implements PaymentControlView {

    @Inject
    PrinterPresenter mSalesHistoryPrinterPresenter;
    @Inject
    Picasso mPicasso;
    @Inject
    PaymentInfoPresenter mPaymentInfoPresenter;
    @Inject
    RefundControlPresenter mRefundControlPresenter;
    @Inject
    RefundProcessingPresenter mRefundProcessingPresenter;
    @Inject
    WebReceiptControlPresenter mWebReceiptControlPresenter;
    @Inject
    PaymentControlPresenter mPaymentControlPresenter;

    private DetailsPrinterView mPrinterView;
    private ViewGroup mPrintButton;
    private PaymentInfoView mPaymentInfoView;
    private RefundControlView mRefundControlView;
    private View mSendButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection has to happen here, before onCreateView, because that method reads mPicasso
        // and mRefundProcessingPresenter while building views.
        final InjectCapable injector = (InjectCapable)activity;
        injector.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sales_history_transaction_data, container, false);

        mPrintButton = (ViewGroup)rootView.findViewById(R.id.print_frame);
        View printImageButton = mPrintButton.findViewById(R.id.print_button);
        View printProgress = mPrintButton.findViewById(R.id.print_progress);
        mPrinterView = new DetailsPrinterView(mPrintButton, printImageButton, printProgress, getFragmentManager());
        // The click only forwards to the presenter; the presenter is connected to mPrinterView
        // later, in onStart.
        mPrinterView.setPrintButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSalesHistoryPrinterPresenter.print();
            }
        });

        TransactionDataView transactionDataView = (TransactionDataView)rootView
                .findViewById(R.id.transaction_data_container);
        // The refund and tax containers are looked up inside transactionDataView rather than
        // rootView, so the layout must nest them in that container.
        ViewGroup refundsView = (ViewGroup)transactionDataView.findViewById(R.id.refund_data_container);
        ViewGroup vatView = (ViewGroup)transactionDataView.findViewById(R.id.tax_data_container);
        View actionButtonsView = rootView.findViewById(R.id.action_buttons);
        mPaymentInfoView =
                new DefaultPaymentInfoView(transactionDataView, refundsView, vatView, mPicasso, actionButtonsView);

        View refundButton = rootView.findViewById(R.id.refund_button);
        // The refund view receives the processing presenter directly, while
        // mRefundControlPresenter is attached to the same view in onStart.
        mRefundControlView = new DefaultRefundControlView(mRefundProcessingPresenter, refundButton);

        mSendButton = rootView.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWebReceiptControlPresenter is used only from this click and is never started or
                // stopped here, unlike most of the other presenters.
                mWebReceiptControlPresenter.sendWebReceipt();
            }
        });

        addPaddingToLandscapeNonRegisterTransactions(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mSalesHistoryPrinterPresenter.start(mPrinterView);
        // The host activity must be a SalesHistoryDetailActivity or this cast throws; the listener
        // is set before start so it is already in place when the presenter begins.
        mPaymentInfoPresenter.setRefundHistoryListener((SalesHistoryDetailActivity)getActivity());
        mPaymentInfoPresenter.start(mPaymentInfoView);
        mRefundControlPresenter.start(mRefundControlView);
        // Passing this lets the presenter call the show and hide methods below, which need
        // mSendButton and mPrintButton; those buttons exist only after onCreateView, which runs
        // before onStart.
        mPaymentControlPresenter.start(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each presenter started in onStart is stopped here, keeping start and stop paired across
        // repeated start and stop cycles.
        mSalesHistoryPrinterPresenter.stop();
        mPaymentInfoPresenter.stop();
        mRefundControlPresenter.stop();
        mPaymentControlPresenter.stop();
    }

    @Override
    public void showSendReceiptControl() {
        mSendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSendReceiptControl() {
        // GONE removes the button from layout entirely, so no empty space is left where it was.
        mSendButton.setVisibility(View.GONE);
    }

    @Override
    public void showPrintControl() {
        mPrintButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePrintControl() {
        mPrintButton.setVisibility(View.GONE);
    }

    private void addPaddingToLandscapeNonRegisterTransactions(View rootView) {
        // getParentFragment returns null for a fragment that is not nested, so in that case the
        // instanceof check fails and no padding is added.
        if (getParentFragment() instanceof NonRegisterTransactionFragment) {
            // Every one of these ids must exist in the inflated layout, otherwise findViewById
            // returns null and setLandscapePadding throws.
            setLandscapePadding(rootView.findViewById(R.id.receipt_sum));
            setLandscapePadding(rootView.findViewById(R.id.payment_state));
            setLandscapePadding(rootView.findViewById(R.id.refund_data_container));
            setLandscapePadding(rootView.findViewById(R.id.general_transaction_data));
            setLandscapePadding(rootView.findViewById(R.id.action_buttons));
        }
    }

    private void setLandscapePadding(View view) {
        // getDimension returns pixels as a float, and the cast truncates, so 24.7 becomes 24. Top
        // and bottom are set to 0, which overwrites any vertical padding the layout gave the view.
        view.setPadding((int)getResources().getDimension(R.dimen.landscape_margin), 0, (int)getResources()
                .getDimension(R.dimen.landscape_margin), 0);
    }
}
