// Stand-in for the payment terminal SDK's TableNames (com.adyen.adyenpos.DAO.util), an SDK no
// registry serves: the tables of the SDK's database.
package com.adyen.adyenpos.DAO.util;

public enum TableNames {
    KEY_DATABASE_TABLE_STAFF_MANAGEMENT("staff_management");

    private final String tableName;

    TableNames(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
