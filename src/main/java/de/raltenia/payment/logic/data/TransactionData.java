/*
 * Immutable transaction record whose implementation and parcel code AutoParcel generates. Two
 * public create overloads accept card dates either as four-character strings or as month and year
 * integers, build TransactionCardData only when some card field is given, and hand over to the
 * protected create. That create wraps nullable strings in Optional and derives the payment and
 * order data. Image URI, card, payment and order data are stored nullable and exposed by public
 * Optional wrappers, and baseData copies a subset of fields into TransactionBaseData.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcelable;

import auto.parcel.AutoParcel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Currency;
import java.util.Date;

@AutoParcel
public abstract class TransactionData implements Parcelable {
    
    TransactionData() {
    }
    
    /**
     * Card dates come as strings of exactly four characters, month then year, e.g. "0927" gives
     * month 9 and year 27. Image content is passed on as null. Card data is built when at least
     * one of PAN part, PAN sequence, issue date, expiry date, entry mode, brand or AID is
     * non-null; a CVM on its own leaves card data null.
     */
    public static TransactionData create(String pId, String pExternalId, de.raltenia.payment.logic.data.TransactionState pState, long pAmountInteger, long pSurchargeAmountInteger, long pTipAmountInteger, long pRefundableAmountInteger, Currency pCurrency, String pPaymentCountry, Date pCreatedDate, Date pUpdatedDate, final String pMerchantId, final String pMerchantName, final de.raltenia.payment.logic.data.Psp pPsp, String pDescription, Uri pImageUri, Long pChangeAmountInteger, String pTerminalId, String pVisiblePanPart, String pPanSequence, String pCardIssueDateSimple, String pCardExpiryDateSimple, de.raltenia.payment.logic.data.CardEntryMode pPosEntryMode, de.raltenia.payment.logic.data.CardBrand pBrand, de.raltenia.payment.logic.data.Cvm pCvm, final String pCardAid, String pAuthCode, de.raltenia.payment.logic.data.Payment pSalePayment, Collection<de.raltenia.payment.logic.data.Payment> pRefundPayments, de.raltenia.payment.logic.data.TransactionPurchaseOrderData pPurchaseOrderData,
            Collection<de.raltenia.payment.logic.data.TransactionRefundOrderData> pRefundOrderData, final de.raltenia.payment.logic.data.TransactionType pType) {
        
        return create(pId, pExternalId, pState, pAmountInteger, pSurchargeAmountInteger, pTipAmountInteger, pRefundableAmountInteger, pCurrency, pPaymentCountry, pCreatedDate, pUpdatedDate, pMerchantId, pMerchantName, pPsp, pDescription, pImageUri, null, pChangeAmountInteger, pTerminalId, (pVisiblePanPart != null || pPanSequence != null || pCardIssueDateSimple != null || pCardExpiryDateSimple != null || pPosEntryMode != null || pBrand != null || pCardAid != null ? de.raltenia.payment.logic.data.TransactionData.TransactionCardData.create(pVisiblePanPart,
                pPanSequence, pCardIssueDateSimple, pCardExpiryDateSimple, pPosEntryMode, pBrand, pCvm, pCardAid)
                : null), pAuthCode, pSalePayment, pRefundPayments, pPurchaseOrderData,
                pRefundOrderData, pType);
    }
    
    /**
     * Takes card dates as separate integers. The card-data test checks PAN part, PAN sequence,
     * issue year, expiry month, expiry year, entry mode, brand and AID. An issue or expiry date is
     * only formed when both its month and its year are non-null.
     */
    public static TransactionData create(String pId, String pExternalId, de.raltenia.payment.logic.data.TransactionState pState, long pAmountInteger, long pSurchargeAmountInteger, long pTipAmountInteger, long pRefundableAmountInteger, Currency pCurrency, String pPaymentCountry, Date pCreatedDate, Date pUpdatedDate, final String pMerchantId, final String pMerchantName, final de.raltenia.payment.logic.data.Psp pPsp, String pDescription, Uri pImageUri, byte[] pImageContent, Long pChangeAmountInteger, String pTerminalId, String pVisiblePanPart, String pPanSequence, Integer pCardIssueMonthSimple, Integer pCardIssueYearSimple, Integer pCardExpiryMonthSimple, Integer pCardExpiryYearSimple, de.raltenia.payment.logic.data.CardEntryMode pPosEntryMode, de.raltenia.payment.logic.data.CardBrand pBrand, de.raltenia.payment.logic.data.Cvm pCvm, final String pCardAid, String pAuthCode, de.raltenia.payment.logic.data.Payment pSalePayment, Collection<de.raltenia.payment.logic.data.Payment> pRefundPayments, de.raltenia.payment.logic.data.TransactionPurchaseOrderData pPurchaseOrderData, Collection<de.raltenia.payment.logic.data.TransactionRefundOrderData> pRefundOrderData, final de.raltenia.payment.logic.data.TransactionType pType) {
        
        return create(pId, pExternalId, pState, pAmountInteger, pSurchargeAmountInteger, pTipAmountInteger, pRefundableAmountInteger, pCurrency, pPaymentCountry, pCreatedDate, pUpdatedDate, pMerchantId, pMerchantName, pPsp, pDescription, pImageUri, pImageContent, pChangeAmountInteger, pTerminalId, (pVisiblePanPart != null || pPanSequence != null || pCardIssueYearSimple != null || pCardExpiryMonthSimple != null || pCardExpiryYearSimple != null || pPosEntryMode != null || pBrand != null || pCardAid != null ? TransactionData.TransactionCardData.create(pVisiblePanPart,
                pPanSequence, pCardIssueMonthSimple, pCardIssueYearSimple, pCardExpiryMonthSimple,
                pCardExpiryYearSimple, pPosEntryMode, pBrand, pCvm, pCardAid) : null),
                pAuthCode, pSalePayment, pRefundPayments, pPurchaseOrderData,
                pRefundOrderData, pType);
    }
    
    protected static TransactionData create(String pId, String pExternalId, de.raltenia.payment.logic.data.TransactionState pState, long pAmountInteger, long pSurchargeAmountInteger, long pTipAmountInteger, long pRefundableAmountInteger, Currency pCurrency, String pPaymentCountry, Date pCreatedDate, Date pUpdatedDate, final String pMerchantId, final String pMerchantName, final de.raltenia.payment.logic.data.Psp pPsp, String pDescription, Uri pImageUri, byte[] pImageContent, Long pChangeAmountInteger, String pTerminalId, de.raltenia.payment.logic.data.TransactionData.TransactionCardData pCardData, String pAuthCode, de.raltenia.payment.logic.data.Payment pSalePayment, Collection<de.raltenia.payment.logic.data.Payment> pRefundPayments, de.raltenia.payment.logic.data.TransactionPurchaseOrderData pPurchaseOrderData, Collection<de.raltenia.payment.logic.data.TransactionRefundOrderData> pRefundOrderData, final de.raltenia.payment.logic.data.TransactionType pType) {
        
        // Payment data exists only with a sale payment; refund payments given without one are
        // dropped.
        de.raltenia.payment.logic.data.TransactionPaymentData paymentData = null;
        
        if (pSalePayment != null) {
            paymentData = de.raltenia.payment.logic.data.TransactionPaymentData.create(pSalePayment, pRefundPayments);
        }
        
        // Order data likewise needs purchase order data. Without it, refund order data is dropped
        // and the transaction does not count as a register transaction.
        de.raltenia.payment.logic.data.TransactionOrderData orderData = pPurchaseOrderData != null ? de.raltenia.payment.logic.data.TransactionOrderData.create(pPurchaseOrderData, pRefundOrderData) : null;
        
        // Nullable strings and the change amount are wrapped in Optional here. Image URI, card,
        // payment and order data stay null and are only wrapped when read through their public
        // accessors.
        return new AutoParcel_TransactionData(pId, Optional.fromNullable(pExternalId), pState, pAmountInteger, pSurchargeAmountInteger, pTipAmountInteger, pRefundableAmountInteger, pCurrency, pPaymentCountry, pCreatedDate, pUpdatedDate, pMerchantId, pMerchantName, pPsp,
                Optional.fromNullable(pDescription), pImageUri, pImageContent, Optional.fromNullable(pChangeAmountInteger), Optional.fromNullable(pTerminalId), pCardData,
                Optional.fromNullable(pAuthCode), paymentData, orderData, pType);
    }
    
    public abstract String id();
    
    public abstract Optional<String> externalId();
    
    public abstract de.raltenia.payment.logic.data.TransactionState state();
    
    public abstract long amountInteger();
    
    public abstract long surchargeAmountInteger();
    
    public abstract long tipAmountInteger();
    
    public abstract long refundableAmountInteger();
    
    public abstract Currency currency();
    
    public abstract String paymentCountry();
    
    public abstract Date createdDate();
    
    public abstract Date updatedDate();
    
    public abstract String merchantId();
    
    public abstract String merchantName();
    
    public abstract Psp psp();
    
    public abstract Optional<String> description();
    
    public abstract Optional<Long> changeAmountInteger();
    
    public abstract Optional<String> terminalId();
    
    public abstract de.raltenia.payment.logic.data.TransactionType type();
    
    abstract Uri nullableImageUri();
    
    public Optional<Uri> imageUri() {
        return Optional.fromNullable(nullableImageUri());
    }
    
    /**
     * May be null, since the string-date create always passes null, and it has no Optional
     * wrapper.
     */
    public abstract byte[] imageContent();
    
    abstract TransactionCardData nullableCardData();
    
    public Optional<TransactionCardData> cardData() {
        return Optional.fromNullable(nullableCardData());
    }
    
    public abstract Optional<String> authCode();
    
    abstract TransactionPaymentData nullablePaymentData();
    
    public Optional<de.raltenia.payment.logic.data.TransactionPaymentData> paymentData() {
        return Optional.fromNullable(nullablePaymentData());
    }
    
    abstract TransactionOrderData nullableOrderData();
    
    public Optional<TransactionOrderData> orderData() {
        return Optional.fromNullable(nullableOrderData());
    }
    
    /**
     * Optional fields are unwrapped with orNull and rewrapped by TransactionBaseData.create, so
     * absent values stay absent. Merchant name, image content, card data, auth code, payment data,
     * order data and type are not carried over.
     */
    public de.raltenia.payment.logic.data.TransactionData.TransactionBaseData baseData() {
        return de.raltenia.payment.logic.data.TransactionData.TransactionBaseData.create(id(), externalId().orNull(), state(), amountInteger(), surchargeAmountInteger(), tipAmountInteger(), refundableAmountInteger(), currency(), paymentCountry(), createdDate(), updatedDate(), merchantId(), psp(), description().orNull(), imageUri().orNull(), changeAmountInteger().orNull(), terminalId().orNull());
    }
    
    /**
     * A REFUNDED transaction always gives false. Otherwise the result is true only when payment
     * data exists and holds at least one successful refund payment. For example, a non-refunded
     * transaction with one successful refund payment gives true, and one without payment data
     * gives false.
     */
    public boolean isPartiallyRefunded() {
        return state() != TransactionState.REFUNDED ? (paymentData().isPresent() && !paymentData().get().successfulRefundPayments().isEmpty()) : false;
    }
    
    /**
     * True whenever order data exists, which in turn requires purchase order data at creation.
     */
    public boolean isRegisterTransaction() {
        return orderData().isPresent();
    }
    
    /**
     * Strictly positive: a refundable amount of 0 or below yields false.
     */
    public boolean isRefundable() {
        return refundableAmountInteger() > 0L;
    }
    
    /**
     * Flat subset of TransactionData's fields, filled by baseData.
     */
    @AutoParcel
    public static abstract class TransactionBaseData implements Parcelable {
        
        /**
         * Only the external ID, description, change amount and terminal ID are wrapped in
         * Optional; the image URI is kept nullable.
         */
        public static TransactionBaseData create(final String pId, final String pExternalId, final de.raltenia.payment.logic.data.TransactionState pState, final long pAmountInteger, final long pSurchargeAmountInteger, final long pTipAmountInteger, final long pRefundableAmountInteger, final Currency pCurrency, final String pPaymentCountry, final Date pCreatedDate, final Date pUpdatedDate, final String pMerchantId, final de.raltenia.payment.logic.data.Psp pPsp, final String pDescription, final Uri pImageUri, final Long pChangeAmountInteger, final String pTerminalId) {
            
            return new AutoParcel_TransactionData_TransactionBaseData(pId, Optional.fromNullable(pExternalId), pState, pAmountInteger, pSurchargeAmountInteger, pTipAmountInteger, pRefundableAmountInteger, pCurrency, pPaymentCountry, pCreatedDate, pUpdatedDate, pMerchantId, pPsp,
                    Optional.fromNullable(pDescription), pImageUri, Optional.fromNullable(pChangeAmountInteger), Optional.fromNullable(pTerminalId));
        }
        
        TransactionBaseData() {
        }
        
        public abstract String id();
        
        public abstract Optional<String> externalId();
        
        public abstract de.raltenia.payment.logic.data.TransactionState state();
        
        public abstract long amountInteger();
        
        public abstract long surchargeAmountInteger();
        
        public abstract long tipAmountInteger();
        
        public abstract long refundableAmountInteger();
        
        public abstract Currency currency();
        
        public abstract String paymentCountry();
        
        public abstract Date createdDate();
        
        public abstract Date updatedDate();
        
        public abstract String merchantId();
        
        public abstract Psp psp();
        
        public abstract Optional<String> description();
        
        abstract Uri nullableImageUri();
        
        public abstract Optional<Long> changeAmountInteger();
        
        public abstract Optional<String> terminalId();
    }
    
    /**
     * Instances made by the create methods below have passed the PAN digit check, and any dates
     * they hold have passed the month range check in CardSimpleDate.create.
     */
    @AutoParcel
    public static abstract class TransactionCardData implements Parcelable {
        
        @AutoParcel
        public static abstract class CardSimpleDate implements Parcelable {
            
            static CardSimpleDate create(int pMonth, int pYear) {
                
                // Only the month is range-checked, from 1 to 12; the year is taken as given. For
                // example, (13, 27) throws IllegalArgumentException while (12, 27) passes.
                Preconditions.checkArgument(pMonth > 0 && pMonth <= 12, "Invalid month(must be between 1 and 12 included): " + pMonth);
                return new AutoParcel_TransactionData_TransactionCardData_CardSimpleDate(pMonth, pYear);
            }
            
            CardSimpleDate() {
            }
            
            public abstract int month();
            
            public abstract int year();
        }
        
        static TransactionCardData create(final String pVisiblePanPart, final String pPanSequence, final String pIssueSimpleDate, final String pExpirySimpleDate, final de.raltenia.payment.logic.data.CardEntryMode pPosEntryMode, final de.raltenia.payment.logic.data.CardBrand pBrand, final de.raltenia.payment.logic.data.Cvm pCvm, final String pAid) {
            
            // Only the length is checked here. The slices are then parsed with Integer.valueOf,
            // which throws NumberFormatException on non-digits, and the month is checked later by
            // CardSimpleDate.create. So "1327" passes this check but fails there.
            if (pExpirySimpleDate != null) {
                // Validate format
                Preconditions.checkArgument(pExpirySimpleDate.length() == 4, "Invalid expiry date format: " + pExpirySimpleDate);
            }
            
            if (pIssueSimpleDate != null) {
                // Validate format
                Preconditions.checkArgument(pIssueSimpleDate.length() == 4, "Invalid issue date format: " + pIssueSimpleDate);
            }
            
            // The first two characters become the month and the rest the year, e.g. "0529" gives
            // month 5 and year 29, before the integer overload takes over.
            return create(pVisiblePanPart, pPanSequence, pIssueSimpleDate != null ? Integer.valueOf(pIssueSimpleDate.substring(0, 2)) : null, pIssueSimpleDate != null ? Integer.valueOf(pIssueSimpleDate.substring(2)) : null, pExpirySimpleDate != null ? Integer.valueOf(pExpirySimpleDate.substring(0, 2)) : null, pExpirySimpleDate != null ? Integer.valueOf(pExpirySimpleDate.substring(2)) : null, pPosEntryMode,
                    pBrand, pCvm, pAid);
        }
        
        static TransactionCardData create(final String pVisiblePanPart, final String pPanSequence, final Integer pIssueMonthSimple, final Integer pIssueYearSimple, final Integer pExpiryMonthSimple, final Integer pExpiryYearSimple, final de.raltenia.payment.logic.data.CardEntryMode pPosEntryMode, final de.raltenia.payment.logic.data.CardBrand pBrand, final de.raltenia.payment.logic.data.Cvm pCvm, final String pAid) {
            
            if (pVisiblePanPart != null) {
                // The visible PAN part may hold only the characters 0 to 9; spaces or masking
                // characters cause IllegalArgumentException.
                Preconditions.checkArgument(CharMatcher.inRange('0', '9').matchesAllOf(pVisiblePanPart), "PAN visible part must only contain ASCII digits, but was: " + pVisiblePanPart);
            }
            
            // A date whose month or year is missing is stored as null rather than half-filled, and
            // the other card fields become Optional values.
            return new AutoParcel_TransactionData_TransactionCardData(Optional.fromNullable(pVisiblePanPart), Optional.fromNullable(pPanSequence),
                    (pIssueMonthSimple != null && pIssueYearSimple != null ? de.raltenia.payment.logic.data.TransactionData.TransactionCardData.CardSimpleDate.create(pIssueMonthSimple, pIssueYearSimple)
                            : null),
                    (pExpiryMonthSimple != null && pExpiryYearSimple != null ? de.raltenia.payment.logic.data.TransactionData.TransactionCardData.CardSimpleDate.create(pExpiryMonthSimple, pExpiryYearSimple)
                            : null), Optional.fromNullable(pPosEntryMode), Optional.fromNullable(pBrand),
                    Optional.fromNullable(pCvm), Optional.fromNullable(pAid));
        }
        
        abstract CardSimpleDate nullableIssueDate();
        
        public Optional<CardSimpleDate> issueDate() {
            return Optional.fromNullable(nullableIssueDate());
        }
        
        abstract CardSimpleDate nullableExpiryDate();
        
        public Optional<CardSimpleDate> expiryDate() {
            return Optional.fromNullable(nullableExpiryDate());
        }
        
        public abstract Optional<String> panVisiblePart();
        
        public abstract Optional<String> panSequence();
        
        public abstract Optional<de.raltenia.payment.logic.data.CardEntryMode> posEntryMode();
        
        public abstract Optional<de.raltenia.payment.logic.data.CardBrand> brand();
        
        public abstract Optional<de.raltenia.payment.logic.data.Cvm> cvm();
        
        public abstract Optional<String> aid();
        
        TransactionCardData() {
        }
    }
}
