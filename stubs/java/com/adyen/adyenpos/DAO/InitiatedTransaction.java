// Stand-in for the payment terminal SDK's InitiatedTransaction (com.adyen.adyenpos.DAO), an SDK no
// registry serves: only its card scheme enumeration is used.
package com.adyen.adyenpos.DAO;

public class InitiatedTransaction {

    public enum CardScheme {
        AmericanExpress,
        DinersClub,
        Discover,
        JCB,
        MasterCard_Cirrus,
        MasterCard_Debit,
        MasterCard_Maestro,
        MasterCard_MaestroUK,
        MasterCard_MasterCard,
        VISA_Dankort,
        VISA_Electron,
        VISA_PLUS,
        VISA_VISA,
        VISA_V_PAY,
        ZKA
    }
}
