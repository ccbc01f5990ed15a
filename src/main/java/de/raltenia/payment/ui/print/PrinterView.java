/*
 * Screen operations a printing presenter drives, from showing the printer area and picker to
 * reporting start, completion and failure of a print.
 */
package de.raltenia.payment.ui.print;

public interface PrinterView {

    /**
     * View whose methods all do nothing; a presenter can hold it after stop instead of null so
     * late calls are harmless.
     */
    PrinterView NONE = new PrinterView() {
        @Override
        public void showPrinterView() {
            // Do nothing
        }

        @Override
        public void showPrinterSelectView() {
            // Do nothing
        }

        @Override
        public void hidePrinterSelectView() {
            // Do nothing
        }

        @Override
        public void showPrintingStarted() {
            // Do nothing
        }

        @Override
        public void showPrintingCompleted() {
            // Do nothing
        }

        @Override
        public void showPrintingError(final String errorMessage) {
            // Do nothing
        }
    };

    void showPrinterView();

    void showPrinterSelectView();

    void hidePrinterSelectView();

    void showPrintingStarted();

    void showPrintingCompleted();

    void showPrintingError(final String errorMessage);
}
