package de.raltenia.payment.ui.controller.printer;

import android.view.ViewGroup;

import de.raltenia.payment.logic.printer.PrinterInfo;

/**
 * The UI component of the print button, following the MVC pattern.
 */
public interface PrintButtonController {

    /**
     * Method to be called when a new PrinterInfo has been selected.
     * @param printer the new PrinterInfo selected.
     */
    void onPrinterSelected(PrinterInfo printer);

    /**
     * Initialize the ui parts of the print button.
     * @param printButton the print button.
     */
    void initPrintButtonUi(ViewGroup printButton, int buttonViewId, int progressViewId);
}
