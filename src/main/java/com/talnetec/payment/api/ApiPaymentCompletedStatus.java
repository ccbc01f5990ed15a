package com.talnetec.payment.api;

/**
 * How a payment request ended; its name is returned to the caller as the "status" result.
 */
public enum ApiPaymentCompletedStatus {
    SUCCESS,
    CANCELLED,
    CANCELLED_BY_FORCE_UPDATE,
    LOGIN_CANCELLED,
    ERROR,
    CARD_AUTHORIZATION_ERROR,
    AMOUNT_TOO_LOW,
    INVALID_CURRENCY,
    PAYMENT_ALREADY_EXISTS,
    ANOTHER_API_CALL_IN_PROGRESS,
    API_SERVICE_FAILED,
    API_KEY_NOT_FOUND,
    API_KEY_DISABLED,
    API_KEY_VERIFICATION_ERROR
}
