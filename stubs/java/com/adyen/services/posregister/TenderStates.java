// Stand-in for the payment terminal SDK's TenderStates (com.adyen.services.posregister), an SDK no
// registry serves: the states a tender goes through on the terminal, reported to
// TransactionListener.onStateChanged.
package com.adyen.services.posregister;

public enum TenderStates {
    TENDER_CREATED,
    ASK_GRATUITY,
    PROCESSING_TENDER,
    SWIPE_CARD,
    CARD_INSERTED,
    BEEP_OK,
    BEEP_ALERT,
    ADDITIONAL_DATA_AVAILABLE,
    WAIT_FOR_PIN,
    PIN_ENTERED,
    CANCELLED
}
