// Stand-in for the payment terminal SDK's CreateTenderRequest (com.adyen.services.posregister), an
// SDK no registry serves: only its transaction types are used.
package com.adyen.services.posregister;

public class CreateTenderRequest {

    public enum TransactionTypes {
        GOODS_SERVICES
    }
}
