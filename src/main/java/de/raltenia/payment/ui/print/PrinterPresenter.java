/*
 * Presenter contract: start binds a PrinterView, stop releases it, print starts printing.
 */
package de.raltenia.payment.ui.print;

public interface PrinterPresenter {

    void print();

    void start(final PrinterView printerView);

    void stop();
}
