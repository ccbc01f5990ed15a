// Stand-in for the payment terminal SDK's PrintReceiptRequest (com.adyen.library.callbacks), an
// SDK no registry serves: the cardholder receipt, as receipt lines, that the terminal asks the app
// to print.
package com.adyen.library.callbacks;

import com.adyen.services.posregister.ReceiptLine;

import java.util.ArrayList;
import java.util.List;

public class PrintReceiptRequest {

    /** One receipt: its lines in print order. */
    public static class Receipt {
        private final List<ReceiptLine> content;

        public Receipt(List<ReceiptLine> content) {
            this.content = content != null ? content : new ArrayList<ReceiptLine>();
        }

        public List<ReceiptLine> getContent() {
            return content;
        }
    }

    private final Receipt cardholderReceipt;

    public PrintReceiptRequest(Receipt cardholderReceipt) {
        this.cardholderReceipt = cardholderReceipt;
    }

    public Receipt getCardholderReceipt() {
        return cardholderReceipt;
    }
}
