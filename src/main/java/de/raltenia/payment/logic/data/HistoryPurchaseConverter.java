/*
 * Stateless static mappers from the older payment model and card-reader enums into the history
 * types: Payment, Psp, TransactionState, CardBrand, CardEntryMode and Cvm. Each method is
 * independent of the others, and any of them can be called in any order. The PSP, state and
 * entry-mode mappings throw for a constant they do not list. The card-brand and CVM mappings
 * instead return null for an unlisted constant.
 */
package de.raltenia.payment.logic.data;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.logic.data.payment.OldPsp;

public class HistoryPurchaseConverter {

    public static Payment convertToHistoryPayment(final OldPayment oldPayment,
                                                  final PaymentType type,
                                                  final String currencyCode,
                                                  final PaymentState state,
                                                  final String receipt) {
        // The stub, base amount and update date pass through unchanged; a missing total amount
        // becomes 0L.
        return new Payment(oldPayment.getPaymentStub(),
                type,
                state,
                oldPayment.getBaseAmount(),
                oldPayment.getTotalAmount().or(0L),
                currencyCode,
                receipt,
                oldPayment.getUpdateDate());
    }

    public static Psp convertToHistoryPsp(final OldPsp oldPsp) {
        // A null argument throws a NullPointerException at the switch; PayOn and PayOnIC both map
        // to PAYON, and the throw after the switch is reached only for a constant the cases do not
        // list.
        switch (oldPsp) {
            case Adyen:
                return Psp.ADYEN;
            case Cash:
                return Psp.CASH;
            case Computop:
                return Psp.COMPUTOP;
            case Demo:
                return Psp.DEMO;
            case AfterPay:
                return Psp.AFTERPAY;
            case PayOn:
            case PayOnIC:
                return Psp.PAYON;
            case Intercard:
                return Psp.INTERCARD;
        }
        throw oldPsp.throwWhenUnknownSwitchCase();
    }

    public static TransactionState convertToHistoryState(final PaymentResult paymentResult) {
        // Only APPROVED becomes DONE; DECLINED, ERROR, DEFAULT and ADYEN_TIMEOUT all collapse into
        // FAILED, so the history cannot tell these results apart.
        switch (paymentResult) {
            case APPROVED:
                return TransactionState.DONE;
            case CANCELLED:
                return TransactionState.CANCELLED;
            case REFUNDED:
                return TransactionState.REFUNDED;
            case DECLINED:
                return TransactionState.FAILED;
            case ERROR:
                return TransactionState.FAILED;
            case DEFAULT:
                return TransactionState.FAILED;
            case ADYEN_TIMEOUT:
                return TransactionState.FAILED;
        }
        throw paymentResult.throwOnUnknownSwitchCase();
    }

    public static CardBrand convertToHistoryCardBrand(final CardScheme.CardSchemeName brandName) {
        CardBrand cardBrand = null;
        // Rejects null with a message before the switch; VISA_VPAY and VISA_ELECTRON keep their
        // own brands while the other Visa schemes become VISA, and MASTERCARD_MAESTRO becomes
        // MAESTRO while the other Mastercard schemes become MASTERCARD. A scheme not listed leaves
        // cardBrand null.
        Preconditions.checkNotNull(brandName, "Name can not be null");
        switch (brandName) {
            case VISA_VPAY:
                cardBrand = CardBrand.VPAY;
                break;
            case VISA_ELECTRON:
                cardBrand = CardBrand.VISA_ELECTRON;
                break;
            case VISA_VISA:
            case VISA_DANKORT:
            case VISA_DEBIT:
            case VISA_PLUS:
                cardBrand = CardBrand.VISA;
                break;
            case MASTERCARD_MAESTRO:
                cardBrand = CardBrand.MAESTRO;
                break;
            case MASTERCARD_MASTERCARD:
            case MASTERCARD_CIRRUS:
            case MASTERCARD_DEBIT:
                cardBrand = CardBrand.MASTERCARD;
                break;
            case AMERICAN_EXPRESS:
                cardBrand = CardBrand.AMEX;
                break;
            case DINERS:
                cardBrand = CardBrand.DINERS;
                break;
            case GIROCARD:
                cardBrand = CardBrand.GIROCARD;
                break;
            case JCB:
                // Last case, so leaving out the break changes nothing.
                cardBrand = CardBrand.JCB;
        }
        return cardBrand;
    }

    public static CardEntryMode convertToHistoryEntryMode(final CardData.PosEntryMode posEntryMode) {
        CardEntryMode historyEntry = null;
        switch (posEntryMode) {
            case CHIP_READER:
                historyEntry = CardEntryMode.ICC;
                break;
            case MAGNETIC_READER:
                historyEntry = CardEntryMode.MAGNETIC_READER;
                break;
            case MANUAL_INPUT:
                historyEntry = CardEntryMode.MANUAL;
                break;
            case CONTACTLESS:
                historyEntry = CardEntryMode.CONTACTLESS;
                break;
            // UNKNOWN returns null, while the default case throws for any constant not listed
            // above.
            case UNKNOWN:
                historyEntry = null;
                break;
            default:
                throw posEntryMode.throwWhenUnknownInSwitch();
        }
        return historyEntry;
    }

    public static Cvm convertToHistoryCvm(final OldPayment.CardHolderVerificationMethod cvm) {
        Cvm historyCvm = null;
        // No null check and no default: a null cvm throws a NullPointerException at the switch,
        // and an unlisted constant returns null. All three PIN variants become PIN, and the two
        // PIN-plus-signature variants become PIN_AND_SIGN.
        switch (cvm){
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_ONLINE_ENCIPHRED:
            case PIN_OFFLINE_PLAINTEXT:
                historyCvm = Cvm.PIN;
                break;
            case PIN_OFFLINE_ENCIPHERED_SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT_SIGNATURE:
                historyCvm = Cvm.PIN_AND_SIGN;
                break;
            case SIGNATURE:
                historyCvm = Cvm.SIGN;
                break;
            case NO_CVM:
                historyCvm = Cvm.NO_CVM;
                break;
            case ON_DEVICE_CVM:
                historyCvm = Cvm.ON_DEVICE_CVM;
                break;
        }
        return historyCvm;
    }
}
