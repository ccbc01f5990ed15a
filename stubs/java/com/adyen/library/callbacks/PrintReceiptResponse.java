// Stand-in for the payment terminal SDK's PrintReceiptResponse (com.adyen.library.callbacks), an
// SDK no registry serves: the app's answer to a receipt request.
package com.adyen.library.callbacks;

import com.adyen.services.posregister.PrintReceiptResponse.Status;

public class PrintReceiptResponse {

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
