/*
 * PrinterView that drives a print button, a progress view and a printer-search dialog inside an
 * existing layout. The button and progress view swap visibility while printing, results appear as
 * short toasts, and the search dialog is shown and removed through the given FragmentManager under
 * one tag, a new dialog replacing any earlier one.
 */
package de.raltenia.payment.ui.print;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.raltenia.payment.ui.printer.SearchPrinterDialogFragment;
import de.talnetec.androidphone.R;

public class DetailsPrinterView implements PrinterView {

    final ViewGroup mContainer;

    final View mPrintButton;

    final View mProgressView;

    final FragmentManager mFragmentManager;

    final String mSelectPrinterDialogTag;

    public DetailsPrinterView(final ViewGroup container,
                              final View printButton,
                              final View progressView,
                              final FragmentManager fragmentManager) {
        // Uses a fixed default tag, so two instances built this way on the same FragmentManager
        // find and replace each other's dialog.
        this(container, printButton, progressView, fragmentManager, "DetailsPrinterView_SelectPrinterTag");
    }

    public DetailsPrinterView(final ViewGroup container,
                              final View printButton,
                              final View progressView,
                              final FragmentManager fragmentManager,
                              final String selectPrinterDialogTag) {
        mContainer = container;
        mPrintButton = printButton;
        mProgressView = progressView;
        mFragmentManager = fragmentManager;
        mSelectPrinterDialogTag = selectPrinterDialogTag;
    }

    public void setPrintButtonClickListener(final View.OnClickListener printClickListener) {
        mPrintButton.setOnClickListener(printClickListener);
    }

    @Override
    public void showPrinterView() {
        mContainer.setVisibility(View.VISIBLE);
        resetPrintButton();
    }

    @Override
    public void showPrinterSelectView() {
        // Removing the old dialog and adding the new one share one transaction, which
        // DialogFragment.show commits; addToBackStack lets the back key undo that whole
        // transaction.
        resetPrintButton();

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction = removeSelectDialogIfAny(fragmentTransaction);
        fragmentTransaction.addToBackStack(null);

        final DialogFragment newDialogFragment = new SearchPrinterDialogFragment();
        newDialogFragment.show(fragmentTransaction, mSelectPrinterDialogTag);
    }

    @Override
    public void hidePrinterSelectView() {
        // The tag can only be null through the five-argument constructor; then no lookup or commit
        // is done.
        if (mSelectPrinterDialogTag != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            removeSelectDialogIfAny(fragmentTransaction).commit();
        }
    }

    @Override
    public void showPrintingStarted() {
        mPrintButton.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPrintingCompleted() {
        resetPrintButton();
        // The toast takes its context from the print button, so none is passed in.
        Toast.makeText(mPrintButton.getContext(), R.string.printing_receipt_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPrintingError(final String errorMessage) {
        resetPrintButton();
        Toast.makeText(mPrintButton.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress becomes INVISIBLE rather than GONE and keeps its layout space, while
     * showPrintingStarted hides the button with GONE.
     */
    private void resetPrintButton() {
        mPrintButton.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the removal of any fragment under the select tag to the given transaction and returns
     * that same transaction for chaining; it commits nothing.
     */
    private FragmentTransaction removeSelectDialogIfAny(final FragmentTransaction fragmentTransaction) {
        final Fragment previousDialogFragment = mFragmentManager.findFragmentByTag(mSelectPrinterDialogTag);
        if (previousDialogFragment != null) {
            fragmentTransaction.remove(previousDialogFragment);
        }
        return fragmentTransaction;
    }

}
