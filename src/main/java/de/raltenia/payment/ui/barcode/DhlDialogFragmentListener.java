/*
 * Callbacks the scan dialogs send to their hosting activity.
 */
package de.raltenia.payment.ui.barcode;

public interface DhlDialogFragmentListener {
    void dialogResumed();
    void dialogCancelled();
    void onBarcodeTypeClicked(String barcodeType, String result, String amount);
}
