/*
 * Lists the result codes a point-of-sale operation can report and turns response code strings into
 * them. Annotated constants carry the version they were added in and an older constant named as
 * beforeAdded, e.g. SHOPPER_CANCELLED with CANCELLED for version 9.
 */
package com.adyen.services.posregister;

import com.adyen.services.payment.PosAcquirerResponse;

import org.adyen.mvesoap.annotations.SoapEnumVersion;
import org.adyen.mvesoap.annotations.SoapEnumVersions;

@SoapEnumVersions(values = {
		@SoapEnumVersion(addedInVersion = 9, in = "SHOPPER_CANCELLED", beforeAdded="CANCELLED"),
		@SoapEnumVersion(addedInVersion = 9, in = "INVALID_PIN", beforeAdded="DECLINED"),
		@SoapEnumVersion(addedInVersion = 9, in = "PIN_TRIES_EXCEEDED", beforeAdded="DECLINED"),
		@SoapEnumVersion(addedInVersion = 9, in = "PIN_VALIDATION_NOT_POSSIBLE", beforeAdded="DECLINED"),
		@SoapEnumVersion(addedInVersion = 10, in = "ACQUIRER_FRAUD", beforeAdded="DECLINED"),
		@SoapEnumVersion(addedInVersion = 11, in = "WITHDRAWAL_AMOUNT_EXCEEDED", beforeAdded="DECLINED"),
		@SoapEnumVersion(addedInVersion = 11, in = "WITHDRAWAL_COUNT_EXCEEDED", beforeAdded="DECLINED")
		
})
public enum PosResultCode {
	UNKNOWN,
    APPROVED, 
    DECLINED, 
    REFERRAL,
    ERROR,
    BLOCK_CARD,
    CARD_EXPIRED,
    INVALID_AMOUNT,
    INVALID_CARD,
    ISSUER_UNAVAILABLE,
    NOT_SUPPORTED,
    NOT_ENOUGH_BALANCE,
    PENDING,
    CANCELLED,
    ACQUIRER_FRAUD,
    TERMINAL_IN_USE,
    RECEIPT_NOT_PRINTED,
    TERMINAL_UNAVAILABLE,
    INVALID_MERCHANT,
    UNFINISHED_TENDER,
    TERMINAL_NOT_CONFIGURED,
    SHOPPER_CANCELLED,
    INVALID_PIN,
    PIN_TRIES_EXCEEDED,
    PIN_VALIDATION_NOT_POSSIBLE,
    WITHDRAWAL_AMOUNT_EXCEEDED,
    WITHDRAWAL_COUNT_EXCEEDED;
    
    // Scans all constants for an exact, case-sensitive name match. "APPROVED" gives APPROVED,
    // while "approved", null or any unlisted string gives UNKNOWN.
    public static PosResultCode convertGenericResponseCode(String code) {
    	for (PosResultCode eachCode : PosResultCode.values()) {
    		if (eachCode.name().equals(code)) {
    			return eachCode;
    		}
    	}
    	return UNKNOWN;
    }
    
    // An authorisation response code of "65" or "61" from the acquirer response takes precedence
    // over responseCode and yields the withdrawal count or amount result. Otherwise, including
    // when acquirerResponse is null, the string lookup decides.
    public static PosResultCode convertGenericResponseCode(String responseCode, PosAcquirerResponse acquirerResponse) {
    	if (acquirerResponse != null && "65".equals(acquirerResponse.getAuthorisationResponseCode())) {
    		return PosResultCode.WITHDRAWAL_COUNT_EXCEEDED;
    	} else if (acquirerResponse != null && "61".equals(acquirerResponse.getAuthorisationResponseCode())) {
    		return PosResultCode.WITHDRAWAL_AMOUNT_EXCEEDED;
    	} else {
        	return convertGenericResponseCode(responseCode);
    	}
    }
}
