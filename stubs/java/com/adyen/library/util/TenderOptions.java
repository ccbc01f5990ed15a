// Stand-in for the payment terminal SDK's TenderOptions (com.adyen.library.util), an SDK no
// registry serves: the options of a transaction request the stand-in library acts on.
package com.adyen.library.util;

public enum TenderOptions {
    /** The terminal asks the shopper for a tip (GratuityListener). */
    AskGratuity,
    /** The terminal reports the card's data before authorisation (ADDITIONAL_DATA_AVAILABLE). */
    GetAdditionalData,
    /** The app prints the receipt (PrintReceiptListener). */
    ReceiptHandler,
    /** The card is typed in (manual key entry) instead of read. */
    KeyedEntry
}
