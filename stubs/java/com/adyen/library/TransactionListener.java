// Stand-in for the payment terminal SDK's TransactionListener (com.adyen.library), an SDK no
// registry serves: progress, tender state changes and the result of a transaction.
package com.adyen.library;

import com.adyen.services.posregister.TenderStates;

import java.util.Map;

public interface TransactionListener {

    enum CompletedStatus {
        APPROVED,
        DECLINED,
        CANCELLED,
        ERROR
    }

    enum ProcessStatus {
        CONNECTING,
        CONNECTED
    }

    void onProgress(ProcessStatus status, String message);

    void onStateChanged(TenderStates tenderStates, String parameter, Map<String, String> parameters);

    void onTransactionComplete(CompletedStatus status, String message, Integer code, Map<String, String> data);
}
