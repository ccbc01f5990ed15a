/*
 * Immutable record of a merchant: its master account, company and display names, address, country,
 * accepted payment options and a set of feature switches, plus an optional VAT id and transaction
 * configuration. The constructor rejects null for every reference field except the two whose names
 * start with "nullable". This lets equals and hashCode call methods on the other reference fields
 * without null checks. Equality compares all eighteen values, and hashCode folds in the same
 * eighteen in the same order, which keeps the two consistent.
 */
package de.raltenia.payment.logic.data;

import de.raltenia.payment.logic.data.payment.PaymentOption;

import java.util.List;

final class AutoParcel_MerchantData extends MerchantData {

  /**
   * Required, and checked for null before any other argument, so a call with several nulls reports
   * this one first.
   */
  private final AccountData masterAccountData;
  /**
   * May be null; equals and hashCode handle it with explicit null branches.
   */
  private final String nullableVatId;
  private final String companyName;
  private final String displayName;
  private final boolean isPrivatePerson;
  private final String paymentCountry;
  private final String city;
  private final String street;
  private final String streetNumber;
  private final String zipCode;
  /**
   * Required, but kept as the very list passed in, so later changes to that list by its holder
   * show up here and in equals and hashCode.
   */
  private final List<PaymentOption> listPaymentOptions;
  private final boolean isRegisterEnabled;
  private final boolean isPartialRefundsEnabled;
  private final boolean isQRPrintEnabled;
  private final boolean isQRSearchEnabled;
  /**
   * May be null, like nullableVatId, and is compared and hashed through the same null branches.
   */
  private final TransactionConfiguration nullableTransactionConfiguration;
  private final boolean isDHLAccountEnabled;
  /**
   * Adding a field means extending the constructor, toString, equals and hashCode together, so
   * that equality and hashing stay consistent.
   */
  private final boolean isOtpEnabled;

  AutoParcel_MerchantData(
      AccountData masterAccountData,
      String nullableVatId,
      String companyName,
      String displayName,
      boolean isPrivatePerson,
      String paymentCountry,
      String city,
      String street,
      String streetNumber,
      String zipCode,
      List<PaymentOption> listPaymentOptions,
      boolean isRegisterEnabled,
      boolean isPartialRefundsEnabled,
      boolean isQRPrintEnabled,
      boolean isQRSearchEnabled,
      TransactionConfiguration nullableTransactionConfiguration,
      boolean isDHLAccountEnabled,
      boolean isOtpEnabled) {
    // Each required reference is checked right before it is stored. Construction therefore fails
    // with a NullPointerException naming the first null field in parameter order, and no instance
    // is returned.
    if (masterAccountData == null) {
      throw new NullPointerException("Null masterAccountData");
    }
    this.masterAccountData = masterAccountData;
    this.nullableVatId = nullableVatId;
    if (companyName == null) {
      throw new NullPointerException("Null companyName");
    }
    this.companyName = companyName;
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    // Boolean flags need no check, because primitives cannot be null.
    this.isPrivatePerson = isPrivatePerson;
    if (paymentCountry == null) {
      throw new NullPointerException("Null paymentCountry");
    }
    this.paymentCountry = paymentCountry;
    if (city == null) {
      throw new NullPointerException("Null city");
    }
    this.city = city;
    if (street == null) {
      throw new NullPointerException("Null street");
    }
    this.street = street;
    if (streetNumber == null) {
      throw new NullPointerException("Null streetNumber");
    }
    this.streetNumber = streetNumber;
    if (zipCode == null) {
      throw new NullPointerException("Null zipCode");
    }
    this.zipCode = zipCode;
    if (listPaymentOptions == null) {
      throw new NullPointerException("Null listPaymentOptions");
    }
    this.listPaymentOptions = listPaymentOptions;
    this.isRegisterEnabled = isRegisterEnabled;
    this.isPartialRefundsEnabled = isPartialRefundsEnabled;
    this.isQRPrintEnabled = isQRPrintEnabled;
    this.isQRSearchEnabled = isQRSearchEnabled;
    this.nullableTransactionConfiguration = nullableTransactionConfiguration;
    this.isDHLAccountEnabled = isDHLAccountEnabled;
    this.isOtpEnabled = isOtpEnabled;
  }

  @Override
  public AccountData masterAccountData() {
    return masterAccountData;
  }

  @Override
  String nullableVatId() {
    return nullableVatId;
  }

  @Override
  public String companyName() {
    return companyName;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public boolean isPrivatePerson() {
    return isPrivatePerson;
  }

  @Override
  public String paymentCountry() {
    return paymentCountry;
  }

  @Override
  public String city() {
    return city;
  }

  @Override
  public String street() {
    return street;
  }

  @Override
  public String streetNumber() {
    return streetNumber;
  }

  @Override
  public String zipCode() {
    return zipCode;
  }

  @Override
  List<PaymentOption> listPaymentOptions() {
    return listPaymentOptions;
  }

  @Override
  public boolean isRegisterEnabled() {
    return isRegisterEnabled;
  }

  @Override
  public boolean isPartialRefundsEnabled() {
    return isPartialRefundsEnabled;
  }

  @Override
  public boolean isQRPrintEnabled() {
    return isQRPrintEnabled;
  }

  @Override
  public boolean isQRSearchEnabled() {
    return isQRSearchEnabled;
  }

  @Override
  TransactionConfiguration nullableTransactionConfiguration() {
    return nullableTransactionConfiguration;
  }

  @Override
  public boolean isDHLAccountEnabled() {
    return isDHLAccountEnabled;
  }

  @Override
  public boolean isOtpEnabled() {
    return isOtpEnabled;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order; nested objects and the payment option list use
    // their own toString.
    return "MerchantData{"
        + "masterAccountData=" + masterAccountData + ", "
        + "nullableVatId=" + nullableVatId + ", "
        + "companyName=" + companyName + ", "
        + "displayName=" + displayName + ", "
        + "isPrivatePerson=" + isPrivatePerson + ", "
        + "paymentCountry=" + paymentCountry + ", "
        + "city=" + city + ", "
        + "street=" + street + ", "
        + "streetNumber=" + streetNumber + ", "
        + "zipCode=" + zipCode + ", "
        + "listPaymentOptions=" + listPaymentOptions + ", "
        + "isRegisterEnabled=" + isRegisterEnabled + ", "
        + "isPartialRefundsEnabled=" + isPartialRefundsEnabled + ", "
        + "isQRPrintEnabled=" + isQRPrintEnabled + ", "
        + "isQRSearchEnabled=" + isQRSearchEnabled + ", "
        + "nullableTransactionConfiguration=" + nullableTransactionConfiguration + ", "
        + "isDHLAccountEnabled=" + isDHLAccountEnabled + ", "
        + "isOtpEnabled=" + isOtpEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MerchantData) {
      MerchantData that = (MerchantData) o;
      // Non-null fields are compared with a direct equals call, because the constructor guarantees
      // they are set. The other side is read through its accessors, so any MerchantData
      // implementation can match, not only this class. List equality is order sensitive: the same
      // payment options in a different order make the two unequal.
      return this.masterAccountData.equals(that.masterAccountData())
           && ((this.nullableVatId == null) ? (that.nullableVatId() == null) : this.nullableVatId.equals(that.nullableVatId()))
           && this.companyName.equals(that.companyName())
           && this.displayName.equals(that.displayName())
           && (this.isPrivatePerson == that.isPrivatePerson())
           && this.paymentCountry.equals(that.paymentCountry())
           && this.city.equals(that.city())
           && this.street.equals(that.street())
           && this.streetNumber.equals(that.streetNumber())
           && this.zipCode.equals(that.zipCode())
           && this.listPaymentOptions.equals(that.listPaymentOptions())
           && (this.isRegisterEnabled == that.isRegisterEnabled())
           && (this.isPartialRefundsEnabled == that.isPartialRefundsEnabled())
           && (this.isQRPrintEnabled == that.isQRPrintEnabled())
           && (this.isQRSearchEnabled == that.isQRSearchEnabled())
           && ((this.nullableTransactionConfiguration == null) ? (that.nullableTransactionConfiguration() == null) : this.nullableTransactionConfiguration.equals(that.nullableTransactionConfiguration()))
           && (this.isDHLAccountEnabled == that.isDHLAccountEnabled())
           && (this.isOtpEnabled == that.isOtpEnabled());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
    // field's hash; null fields contribute 0.
    int h = 1;
    h *= 1000003;
    h ^= this.masterAccountData.hashCode();
    h *= 1000003;
    h ^= (nullableVatId == null) ? 0 : this.nullableVatId.hashCode();
    h *= 1000003;
    h ^= this.companyName.hashCode();
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses,
    // so flipping a single flag changes the hash.
    h ^= this.isPrivatePerson ? 1231 : 1237;
    h *= 1000003;
    h ^= this.paymentCountry.hashCode();
    h *= 1000003;
    h ^= this.city.hashCode();
    h *= 1000003;
    h ^= this.street.hashCode();
    h *= 1000003;
    h ^= this.streetNumber.hashCode();
    h *= 1000003;
    h ^= this.zipCode.hashCode();
    h *= 1000003;
    h ^= this.listPaymentOptions.hashCode();
    h *= 1000003;
    h ^= this.isRegisterEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isPartialRefundsEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isQRPrintEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isQRSearchEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= (nullableTransactionConfiguration == null) ? 0 : this.nullableTransactionConfiguration.hashCode();
    h *= 1000003;
    h ^= this.isDHLAccountEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isOtpEnabled ? 1231 : 1237;
    return h;
  }

}
