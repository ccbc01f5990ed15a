/*
 * Shows a transaction's details by placing a fragment into one container:
 * NonRegisterTransactionFragment for the plain view and RegisterTransactionFragment for the basket
 * view. The not-found and error cases both show a SimpleDialogFragment titled with the
 * sales-history string. The API variant of the detail view reuses this class's title and delegates
 * to it.
 */
package de.raltenia.payment.ui.history;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.talnetec.androidphone.R;

public class DefaultSalesHistoryDetailView implements SalesHistoryDetailView {

    private final int mFragmentContainerId;
    private final Resources mResources;
    private final FragmentManager mFragmentManager;

    public DefaultSalesHistoryDetailView(int fragmentContainerId, Resources resources, FragmentManager fragmentManager) {
        mFragmentContainerId = fragmentContainerId;
        mResources = resources;
        mFragmentManager = fragmentManager;
    }

    @Override
    public void showTransaction() {
        NonRegisterTransactionFragment transactionFragment = NonRegisterTransactionFragment.newInstance();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // replace removes whatever fragment currently fills the container. The tag lets the new
        // fragment be found again by findFragmentByTag.
        fragmentTransaction.replace(mFragmentContainerId, transactionFragment, NonRegisterTransactionFragment.TAG);
        // commit only schedules the transaction. It throws IllegalStateException if called after
        // the activity has saved its state.
        fragmentTransaction.commit();
    }

    @Override
    public void showTransactionWithBasketView() {
        RegisterTransactionFragment transactionFragment = RegisterTransactionFragment.newInstance();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(mFragmentContainerId, transactionFragment, RegisterTransactionFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void showTransactionNotFound(String error) {
        showAlertDialog(error);
    }

    @Override
    public void showError(String error) {
        showAlertDialog(error);
    }

    /**
     * Package-private so that ApiSalesHistoryDetailView can put the same title on its own dialogs.
     */
    String getDialogTitle() {
        return mResources.getString(R.string.menu_sales_history);
    }

    private void showAlertDialog(String error) {
        String title = getDialogTitle();
        String okButton = mResources.getString(R.string.ok);
        // The dialog is shown without a tag, so repeated errors each add a new dialog.
        SimpleDialogFragment.newInstance(title, error, okButton, true).show(mFragmentManager, null);
    }
}
