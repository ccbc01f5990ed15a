/*
 * Hosts the detail screen for one sales transaction, whose id arrives as the "transaction_id"
 * intent extra. buildGraphAndInjectSelf extends the application graph with two modules built from
 * that id, the fragment manager and this activity, then injects the presenters; onCreate
 * dereferences mDetailPresenter right after super.onCreate, so injection must already be done by
 * then. Each presenter is started in onResumeFragments and stopped in onPause. The activity is
 * also the web receipt view, opening a dialog, and the refund history listener, answering through
 * a flag that is cleared when read.
 */
package de.raltenia.payment.ui.history;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import dagger.ObjectGraph;

import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.history.paymentinfo.RefundHistoryListener;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlView;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class SalesHistoryDetailActivity extends ToplevelActivity implements RefundHistoryListener,
        WebReceiptControlView {

    public static final String SEND_WEB_RECEIPT_TAG = SendWebReceiptDialog.class.getSimpleName();

    @Inject
    SalesHistoryDetailPresenter mDetailPresenter;

    @Inject
    RefundProcessingPresenter mRefundProcessingPresenter;

    @Inject
    RefundProcessingView mRefundProcessingView;

    @Inject
    WebReceiptControlPresenter mWebReceiptControlPresenter;

    private ObjectGraph mActivityGraph;

    /**
     * One-shot flag: setShowRefundHistory raises it and showRefunds clears it while reporting its
     * value.
     */
    private boolean mShowRefundHistory = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.sales_history_details_activity);
        // Asks for fresh transaction data once for each creation of the activity.
        mDetailPresenter.requestTransactionUpdate();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // A new detail view is built on every resume, from the current fragment manager and
        // resources.
        SalesHistoryDetailView detailView = buildDetailsView();
        mDetailPresenter.start(detailView);
        mRefundProcessingPresenter.start(mRefundProcessingView);
        mWebReceiptControlPresenter.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.transaction_details);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each presenter started in onResumeFragments is stopped here, so start and stop stay
        // paired.
        mRefundProcessingPresenter.stop();
        mWebReceiptControlPresenter.stop();
        mDetailPresenter.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home or up item is handled; any other item returns false and is not passed on
        // to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        return result;
    }

    protected SalesHistoryDetailView buildDetailsView() {
        int fragmentContainerId = getFragmentContainerId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        return new DefaultSalesHistoryDetailView(fragmentContainerId, getResources(), fragmentManager);
    }

    @Override
    public boolean handleRequest(Request request) {
        // Every request is refused.
        return false;
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        // If the extra is missing the id is null and is passed on unchanged to both modules.
        String id = getIntent().getStringExtra("transaction_id");
        FragmentManager fragmentManager = getSupportFragmentManager();
        SalesHistoryDetailModule baseModule = new SalesHistoryDetailModule(id, fragmentManager,
                /* activity */       this);
        int fragmentContainerId = getFragmentContainerId();
        SalesHistoryDetailExtraModule extraModule =
                new SalesHistoryDetailExtraModule(id, fragmentContainerId,
                /* fragment manager */ fragmentManager,
                /* activity */         this);
        // The extra module is added after the base module because it declares addsTo
        // SalesHistoryDetailModule and needs the bindings that module supplies.
        mActivityGraph = getApplicationGraph()
                .plus(baseModule)
                .plus(extraModule);
        mActivityGraph.inject(this);
    }

    @Override
    public void inject(Object object) {
        // Lets fragments inject themselves from this activity graph; it only works once
        // buildGraphAndInjectSelf has set mActivityGraph.
        mActivityGraph.inject(object);
    }

    /**
     * Shows view to enter email address for sending web receipt.
     *
     * @param email Pre-filled email.
     */
    @Override
    public void showWebReceiptView(String email, String transactionId) {
        SendWebReceiptDialog sendWebReceiptDialog = SendWebReceiptDialog.newInstance(email, transactionId);
        sendWebReceiptDialog.show(getSupportFragmentManager(), SEND_WEB_RECEIPT_TAG);
    }

    /**
     * Show view for sending Web receipt.
     */
    @Override
    public void showWebReceiptView(String transactionId) {
        // A null email opens the dialog with no pre-filled address.
        showWebReceiptView(null, transactionId);
    }


    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    public void setShowRefundHistory() {
        mShowRefundHistory = true;
    }

    @Override
    public boolean showRefunds() {
        // Example: after setShowRefundHistory, the first call returns true and every later call
        // returns false until the flag is set again.
        boolean showRefundsTemp = mShowRefundHistory;
        mShowRefundHistory = false;
        return showRefundsTemp;
    }
}
