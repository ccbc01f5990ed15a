// Stand-in for the payment terminal SDK's PrintReceiptListener (com.adyen.library.callbacks), an
// SDK no registry serves: asked to print the receipt of a transaction.
package com.adyen.library.callbacks;

public interface PrintReceiptListener {
    PrintReceiptResponse onPrintReceiptRequested(PrintReceiptRequest request);
}
