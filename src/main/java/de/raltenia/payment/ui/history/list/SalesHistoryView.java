/*
 * Screen side of SalesHistoryPresenter: the month pager and label, the next and previous arrows,
 * the totals row, and refresh progress and errors. NONE implements every method as a no-op. The
 * presenter holds it before start and after stop, so calls made then have no effect.
 */
package de.raltenia.payment.ui.history.list;

import java.util.List;

public interface SalesHistoryView {

    SalesHistoryView NONE = new SalesHistoryView() {
        @Override
        public void updateAvailableMonths(List<HistoryMonth> months) {
        }

        @Override
        public void setCurrentPage(int pageNumber) {
        }

        @Override
        public void updateMonthLabel(String label) {
        }

        @Override
        public void setNextEnabled(boolean enabled) {
        }

        @Override
        public void setPreviousEnabled(boolean enabled) {
        }

        @Override
        public void updateTotals(String totalNumber, String totalAmount, String totalTipAmount) {
        }

        @Override
        public void setTotalsEnabled(boolean enabled) {
        }

        @Override
        public void showRefreshProgress() {
        }

        @Override
        public void hideRefreshProgress() {

        }

        @Override
        public void showRefreshError(String errorMessage) {

        }

        @Override
        public void hideRefreshError() {

        }
    };

    void updateAvailableMonths(List<HistoryMonth> months);

    /**
     * pageNumber is an index into the list passed to updateAvailableMonths.
     */
    void setCurrentPage(int pageNumber);

    void updateMonthLabel(String label);

    void setNextEnabled(boolean enabled);

    void setPreviousEnabled(boolean enabled);

    /**
     * The presenter passes totalTipAmount as null when the month's tip total is zero.
     */
    void updateTotals(String totalNumber, String totalAmount, String totalTipAmount);

    void setTotalsEnabled(boolean enabled);

    void showRefreshProgress();

    void hideRefreshProgress();

    void showRefreshError(String errorMessage);

    void hideRefreshError();

}
