/*
 * Base presenter for printing that binds a PrinterView in start, swaps it for the do-nothing
 * PrinterView.NONE in stop and leaves print to subclasses. PrintingSubscriber is an observer
 * subclasses can use to turn the end of a print into view calls, with failures mapped to messages
 * through PrinterErrorMapper.
 */
package de.raltenia.payment.ui.print;

import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.domain.printer.PrinterError;
import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.logic.printer.PrinterInfo;

public abstract class AbstractPrinterPresenter implements PrinterPresenter {

    /**
     * Null until start runs; stop puts NONE here instead of null so later calls do nothing.
     */
    private PrinterView mPrinterView;

    private final PrinterInteractor mPrinterInteractor;

    private final PrinterErrorMapper mPrinterErrorMapper;

    public AbstractPrinterPresenter(final PrinterInteractor printerInteractor,
                                    final PrinterErrorMapper printerErrorMapper) {
        mPrinterInteractor = printerInteractor;
        mPrinterErrorMapper = printerErrorMapper;
    }

    @Override
    public void start(final PrinterView printerView) {
        mPrinterView = printerView;
        mPrinterView.hidePrinterSelectView();
        mPrinterView.showPrinterView();
    }

    @Override
    public void stop() {
        mPrinterView = PrinterView.NONE;
    }

    public PrinterInteractor getPrinterInteractor() {
        return mPrinterInteractor;
    }

    public PrinterView getPrinterView() {
        return mPrinterView;
    }

    /**
     * As an inner class it reads mPrinterView when each callback fires, not when it is created, so
     * results arriving after stop reach NONE.
     */
    public class PrintingSubscriber extends CompletedObserver<Void> {

        @Override
        public void onCompleted() {
            mPrinterView.showPrintingCompleted();
        }

        @Override
        public void onError(final Throwable throwable) {
            // A missing default printer is not shown as an error; the printer picker opens
            // instead. For device errors the mapper gets the wrapped cause, not the Device error
            // itself, together with its printer info.
            if (throwable instanceof PrinterError.DefaultPrinterNotSet) {
                mPrinterView.showPrinterSelectView();
            } else if (throwable instanceof PrinterError.Device) {
                final PrinterInfo printerInfo = ((PrinterError.Device) throwable).getPrinterInfo();
                final String errorMessage = mPrinterErrorMapper.mapErrorToString(throwable.getCause(), printerInfo);
                mPrinterView.showPrintingError(errorMessage);
            } else {
                final String errorMessage = mPrinterErrorMapper.getDefaultError();
                mPrinterView.showPrintingError(errorMessage);
            }
        }
    }

}
