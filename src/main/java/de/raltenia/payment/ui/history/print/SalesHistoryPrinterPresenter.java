/*
 * Prints the transaction held by a TransactionDataHolder. print() tells the printer view that
 * printing began, sends the holder's first transaction to the PrinterInteractor, and reports the
 * outcome through the inherited PrintingSubscriber. The printer work runs on a new thread, and
 * results come back on the Android main thread.
 */
package de.raltenia.payment.ui.history.print;

import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;
import de.raltenia.payment.ui.print.AbstractPrinterPresenter;
import de.raltenia.payment.ui.print.PrinterErrorMapper;
import de.raltenia.payment.ui.print.PrinterView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SalesHistoryPrinterPresenter extends AbstractPrinterPresenter {

    private final TransactionDataHolder mTransactionDataHolder;

    public SalesHistoryPrinterPresenter(PrinterInteractor printerInteractor, TransactionDataHolder dataHolder, PrinterErrorMapper errorMapper) {
        super(printerInteractor, errorMapper);
        mTransactionDataHolder = dataHolder;
    }

    @Override
    public void print() {
        final PrinterInteractor printerInteractor = getPrinterInteractor();
        final PrinterView printerView = getPrinterView();

        printerView.showPrintingStarted();
        // first() stops after one transaction, so later emissions from the holder do not print
        // again. If the holder completes without emitting anything, the stream ends with an error
        // instead.
        mTransactionDataHolder.get()
                .first()
                .flatMap(new Func1<TransactionData, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(TransactionData transactionData) {
                        return printerInteractor.print(transactionData);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PrintingSubscriber());
    }
}
