/*
 * Immutable value holder returned by PrintReceiptInformation.create. The constructor throws
 * NullPointerException for null merchant, account or transaction data, but VAT data may be null.
 * Accessors return the stored fields. equals, hashCode and toString cover all five fields, and a
 * null VAT data is equal only to another null.
 */
package de.raltenia.payment.ui.controller.printer;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;

final class AutoParcel_PrintReceiptInformation extends PrintReceiptInformation {
  private final MerchantData merchantData;
  private final AccountData accountData;
  private final TransactionData transactionData;
  private final SessionData.SessionVatData sessionVatData;
  private final boolean printAsDuplicate;

  AutoParcel_PrintReceiptInformation(
      MerchantData merchantData,
      AccountData accountData,
      TransactionData transactionData,
      SessionData.SessionVatData sessionVatData,
      boolean printAsDuplicate) {
    // Checks run in field order, so when several arguments are null the message names the first
    // one, for example merchantData.
    if (merchantData == null) {
      throw new NullPointerException("Null merchantData");
    }
    this.merchantData = merchantData;
    if (accountData == null) {
      throw new NullPointerException("Null accountData");
    }
    this.accountData = accountData;
    if (transactionData == null) {
      throw new NullPointerException("Null transactionData");
    }
    this.transactionData = transactionData;
    // No null check here: VAT data is optional, and equals and hashCode handle the null case.
    this.sessionVatData = sessionVatData;
    this.printAsDuplicate = printAsDuplicate;
  }

  @Override
  public MerchantData merchantData() {
    return merchantData;
  }

  @Override
  public AccountData accountData() {
    return accountData;
  }

  @Override
  public TransactionData transactionData() {
    return transactionData;
  }

  @Override
  public SessionData.SessionVatData sessionVatData() {
    return sessionVatData;
  }

  @Override
  public boolean printAsDuplicate() {
    return printAsDuplicate;
  }

  @Override
  public String toString() {
    return "PrintReceiptInformation{"
        + "merchantData=" + merchantData
        + ", accountData=" + accountData
        + ", transactionData=" + transactionData
        + ", sessionVatData=" + sessionVatData
        + ", printAsDuplicate=" + printAsDuplicate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors, so any PrintReceiptInformation with equal field values
    // counts as equal.
    if (o instanceof PrintReceiptInformation) {
      PrintReceiptInformation that = (PrintReceiptInformation) o;
      return (this.merchantData.equals(that.merchantData()))
          && (this.accountData.equals(that.accountData()))
          && (this.transactionData.equals(that.transactionData()))
          && ((this.sessionVatData == null) ? (that.sessionVatData() == null) : this.sessionVatData.equals(that.sessionVatData()))
          && (this.printAsDuplicate == that.printAsDuplicate());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Folds in each field in turn: multiply the running value, then XOR in the field's hash. Field
    // order therefore affects the result, and null VAT data contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= merchantData.hashCode();
    h *= 1000003;
    h ^= accountData.hashCode();
    h *= 1000003;
    h ^= transactionData.hashCode();
    h *= 1000003;
    h ^= (sessionVatData == null) ? 0 : sessionVatData.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h ^= printAsDuplicate ? 1231 : 1237;
    return h;
  }
}
