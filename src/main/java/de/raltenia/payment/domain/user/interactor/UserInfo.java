/*
 * Abstract value type describing the current user: whether the register is enabled, plus account,
 * merchant and VAT data. The static create factory builds the AutoParcel_UserInfo implementation,
 * which requires non-null account and merchant data but allows null VAT data.
 */
package de.raltenia.payment.domain.user.interactor;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;

public abstract class UserInfo {

    public static UserInfo create(boolean isRegisterEnabled, AccountData accountData,
                                  MerchantData merchantData, SessionData.SessionVatData vatData) {
        return new AutoParcel_UserInfo(isRegisterEnabled, accountData, merchantData, vatData);
    }

    public abstract boolean isRegisterEnabled();

    public abstract AccountData accountData();

    public abstract MerchantData merchantData();

    public abstract SessionData.SessionVatData vatData();

}
