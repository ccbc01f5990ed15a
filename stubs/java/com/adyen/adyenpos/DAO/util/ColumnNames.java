// Stand-in for the payment terminal SDK's ColumnNames (com.adyen.adyenpos.DAO.util), an SDK no
// registry serves: the columns of the SDK's staff table.
package com.adyen.adyenpos.DAO.util;

public enum ColumnNames {
    KEY_PID("_id"),
    KEY_STAFF_MANAGEMENT_PIN("pin"),
    KEY_STAFF_MANAGEMENT_NAME("name"),
    KEY_STAFF_MANAGEMENT_PICTURE("picture"),
    KEY_STAFF_MANAGEMENT_MKE("mke"),
    KEY_STAFF_MANAGEMENT_MOTO("moto"),
    KEY_STAFF_MANAGEMENT_REFUND("refund"),
    KEY_STAFF_MANAGEMENT_ADMIN("admin");

    private final String columnName;

    ColumnNames(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
