/*
 * Card data for credit cards, built with an unknown entry mode and reporting type 100; the nested
 * enum pairs each brand with a display string.
 */
package de.raltenia.payment.logic.cards;

public class CreditCard extends CardData {

    public static enum CreditCardBrand {
        American_Express("American Express"),
        ChinaUnionPay("ChinaUnionPay"),
        Diners_Club_Carte_Blanche("Diners Club Carte Blanche"),
        Diners_Club_International("Diners Club International"),
        Discover_Card("Discover Card"),
        InstaPayment("Discover Card"),
        JCB("JCB"),
        Laser("Laser"),
        Maestro("Maestro"),
        MasterCard("MasterCard"),
        Visa("Visa"),
        Visa_Electron("Visa Electron");

        private final String code;

        CreditCardBrand(String c) {
            this.code = c;
        }
    }

    public CreditCard() {
        super(PosEntryMode.UNKNOWN);
    }

    @Override
    public int getType() {
        // Since this is not 103, the last fallback in CardSchemeHelper skips the girocard icon and
        // tries the Mastercard and Diners checks.
        return 100;
    }
}
