/*
 * Describes one receipt to print: merchant, account and transaction data, optional VAT data and a
 * duplicate flag. Code outside this package can get instances only through create, and create
 * rejects null merchant, account or transaction data.
 */
package de.raltenia.payment.ui.controller.printer;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;

/**
 * Holds the data used for printing a payment receipt on a printer.
 */
public abstract class PrintReceiptInformation {

    /**
     * Returns a value object with field-based equality, so two calls with equal arguments give
     * equal instances.
     */
    public static PrintReceiptInformation create(MerchantData merchantData,
                                                 AccountData accountData,
                                                 TransactionData transactionData,
                                                 SessionData.SessionVatData sessionVatData,
                                                 boolean printAsDuplicate) {
        return new AutoParcel_PrintReceiptInformation(
                merchantData,
                accountData,
                transactionData,
                sessionVatData,
                printAsDuplicate);
    }

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    PrintReceiptInformation() {
    }

    public abstract MerchantData merchantData();

    public abstract AccountData accountData();

    public abstract TransactionData transactionData();

    public abstract SessionData.SessionVatData sessionVatData();

    /**
     * True if the printer should print as duplicate, false otherwise.
     */
    public abstract boolean printAsDuplicate();
}
