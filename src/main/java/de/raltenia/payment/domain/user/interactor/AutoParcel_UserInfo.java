/*
 * Immutable value implementation of UserInfo, built through UserInfo.create, holding the register
 * flag plus account, merchant and VAT data. The constructor rejects null account and merchant data
 * with NullPointerException but accepts a null vatData, so equals, hashCode and toString all treat
 * vatData as nullable. Equality is checked against any UserInfo through its accessors.
 */
package de.raltenia.payment.domain.user.interactor;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;

final class AutoParcel_UserInfo extends UserInfo {
  private final boolean isRegisterEnabled;
  private final AccountData accountData;
  private final MerchantData merchantData;
  private final SessionData.SessionVatData vatData;
  AutoParcel_UserInfo(
      boolean isRegisterEnabled,
      AccountData accountData,
      MerchantData merchantData,
      SessionData.SessionVatData vatData) {
    this.isRegisterEnabled = isRegisterEnabled;
    if (accountData == null) {
      throw new NullPointerException("Null accountData");
    }
    this.accountData = accountData;
    if (merchantData == null) {
      throw new NullPointerException("Null merchantData");
    }
    this.merchantData = merchantData;
    // vatData is not null-checked, unlike the two fields above, so it may legitimately be absent.
    this.vatData = vatData;
  }

  @Override
  public boolean isRegisterEnabled() {
    return isRegisterEnabled;
  }

  @Override
  public AccountData accountData() {
    return accountData;
  }

  @Override
  public MerchantData merchantData() {
    return merchantData;
  }

  @Override
  public SessionData.SessionVatData vatData() {
    return vatData;
  }

  @Override
  public String toString() {
    return "UserInfo{"
        + "isRegisterEnabled=" + isRegisterEnabled
        + ", accountData=" + accountData
        + ", merchantData=" + merchantData
        + ", vatData=" + vatData
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparing through the accessors lets this equal any other UserInfo subclass whose four
    // values match.
    if (o instanceof UserInfo) {
      UserInfo that = (UserInfo) o;
      // A null vatData equals only another null vatData; every other field is known to be non-null
      // here.
      return (this.isRegisterEnabled == that.isRegisterEnabled())
           && (this.accountData.equals(that.accountData()))
           && (this.merchantData.equals(that.merchantData()))
           && ((this.vatData == null) ? (that.vatData() == null) : this.vatData.equals(that.vatData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XOR-ing its hash; the boolean maps to
    // 1231 or 1237 as Boolean.hashCode does, a null vatData adds 0 to stay consistent with equals,
    // and int overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.isRegisterEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.accountData.hashCode();
    h *= 1000003;
    h ^= this.merchantData.hashCode();
    h *= 1000003;
    h ^= (vatData == null) ? 0 : this.vatData.hashCode();
    return h;
  }

}
