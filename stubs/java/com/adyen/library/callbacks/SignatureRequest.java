// Stand-in for the payment terminal SDK's SignatureRequest (com.adyen.library.callbacks), an SDK
// no registry serves: the card and the amount (with tip, minor units as text) to be signed for.
package com.adyen.library.callbacks;

public class SignatureRequest {

    private final String cardBin;
    private final String cardSummary;
    private final String updatedAmount;

    public SignatureRequest(String cardBin, String cardSummary, String updatedAmount) {
        this.cardBin = cardBin;
        this.cardSummary = cardSummary;
        this.updatedAmount = updatedAmount;
    }

    public String getCardBin() {
        return cardBin;
    }

    public String getCardSummary() {
        return cardSummary;
    }

    public String getUpdatedAmount() {
        return updatedAmount;
    }
}
