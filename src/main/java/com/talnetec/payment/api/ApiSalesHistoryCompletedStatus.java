package com.talnetec.payment.api;

/**
 * How a sales history request ended; its name is returned to the caller as the "status" result.
 */
public enum ApiSalesHistoryCompletedStatus {
    HISTORY_CLOSED,
    CANCELLED_BY_FORCE_UPDATE,
    LOGIN_CANCELLED,
    API_KEY_NOT_FOUND,
    API_KEY_DISABLED,
    API_KEY_VERIFICATION_ERROR
}
