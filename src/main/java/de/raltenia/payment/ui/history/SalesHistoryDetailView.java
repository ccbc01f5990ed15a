/*
 * Screen contract that the detail presenter drives, with a no-op NONE instance to use while no
 * screen is attached.
 */
package de.raltenia.payment.ui.history;

public interface SalesHistoryDetailView {

  /**
   * The presenter assigns this in stop so that calls made afterwards do nothing and need no null
   * check.
   */
  SalesHistoryDetailView NONE = new SalesHistoryDetailView() {

    @Override
    public void showTransaction() {

    }

    @Override
    public void showTransactionWithBasketView() {

    }

    @Override
    public void showTransactionNotFound(String explanation) {

    }

    @Override
    public void showError(String explanation) {

    }
  };

  void showTransactionWithBasketView();

  void showTransaction();

  void showTransactionNotFound(String explanation);

  void showError(String message);
}
