// Stand-in for the payment terminal SDK's Util (com.adyen.library.util), an SDK no registry
// serves: card scheme lookup by EMV application id (AID) or by brand name.
package com.adyen.library.util;

import com.adyen.adyenpos.DAO.InitiatedTransaction.CardScheme;

import java.util.Locale;

public class Util {

    /**
     * By the registered application provider id (the first 10 hex digits) and the application's
     * suffix. Returns null for a null or unknown AID.
     */
    public static CardScheme convertAidToCardScheme(String aid) {
        if (aid == null) {
            return null;
        }
        String a = aid.trim().toUpperCase(Locale.US);
        if (a.startsWith("A0000000031010")) return CardScheme.VISA_VISA;
        if (a.startsWith("A0000000032010")) return CardScheme.VISA_Electron;
        if (a.startsWith("A0000000032020")) return CardScheme.VISA_V_PAY;
        if (a.startsWith("A0000000038010")) return CardScheme.VISA_PLUS;
        if (a.startsWith("A000000003")) return CardScheme.VISA_VISA;
        if (a.startsWith("A0000000041010")) return CardScheme.MasterCard_MasterCard;
        if (a.startsWith("A0000000043060")) return CardScheme.MasterCard_Maestro;
        if (a.startsWith("A0000000046000")) return CardScheme.MasterCard_Cirrus;
        if (a.startsWith("A0000000042203")) return CardScheme.MasterCard_Debit;
        if (a.startsWith("A000000004")) return CardScheme.MasterCard_MasterCard;
        if (a.startsWith("A000000005")) return CardScheme.MasterCard_MaestroUK;
        if (a.startsWith("A000000025")) return CardScheme.AmericanExpress;
        if (a.startsWith("A000000065")) return CardScheme.JCB;
        if (a.startsWith("A0000001523010")) return CardScheme.DinersClub;
        if (a.startsWith("A000000152")) return CardScheme.Discover;
        if (a.startsWith("A000000121")) return CardScheme.VISA_Dankort;
        if (a.startsWith("A000000359")) return CardScheme.ZKA;
        return null;
    }

    /** By brand name, case-insensitive. Returns null for a null or unknown brand. */
    public static CardScheme convertBrandToCardScheme(String brand) {
        if (brand == null) {
            return null;
        }
        String b = brand.trim().toLowerCase(Locale.US).replace(" ", "").replace("_", "");
        if (b.equals("visa")) return CardScheme.VISA_VISA;
        if (b.equals("electron") || b.equals("visaelectron")) return CardScheme.VISA_Electron;
        if (b.equals("vpay") || b.equals("v-pay")) return CardScheme.VISA_V_PAY;
        if (b.equals("visaplus") || b.equals("plus")) return CardScheme.VISA_PLUS;
        if (b.equals("dankort") || b.equals("visadankort")) return CardScheme.VISA_Dankort;
        if (b.equals("mc") || b.equals("mastercard")) return CardScheme.MasterCard_MasterCard;
        if (b.equals("maestro")) return CardScheme.MasterCard_Maestro;
        if (b.equals("maestrouk")) return CardScheme.MasterCard_MaestroUK;
        if (b.equals("cirrus")) return CardScheme.MasterCard_Cirrus;
        if (b.equals("mcdebit") || b.equals("debitmastercard")) return CardScheme.MasterCard_Debit;
        if (b.equals("amex") || b.equals("americanexpress")) return CardScheme.AmericanExpress;
        if (b.equals("diners") || b.equals("dinersclub")) return CardScheme.DinersClub;
        if (b.equals("discover")) return CardScheme.Discover;
        if (b.equals("jcb")) return CardScheme.JCB;
        if (b.equals("girocard") || b.equals("zka")) return CardScheme.ZKA;
        return null;
    }
}
