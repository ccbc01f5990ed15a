package de.raltenia.payment.ui.history.list;

import android.support.v4.view.ViewPager;

/**
 * Tells the presenter which month page the user swiped to; the presenter then updates the label,
 * totals and buttons for that month.
 */
public class SalesHistoryPagerListener implements ViewPager.OnPageChangeListener {

    private final SalesHistoryPresenter mPresenter;

    public SalesHistoryPagerListener(SalesHistoryPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // intentionally empty
    }

    @Override
    public void onPageSelected(int position) {
        mPresenter.requestForIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // intentionally empty
    }
}
