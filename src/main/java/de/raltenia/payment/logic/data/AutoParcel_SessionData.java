/*
 * Bundles what a session needs: VAT data, merchant and account records, a payment options provider
 * and a credentials provider. Only vatData may be null. The constructor rejects null for the other
 * four, which lets equals and hashCode call them directly. Equality goes only as deep as each
 * component's own equals.
 */
package de.raltenia.payment.logic.data;

import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;

final class AutoParcel_SessionData extends SessionData {

  /**
   * Optional, and the only field stored without a null check, so equals and hashCode branch on
   * null for this field alone.
   */
  private final SessionData.SessionVatData vatData;
  private final MerchantData merchantData;
  private final AccountData accountData;
  private final PaymentOptionsProvider paymentOptionsProvider;
  private final CredentialsProvider credentialsProvider;

  AutoParcel_SessionData(
      SessionData.SessionVatData vatData,
      MerchantData merchantData,
      AccountData accountData,
      PaymentOptionsProvider paymentOptionsProvider,
      CredentialsProvider credentialsProvider) {
    // vatData is stored before any check. The checks that follow run in parameter order, so the
    // first null among the four required fields is the one reported.
    this.vatData = vatData;
    if (merchantData == null) {
      throw new NullPointerException("Null merchantData");
    }
    this.merchantData = merchantData;
    if (accountData == null) {
      throw new NullPointerException("Null accountData");
    }
    this.accountData = accountData;
    if (paymentOptionsProvider == null) {
      throw new NullPointerException("Null paymentOptionsProvider");
    }
    this.paymentOptionsProvider = paymentOptionsProvider;
    if (credentialsProvider == null) {
      throw new NullPointerException("Null credentialsProvider");
    }
    this.credentialsProvider = credentialsProvider;
  }

  @Override
  public SessionData.SessionVatData vatData() {
    return vatData;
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
  public PaymentOptionsProvider paymentOptionsProvider() {
    return paymentOptionsProvider;
  }

  @Override
  public CredentialsProvider credentialsProvider() {
    return credentialsProvider;
  }

  @Override
  public String toString() {
    return "SessionData{"
        + "vatData=" + vatData + ", "
        + "merchantData=" + merchantData + ", "
        + "accountData=" + accountData + ", "
        + "paymentOptionsProvider=" + paymentOptionsProvider + ", "
        + "credentialsProvider=" + credentialsProvider
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SessionData) {
      SessionData that = (SessionData) o;
      return ((this.vatData == null) ? (that.vatData() == null) : this.vatData.equals(that.vatData()))
           && this.merchantData.equals(that.merchantData())
           && this.accountData.equals(that.accountData())
           && this.paymentOptionsProvider.equals(that.paymentOptionsProvider())
           && this.credentialsProvider.equals(that.credentialsProvider());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Uses the same multiply-by-1000003-then-XOR scheme as the other records here, with a null
    // vatData contributing 0.
    h ^= (vatData == null) ? 0 : this.vatData.hashCode();
    h *= 1000003;
    h ^= this.merchantData.hashCode();
    h *= 1000003;
    h ^= this.accountData.hashCode();
    h *= 1000003;
    h ^= this.paymentOptionsProvider.hashCode();
    h *= 1000003;
    h ^= this.credentialsProvider.hashCode();
    return h;
  }

}
