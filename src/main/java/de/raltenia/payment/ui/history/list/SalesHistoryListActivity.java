/*
 * Shows sales history one month per page, with a month label, previous and next buttons, and
 * count, amount and tip totals. The activity is the view for SalesHistoryPresenter and
 * QrCodePresenter, and the presenters drive the UI through its callbacks (updateAvailableMonths,
 * setCurrentPage, updateTotals and the rest). Dependencies come from a child ObjectGraph, built
 * from the application graph plus SalesHistoryListModule. A QR scan starts from the menu with
 * request code 114, and its result is passed to the QR presenter in onActivityResult. Each refresh
 * hides the swipe animation and the error state on whichever month fragment is current.
 */
package de.raltenia.payment.ui.history.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;

import dagger.ObjectGraph;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.general.ExtendedViewPager;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.util.CodeScannerUtil;
import de.talnetec.androidphone.R;

import java.util.List;

import javax.inject.Inject;

public class SalesHistoryListActivity extends DrawerNavigationActivity implements QrCodeView,
        SalesHistoryMonthFragment.OnRefreshSalesHistory, SalesHistoryView {

    private static final String TAG = SalesHistoryListActivity.class.getSimpleName();

    /**
     * Child graph used both to inject this activity and, through inject(Object), other objects; it
     * is cleared in onDestroy.
     */
    private ObjectGraph mActivityGraph;

    private ExtendedViewPager mViewPager;
    private View mPreviousButton;
    private View mNextButton;
    private TextView mMonthLabel;

    private TextView mTotalCountView;
    private TextView mTotalAmountView;
    private TextView mTotalTipAmountView;

    /**
     * Package-private so the generated inject adapter can assign it directly.
     */
    @Inject
    SalesHistoryPresenter mPresenter;
    @Inject
    QrCodePresenter mQrCodePresenter;
    @Inject
    EventTracker mEventTracker;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        inflateActivityView(R.layout.sales_history_list_activity);
        // The injected fields are used right after super.onCreate, so injection must be complete
        // by then.
        mEventTracker.trackEvent("SalesHistoryShow");

        mViewPager = (ExtendedViewPager) findViewById(R.id.month_pager);
        mPreviousButton = findViewById(R.id.previous_button);
        mNextButton = findViewById(R.id.next_button);
        mMonthLabel = (TextView) findViewById(R.id.month_label_view);
        mTotalCountView = (TextView) findViewById(R.id.total_payment_count);
        mTotalAmountView = (TextView) findViewById(R.id.total_payment_amount);
        mTotalTipAmountView = (TextView) findViewById(R.id.total_tip_amount);

        // The views and listeners are bound before presenter.start, so any callback the presenter
        // makes during start finds them ready.
        setupButtons(mPreviousButton, mNextButton);
        setupViewPager(mPresenter);

        mPresenter.start(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Refresh the list in soft mode
        mPresenter.softRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // select the current view in the navigation drawer
        getNavigationView().setCheckedItem(R.id.nav_sales_history);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.stop();
        mActivityGraph = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 114 is the request code passed to startQRCodeScanner in onOptionsItemSelected; results
        // for any other code are ignored.
        switch (requestCode) {
            case 114: {
                // The scan value is read only on RESULT_OK, so a cancelled scan never reaches the
                // presenter.
                if (Activity.RESULT_OK == resultCode) {
                    String qrCodeValue = data
                            .getStringExtra("SCAN_RESULT");
                    mQrCodePresenter.handleScanResult(qrCodeValue);
                }
                break;
            }
        }
    }

    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        // getModules is protected, so a subclass can add modules to the child graph.
        Object[] modules = getModules().toArray();
        ObjectGraph applicationGraph = getApplicationGraph();
        mActivityGraph = applicationGraph.plus(modules);
        mActivityGraph.inject(this);
    }

    @Override
    public void inject(Object object) {
        mActivityGraph.inject(object);
    }

    protected List<Object> getModules() {
        List<Object> modules = Lists.newArrayList();
        modules.add(new SalesHistoryListModule(this));
        return modules;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sales_history_menu, menu);

        // The transaction search item is shown only when QR codes are supported; the check runs
        // again whenever supportInvalidateOptionsMenu rebuilds the menu.
        boolean qrCodeSupported = mQrCodePresenter.isQrCodeSupported();
        MenuItem transactionSearch = menu.findItem(R.id.menu_transaction_search);
        transactionSearch.setVisible(qrCodeSupported);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_transaction_search: {

                CodeScannerUtil.startQRCodeScanner(this, 114);

                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    /**
     * Overridden so that choosing sales history in the drawer does not start a second instance of
     * this screen.
     */
    @Override
    protected void startSalesHistoryActivity(Intent navigationIntent) {
        //we are not going to start another sales history view
        Log.d(TAG, "Ignoring navigation drawer event");
    }

    @Override
    public void showRefreshProgress() {
        // Rebuild the options menu
        supportInvalidateOptionsMenu();
    }

    @Override
    public void hideRefreshProgress() {
        // Rebuild the options menu
        supportInvalidateOptionsMenu();

        // Besides rebuilding the menu, this hides the pull-to-refresh spinner on the month
        // currently shown.
        hideSwipeRefreshAnimation();
    }

    @Override
    public void showRefreshError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideRefreshError() {
        SalesHistoryMonthFragment currentFragment = getCurrentViewPagerFragment();
        currentFragment.hideStatusAndShowList();
    }

    @Override
    public void updateAvailableMonths(List<HistoryMonth> months) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new adapter is installed for each months list, so the pages are rebuilt from the given
        // list.
        MonthPagerAdapter adapter = new MonthPagerAdapter(fragmentManager, months);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void setCurrentPage(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void updateMonthLabel(String month) {
        mMonthLabel.setText(month);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        mNextButton.setEnabled(enabled);
        // The next button and right swiping are switched together, so the button and the swipe
        // always allow the same moves.
        mViewPager.setRightDragEnabled(enabled);
    }

    @Override
    public void setPreviousEnabled(boolean enabled) {
        mPreviousButton.setEnabled(enabled);
        mViewPager.setLeftDragEnabled(enabled);
    }

    @Override
    public void updateTotals(final String formattedCount, final String formattedAmount, final String formattedTipAmount) {
        mTotalCountView.setText(formattedCount);
        mTotalAmountView.setText(formattedAmount);
        // A null tip hides the tip line with INVISIBLE, which keeps its layout space; otherwise
        // the line reads the include_gratuity text, a space, then the amount.
        if (null != formattedTipAmount) {
            mTotalTipAmountView.setText(getResources().getString(R.string.include_gratuity) + " " + formattedTipAmount);
            mTotalTipAmountView.setVisibility(View.VISIBLE);
        } else {
            mTotalTipAmountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTotalsEnabled(boolean enabled) {
        // Totals are dimmed to half opacity when disabled; the tip view keeps its alpha.
        if (enabled) {
            mTotalCountView.setAlpha(1.0f);
            mTotalAmountView.setAlpha(1.0f);
        } else {
            mTotalCountView.setAlpha(0.5f);
            mTotalAmountView.setAlpha(0.5f);
        }
    }

    @Override
    public void showQrTransactionDetails(String transactionId) {
        Intent detailsIntent = new Intent(this, SalesHistoryDetailActivity.class);
        detailsIntent.putExtra("transaction_id", transactionId);
        startActivity(detailsIntent);
    }

    @Override
    public void showQrDetailsNotFound(String transactionId) {
        String title = getString(R.string.menu_sales_history);
        String buttonName = getString(R.string.ok);
        // The transaction id is passed as the format argument of the no_transaction string.
        String message = getString(R.string.no_transaction, transactionId);
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(title, message, buttonName, true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialogFragment.show(fragmentManager, null);

    }

    @Override
    public void refresh() {
        mPresenter.refresh();
    }

    private void setupViewPager(SalesHistoryPresenter presenter) {
        // Page swipes are forwarded to the presenter, which can then update the label, totals and
        // button states.
        mViewPager.setOnPageChangeListener(new SalesHistoryPagerListener(presenter));
    }

    private void setupButtons(View previousView, View nextView) {
        previousView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.requestPrevious();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.requestNext();
            }
        });
    }

    private void hideSwipeRefreshAnimation() {
        SalesHistoryMonthFragment currentFragment = getCurrentViewPagerFragment();

        currentFragment.hideRefreshAnimation();
    }

    private SalesHistoryMonthFragment getCurrentViewPagerFragment() {
        ViewPager pager = mViewPager;
        PagerAdapter adapter = pager.getAdapter();
        // For a FragmentStatePagerAdapter, instantiateItem returns the fragment already attached
        // at that position if there is one, and otherwise creates one. The cast holds because
        // MonthPagerAdapter only produces SalesHistoryMonthFragment instances.
        SalesHistoryMonthFragment currentFragment = (SalesHistoryMonthFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        return currentFragment;
    }

    /**
     * One page per HistoryMonth, in list order. FragmentStatePagerAdapter saves and destroys
     * fragments that move off screen and recreates them later through getItem.
     */
    private static class MonthPagerAdapter extends FragmentStatePagerAdapter {

        private final List<HistoryMonth> mMonths;

        public MonthPagerAdapter(FragmentManager fm, List<HistoryMonth> months) {
            super(fm);
            // The list is kept by reference, so getCount reflects its current size.
            mMonths = months;
        }

        @Override
        public int getCount() {
            return mMonths.size();
        }

        @Override
        public Fragment getItem(int position) {
            HistoryMonth month = mMonths.get(position);
            return SalesHistoryMonthFragment.newInstance(month);
        }

    }
}
