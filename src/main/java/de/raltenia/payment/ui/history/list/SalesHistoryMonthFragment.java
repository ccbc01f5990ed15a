/*
 * Shows one month's sales transactions in a swipe-to-refresh list, with a status text for the
 * loading, empty and error states. newInstance stores the month in the fragment arguments.
 * onAttach takes the activity as the refresh listener, and onCreateView builds the views and shows
 * the loading state. onActivityCreated then injects the presenter, starts it with this fragment as
 * its view, and subscribes it to the month. From then on the presenter drives the screen through
 * updateList, showError and showListIsEmpty, until onDestroyView stops it.
 */
package de.raltenia.payment.ui.history.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.adapter.history.SalesHistoryAdapter;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class SalesHistoryMonthFragment extends Fragment implements SalesHistoryMonthView {

    private SwipeRefreshLayout mListViewContainer;
    private SwipeRefreshLayout mStatusViewContainer;
    private ProgressBar mProgressBar;
    private TextView mStatusView;

    private SalesHistoryAdapter mSalesHistoryAdapter;

    /**
     * Filled by the host activity's inject call in onActivityCreated and null before that, so code
     * that runs earlier in the lifecycle must not use it.
     */
    @Inject
    SalesHistoryMonthPresenter mPresenter;

    /**
     * The host activity, cast in onAttach; swipes on either container are forwarded to its refresh
     * method.
     */
    private OnRefreshSalesHistory mListener;

    public static SalesHistoryMonthFragment newInstance(HistoryMonth month) {

        Bundle bundle = new Bundle();
        // The "month" key must match the key read back in onActivityCreated, or that read finds
        // nothing.
        bundle.putParcelable("month", month);

        SalesHistoryMonthFragment salesHistoryFragment = new SalesHistoryMonthFragment();
        salesHistoryFragment.setArguments(bundle);

        return salesHistoryFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // Throws IllegalArgumentException when the host cannot inject, before the presenter field
        // is read.
        Preconditions.checkArgument(activity instanceof InjectCapable,
                "Activity must implement InjectCapable interface");

        InjectCapable injectCapable = ((InjectCapable) getActivity());
        injectCapable.inject(this);

        HistoryMonth month = getArguments().getParcelable("month");

        // The views from onCreateView already exist here. start(this) runs before
        // subscribeToChanges, so the presenter holds this view when the month subscription begins.
        mPresenter.start(this);
        mPresenter.subscribeToChanges(month);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement OnRefreshSalesHistory fails here with a
        // ClassCastException naming the activity, rather than later on the first swipe.
        try {
            mListener = (OnRefreshSalesHistory) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRefreshSalesHistory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sales_history_list_fragment,
                container, false);

        mStatusViewContainer = (SwipeRefreshLayout) v.findViewById(R.id.status_view_container);
        mStatusViewContainer.setColorSchemeResources(R.color.talnetec_blue);
        // Both containers get a refresh listener, because showStatusView and updateList keep only
        // one of them visible at a time.
        mStatusViewContainer.setOnRefreshListener(new SwipeRefreshListener());

        mStatusView = (TextView) v.findViewById(R.id.status_textview);

        mProgressBar = (ProgressBar) v.findViewById(R.id.history_progress);

        ListView salesHistoryListView = (ListView) v.findViewById(R.id.sales_history_listview);

        mListViewContainer = (SwipeRefreshLayout) v.findViewById(R.id.list_container);
        mListViewContainer.setColorSchemeResources(R.color.talnetec_blue);
        mListViewContainer.setOnRefreshListener(new SwipeRefreshListener());

        salesHistoryListView.setDividerHeight(0);
        // A row click takes the TransactionData at that position from the adapter and opens its
        // details by id.
        salesHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                TransactionData transaction = mSalesHistoryAdapter.getItem(position);
                showTransactionDetails(transaction.id());
            }
        });

        mSalesHistoryAdapter = new SalesHistoryAdapter(getActivity());
        salesHistoryListView.setAdapter(mSalesHistoryAdapter);

        // The screen starts in the loading state: spinner on, progress bar and loading message
        // shown, list hidden. It stays that way until the presenter delivers data, an empty result
        // or an error.
        showProgress();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop pairs with start in onActivityCreated, so the presenter is released together with
        // the views it updates.
        mPresenter.stop();
    }

    @Override
    public void updateList(MonthSummary summary, AmountFormatter amountFormatter) {
        // The list is shown and the status text and container are hidden, then both spinners stop.
        // The progress bar's visibility is left as it was.
        mSalesHistoryAdapter.updateAll(summary, amountFormatter);

        mListViewContainer.setVisibility(View.VISIBLE);
        mStatusView.setVisibility(View.GONE);

        hideStatusContainer();
        hideRefreshAnimation();
    }

    @Override
    public void showError(String message) {
        // Error and empty states take the same path: hide the progress bar, show the message in
        // place of the list, and stop both spinners.
        mProgressBar.setVisibility(View.GONE);
        showStatusView(message);
        hideRefreshAnimation();
    }

    @Override
    public void showListIsEmpty() {
        mProgressBar.setVisibility(View.GONE);
        showStatusView(getString(R.string.sales_history_empty));
        hideRefreshAnimation();
    }

    public void hideStatusAndShowList() {
        hideStatusContainer();
        mListViewContainer.setVisibility(View.VISIBLE);
    }

    public void hideRefreshAnimation() {
        mListViewContainer.setRefreshing(false);
        // Both spinners are cleared, because a refresh can start from either container.
        mStatusViewContainer.setRefreshing(false);
    }

    private void showProgress() {

        // setRefreshing(true) is posted rather than called directly, so it runs later on the UI
        // thread, after onCreateView has returned the view.
        mListViewContainer.post(new Runnable() {
            @Override
            public void run() {
                mListViewContainer.setRefreshing(true);
            }
        });

        mProgressBar.setVisibility(View.VISIBLE);
        showStatusView(getString(R.string.loading_sales_history));
    }

    /**
     * The status area and the list are mutually exclusive: showing a message always hides the list
     * container.
     */
    private void showStatusView(String message) {
        mStatusViewContainer.setVisibility(View.VISIBLE);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(message);
        mListViewContainer.setVisibility(View.GONE);
    }

    private void hideStatusContainer() {
        mStatusViewContainer.setVisibility(View.GONE);
    }

    private void showTransactionDetails(String transactionId) {
        Intent intent = new Intent(getActivity(), SalesHistoryDetailActivity.class);
        // The detail screen receives the id under "transaction_id". The cast requires the host to
        // be a ToplevelActivity, and throws otherwise.
        intent.putExtra("transaction_id", transactionId);
        ((ToplevelActivity) getActivity()).startActivity(intent, 0);
    }


    /**
     * The host activity must implement this contract; refresh is called on every swipe in either
     * container.
     */
    interface OnRefreshSalesHistory {
        void refresh();
    }

    private class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener  {

        @Override
        public void onRefresh() {
            mListener.refresh();
        }
    }
}
