package de.raltenia.payment.ui.controller.printer;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrinterInfo;

import rx.Observable;

/**
 * Interface for printing receipt data to a printer.
 *
 */
public interface PrintingHandler {

    /**
     * Prints the given data on the specified printer.
     *
     * @param printerInfo the device for printing purposes.
     * @param merchantData the data of the merchant printed on the receipt.
     * @param accountData the data of the account printed on the receipt.
     * @param transactionData the data of the transaction printed on the receipt.
     */
    Observable<TransactionData> print(PrinterInfo printerInfo, MerchantData merchantData,
                                      AccountData accountData, TransactionData transactionData);
}
