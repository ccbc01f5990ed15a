package com.talnetec.payment.api;

/**
 * How a refund or transaction details request ended; its name is returned to the caller as the
 * "status" result.
 */
public enum ApiTransactionDetailsCompletedStatus {
    SUCCESS,
    CANCELLED,
    CANCELLED_BY_FORCE_UPDATE,
    LOGIN_CANCELLED,
    ERROR,
    NOT_FOUND,
    ALREADY_REFUNDED,
    ANOTHER_API_CALL_IN_PROGRESS,
    API_KEY_NOT_FOUND,
    API_KEY_DISABLED,
    API_KEY_VERIFICATION_ERROR
}
