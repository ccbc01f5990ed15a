/*
 * Immutable value holder for the core part of a transaction: identifiers, state, four long
 * amounts, currency, country, dates, merchant id, provider, description, an optional image URI,
 * change amount and terminal id. It follows the same construction, equality, hashing and parcel
 * rules as the full transaction record in this package, but covers seventeen fields. It has no
 * merchant name, image bytes, card, payment, order or type data. Required references are checked
 * in the constructor, and parcelling writes and reads the fields in one fixed order.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import java.util.Currency;
import java.util.Date;

final class AutoParcel_TransactionData_TransactionBaseData extends TransactionData.TransactionBaseData {

  /**
   * Android looks up this static field by name to unparcel; createFromParcel delegates to the
   * private reading constructor, and newArray returns an array of the abstract nested type.
   */
  public static final Parcelable.Creator<TransactionData.TransactionBaseData> CREATOR = new Parcelable.Creator<TransactionData.TransactionBaseData>() {
    @Override
    public TransactionData.TransactionBaseData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionData_TransactionBaseData(in);
    }

    @Override
    public TransactionData.TransactionBaseData[] newArray(int size) {
      return new TransactionData.TransactionBaseData[size];
    }
  };

  /**
   * Used by every readValue call so parcelled values of this package's types, such as state and
   * provider, are resolved by a loader that knows them.
   */
  private static final ClassLoader CL = AutoParcel_TransactionData_TransactionBaseData.class.getClassLoader();

  private final String id;

  private final Optional<String> externalId;

  private final TransactionState state;

  /**
   * Primitive amounts are never null and carry no range check, so zero or negative values pass
   * through unchanged.
   */
  private final long amountInteger;

  private final long surchargeAmountInteger;

  private final long tipAmountInteger;

  private final long refundableAmountInteger;

  private final Currency currency;

  private final String paymentCountry;

  private final Date createdDate;

  private final Date updatedDate;

  private final String merchantId;

  private final Psp psp;

  private final Optional<String> description;

  /**
   * The only field stored without a null check; null here means no image URI, and equals, hashCode
   * and toString each handle it.
   */
  private final Uri nullableImageUri;

  /**
   * Like the other Optional fields, this one must be non-null itself and marks a missing value by
   * being absent.
   */
  private final Optional<Long> changeAmountInteger;

  private final Optional<String> terminalId;

  AutoParcel_TransactionData_TransactionBaseData(
      String id,
      Optional<String> externalId,
      TransactionState state,
      long amountInteger,
      long surchargeAmountInteger,
      long tipAmountInteger,
      long refundableAmountInteger,
      Currency currency,
      String paymentCountry,
      Date createdDate,
      Date updatedDate,
      String merchantId,
      Psp psp,
      Optional<String> description,
      Uri nullableImageUri,
      Optional<Long> changeAmountInteger,
      Optional<String> terminalId) {
    // Null checks come before each assignment, so a missing required value fails at once with a
    // NullPointerException naming that field, including during unparcelling.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (externalId == null) {
      throw new NullPointerException("Null externalId");
    }
    this.externalId = externalId;
    if (state == null) {
      throw new NullPointerException("Null state");
    }
    this.state = state;
    this.amountInteger = amountInteger;
    this.surchargeAmountInteger = surchargeAmountInteger;
    this.tipAmountInteger = tipAmountInteger;
    this.refundableAmountInteger = refundableAmountInteger;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (paymentCountry == null) {
      throw new NullPointerException("Null paymentCountry");
    }
    this.paymentCountry = paymentCountry;
    if (createdDate == null) {
      throw new NullPointerException("Null createdDate");
    }
    this.createdDate = createdDate;
    if (updatedDate == null) {
      throw new NullPointerException("Null updatedDate");
    }
    this.updatedDate = updatedDate;
    if (merchantId == null) {
      throw new NullPointerException("Null merchantId");
    }
    this.merchantId = merchantId;
    if (psp == null) {
      throw new NullPointerException("Null psp");
    }
    this.psp = psp;
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    this.nullableImageUri = nullableImageUri;
    if (changeAmountInteger == null) {
      throw new NullPointerException("Null changeAmountInteger");
    }
    this.changeAmountInteger = changeAmountInteger;
    if (terminalId == null) {
      throw new NullPointerException("Null terminalId");
    }
    this.terminalId = terminalId;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public Optional<String> externalId() {
    return externalId;
  }

  @Override
  public TransactionState state() {
    return state;
  }

  @Override
  public long amountInteger() {
    return amountInteger;
  }

  @Override
  public long surchargeAmountInteger() {
    return surchargeAmountInteger;
  }

  @Override
  public long tipAmountInteger() {
    return tipAmountInteger;
  }

  @Override
  public long refundableAmountInteger() {
    return refundableAmountInteger;
  }

  @Override
  public Currency currency() {
    return currency;
  }

  @Override
  public String paymentCountry() {
    return paymentCountry;
  }

  @Override
  public Date createdDate() {
    return createdDate;
  }

  @Override
  public Date updatedDate() {
    return updatedDate;
  }

  @Override
  public String merchantId() {
    return merchantId;
  }

  @Override
  public Psp psp() {
    return psp;
  }

  @Override
  public Optional<String> description() {
    return description;
  }

  @Override
  Uri nullableImageUri() {
    return nullableImageUri;
  }

  @Override
  public Optional<Long> changeAmountInteger() {
    return changeAmountInteger;
  }

  @Override
  public Optional<String> terminalId() {
    return terminalId;
  }

  @Override
  public String toString() {
    return "TransactionBaseData{"
        + "id=" + id
        + ", externalId=" + externalId
        + ", state=" + state
        + ", amountInteger=" + amountInteger
        + ", surchargeAmountInteger=" + surchargeAmountInteger
        + ", tipAmountInteger=" + tipAmountInteger
        + ", refundableAmountInteger=" + refundableAmountInteger
        + ", currency=" + currency
        + ", paymentCountry=" + paymentCountry
        + ", createdDate=" + createdDate
        + ", updatedDate=" + updatedDate
        + ", merchantId=" + merchantId
        + ", psp=" + psp
        + ", description=" + description
        + ", nullableImageUri=" + nullableImageUri
        + ", changeAmountInteger=" + changeAmountInteger
        + ", terminalId=" + terminalId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any TransactionBaseData implementation can compare equal to this one, because the other side
    // is read only through its accessors.
    if (o instanceof TransactionData.TransactionBaseData) {
      TransactionData.TransactionBaseData that = (TransactionData.TransactionBaseData) o;
      // Required fields use equals, the longs use ==, and the single nullable URI uses a test in
      // which null equals only null.
      return (this.id.equals(that.id()))
           && (this.externalId.equals(that.externalId()))
           && (this.state.equals(that.state()))
           && (this.amountInteger == that.amountInteger())
           && (this.surchargeAmountInteger == that.surchargeAmountInteger())
           && (this.tipAmountInteger == that.tipAmountInteger())
           && (this.refundableAmountInteger == that.refundableAmountInteger())
           && (this.currency.equals(that.currency()))
           && (this.paymentCountry.equals(that.paymentCountry()))
           && (this.createdDate.equals(that.createdDate()))
           && (this.updatedDate.equals(that.updatedDate()))
           && (this.merchantId.equals(that.merchantId()))
           && (this.psp.equals(that.psp()))
           && (this.description.equals(that.description()))
           && (this.nullableImageUri == null ? (that.nullableImageUri() == null) : this.nullableImageUri.equals(that.nullableImageUri()))
           && (this.changeAmountInteger.equals(that.changeAmountInteger()))
           && (this.terminalId.equals(that.terminalId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Builds the hash by repeatedly multiplying by 1000003 and XORing in the next field's hash, so
    // equal instances of this class yield equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.externalId.hashCode();
    h *= 1000003;
    h ^= this.state.hashCode();
    h *= 1000003;
    // Folds each long by XOR of its high and low 32-bit halves. For amountInteger = -1 both halves
    // are all ones, so the XOR leaves only the high half set and the int cast yields 0, the same
    // contribution as an amount of 0.
    h ^= (int) ((this.amountInteger >>> 32) ^ this.amountInteger);
    h *= 1000003;
    h ^= (int) ((this.surchargeAmountInteger >>> 32) ^ this.surchargeAmountInteger);
    h *= 1000003;
    h ^= (int) ((this.tipAmountInteger >>> 32) ^ this.tipAmountInteger);
    h *= 1000003;
    h ^= (int) ((this.refundableAmountInteger >>> 32) ^ this.refundableAmountInteger);
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.paymentCountry.hashCode();
    h *= 1000003;
    h ^= this.createdDate.hashCode();
    h *= 1000003;
    h ^= this.updatedDate.hashCode();
    h *= 1000003;
    h ^= this.merchantId.hashCode();
    h *= 1000003;
    h ^= this.psp.hashCode();
    h *= 1000003;
    h ^= this.description.hashCode();
    h *= 1000003;
    // A null URI contributes 0, consistent with equals treating two null URIs as equal.
    h ^= (nullableImageUri == null) ? 0 : this.nullableImageUri.hashCode();
    h *= 1000003;
    h ^= this.changeAmountInteger.hashCode();
    h *= 1000003;
    h ^= this.terminalId.hashCode();
    return h;
  }

  @Override
  public int describeContents() {
    // Zero signals that no file descriptors or other special objects are written.
    return 0;
  }

  /**
   * Reads values strictly in the order writeToParcel writes them; changing the field list in only
   * one of the two methods misaligns every later read.
   */
  private AutoParcel_TransactionData_TransactionBaseData(Parcel in) {
    // Amounts return as boxed Long and are unboxed here; since they are written from primitives,
    // these slots are never null in a parcel produced by this class.
    this(
        (String) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (TransactionState) in.readValue(CL),
        ((Long) in.readValue(CL)).longValue(),
        ((Long) in.readValue(CL)).longValue(),
        ((Long) in.readValue(CL)).longValue(),
        ((Long) in.readValue(CL)).longValue(),
        (Currency) in.readValue(CL),
        (String) in.readValue(CL),
        (Date) in.readValue(CL),
        (Date) in.readValue(CL),
        (String) in.readValue(CL),
        (Psp) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Uri) in.readValue(CL),
        (Optional<Long>) in.readValue(CL),
        (Optional<String>) in.readValue(CL));
  }

  /**
   * Writes all seventeen fields with type-tagged writeValue, boxing the longs; a null URI is
   * written as a null value and restored as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.externalId);
    dest.writeValue(this.state);
    dest.writeValue(this.amountInteger);
    dest.writeValue(this.surchargeAmountInteger);
    dest.writeValue(this.tipAmountInteger);
    dest.writeValue(this.refundableAmountInteger);
    dest.writeValue(this.currency);
    dest.writeValue(this.paymentCountry);
    dest.writeValue(this.createdDate);
    dest.writeValue(this.updatedDate);
    dest.writeValue(this.merchantId);
    dest.writeValue(this.psp);
    dest.writeValue(this.description);
    dest.writeValue(this.nullableImageUri);
    dest.writeValue(this.changeAmountInteger);
    dest.writeValue(this.terminalId);
  }

}
