/*
 * Unchecked exception that pairs a detail message with its causing SQLException, so callers need
 * not declare it.
 */
package de.raltenia.payment.data.transaction.db.error;

import java.sql.SQLException;

public class DbTransactionError extends RuntimeException {

    public DbTransactionError(String detailMessage, SQLException throwable) {
        super(detailMessage, throwable);
    }
}
