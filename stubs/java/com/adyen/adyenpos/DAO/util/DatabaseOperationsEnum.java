// Stand-in for the payment terminal SDK's DatabaseOperationsEnum (com.adyen.adyenpos.DAO.util), an
// SDK no registry serves: whether DbAdapter.database is asked for reading or writing.
package com.adyen.adyenpos.DAO.util;

public enum DatabaseOperationsEnum {
    READ("read"),
    WRITE("write");

    private final String operationName;

    DatabaseOperationsEnum(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }
}
