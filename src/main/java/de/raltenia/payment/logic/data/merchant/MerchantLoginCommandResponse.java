/*
 * Result of a merchant login: a required token and merchant data, plus optional account data and
 * terminal collection, built only through create.
 */
package de.raltenia.payment.logic.data.merchant;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;

public abstract class MerchantLoginCommandResponse {

  /**
   * Package-private, so subclasses can only be declared in this package.
   */
  MerchantLoginCommandResponse() {

  }

  public static MerchantLoginCommandResponse create(String token, MerchantData merchant,
                                             AccountData accountData,
                                             MerchantTerminalCollection terminalCollection) {
    return new AutoParcel_MerchantLoginCommandResponse(token, merchant, accountData,
      terminalCollection);
  }

  public abstract String token();

  public abstract MerchantData merchantData();

  abstract AccountData nullableAccountData();

  abstract MerchantTerminalCollection nullableMerchantTerminalCollection();

  /**
   * Wraps the possibly null terminal collection in a Guava Optional, which is absent when none was
   * passed to create.
   */
  public Optional<MerchantTerminalCollection> merchantTerminalCollection() {
    return Optional.fromNullable(nullableMerchantTerminalCollection());
  }

  /**
   * Falls back to the merchant's master account when create got no account data, so the result is
   * null only if masterAccountData() is.
   */
  public AccountData accountData() {
    AccountData accountData = nullableAccountData();

    if (accountData == null) {
      accountData = merchantData().masterAccountData();
    }

    return accountData;
  }

}
