/*
 * Immutable value holder behind MerchantLoginCommandResponse.create. The constructor rejects a
 * null token or merchant data and accepts null for the account data and the terminal collection.
 * The accessors return exactly what was stored. equals and hashCode cover all four fields and
 * treat two nulls as equal, so instances can serve as map keys or set members.
 */
package de.raltenia.payment.logic.data.merchant;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;

final class AutoParcel_MerchantLoginCommandResponse extends MerchantLoginCommandResponse {
  private final String token;
  private final MerchantData merchantData;
  private final AccountData nullableAccountData;
  private final MerchantTerminalCollection nullableMerchantTerminalCollection;

  /**
   * Throws NullPointerException before any field is assigned when token or merchantData is null;
   * the two nullable arguments are stored as given.
   */
  AutoParcel_MerchantLoginCommandResponse(
      String token,
      MerchantData merchantData,
      AccountData nullableAccountData,
      MerchantTerminalCollection nullableMerchantTerminalCollection) {
    if (token == null) {
      throw new NullPointerException("Null token");
    }
    this.token = token;
    if (merchantData == null) {
      throw new NullPointerException("Null merchantData");
    }
    this.merchantData = merchantData;
    this.nullableAccountData = nullableAccountData;
    this.nullableMerchantTerminalCollection = nullableMerchantTerminalCollection;
  }

  @Override public String token() {
    return token;
  }

  @Override public MerchantData merchantData() {
    return merchantData;
  }

  @Override AccountData nullableAccountData() {
    return nullableAccountData;
  }

  @Override MerchantTerminalCollection nullableMerchantTerminalCollection() {
    return nullableMerchantTerminalCollection;
  }

  @Override public String toString() {
    return "MerchantLoginCommandResponse{"
        + "token=" + token + ", "
        + "merchantData=" + merchantData + ", "
        + "nullableAccountData=" + nullableAccountData + ", "
        + "nullableMerchantTerminalCollection=" + nullableMerchantTerminalCollection
        + "}";
  }

  /**
   * Matches any MerchantLoginCommandResponse, not only this class, by reading the other side
   * through its accessors. It compares the raw nullable account data, not the accountData()
   * fallback, so a response with null account data is unequal to one holding an explicit copy of
   * the master account.
   */
  @Override public boolean equals(Object obj) {
    boolean result;
    if (obj == this) {
      result = true;
    } else if (obj instanceof MerchantLoginCommandResponse) {
      MerchantLoginCommandResponse that = (MerchantLoginCommandResponse) obj;
      result = (this.token.equals(that.token())) && (this.merchantData.equals(that.merchantData()))
          && ((this.nullableAccountData == null) ? (that.nullableAccountData() == null) : this.nullableAccountData.equals(that.nullableAccountData()))
          && ((this.nullableMerchantTerminalCollection == null) ? (that.nullableMerchantTerminalCollection() == null) : this.nullableMerchantTerminalCollection.equals(that.nullableMerchantTerminalCollection()));
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Starts at 1 and, for each field, multiplies by 1000003 and then XORs in the field's hash,
   * using 0 for a null nullable field. Int overflow wraps, so the result can be negative. The same
   * four fields feed equals, so equal objects get equal hashes.
   */
  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.token.hashCode();
    h *= 1000003;
    h ^= this.merchantData.hashCode();
    h *= 1000003;
    h ^= (nullableAccountData == null) ? 0 : this.nullableAccountData.hashCode();
    h *= 1000003;
    h ^= (nullableMerchantTerminalCollection == null) ? 0 : this.nullableMerchantTerminalCollection.hashCode();
    return h;
  }
}
