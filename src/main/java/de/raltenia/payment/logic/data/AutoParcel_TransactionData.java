/*
 * Immutable value holder for one transaction's full record: amounts as long integers, dates,
 * merchant and provider details, optional image data and optional card, payment and order
 * sub-records. The public constructor rejects null for required fields but leaves six reference
 * fields nullable. Getters return the stored values, and equals, hashCode and toString cover all
 * twenty-four fields. Instances cross Android component or process boundaries through
 * writeToParcel and CREATOR. CREATOR rebuilds an object by reading the fields back in exactly the
 * order they were written and passing them through the checking constructor.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Currency;
import java.util.Date;

final class AutoParcel_TransactionData extends TransactionData {

  /**
   * Android finds this public static field by name when unparcelling. createFromParcel hands the
   * parcel to the private reading constructor, and newArray builds an array of the abstract type,
   * so callers get TransactionData[] rather than an array of this class.
   */
  public static final Parcelable.Creator<TransactionData> CREATOR = new Parcelable.Creator<TransactionData>() {
    @Override
    public TransactionData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionData(in);
    }

    @Override
    public TransactionData[] newArray(int size) {
      return new TransactionData[size];
    }
  };

  /**
   * Passed to every readValue call so that parcelled values of this package's own types, such as
   * the state, provider and sub-record classes, are resolved with a loader that can see them.
   */
  private static final ClassLoader CL = AutoParcel_TransactionData.class.getClassLoader();

  private final String id;

  private final Optional<String> externalId;

  private final TransactionState state;

  /**
   * The four amounts are primitive longs, so they can never be null and get no check; zero and
   * negative values are accepted as they are.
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

  private final String merchantName;

  private final Psp psp;

  private final Optional<String> description;

  /**
   * This field, imageContent, nullableCardData, nullablePaymentData, nullableOrderData and type
   * are stored without a null check and may be null; equals, hashCode and toString handle null for
   * each of them.
   */
  private final Uri nullableImageUri;

  private final byte[] imageContent;

  /**
   * Optional fields must themselves be non-null; a missing value is expressed by an absent
   * Optional, never by null.
   */
  private final Optional<Long> changeAmountInteger;

  private final Optional<String> terminalId;

  private final TransactionData.TransactionCardData nullableCardData;

  private final Optional<String> authCode;

  private final TransactionPaymentData nullablePaymentData;

  private final TransactionOrderData nullableOrderData;

  private final TransactionType type;

  AutoParcel_TransactionData(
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
      String merchantName,
      Psp psp,
      Optional<String> description,
      Uri nullableImageUri,
      byte[] imageContent,
      Optional<Long> changeAmountInteger,
      Optional<String> terminalId,
      TransactionData.TransactionCardData nullableCardData,
      Optional<String> authCode,
      TransactionPaymentData nullablePaymentData,
      TransactionOrderData nullableOrderData,
      TransactionType type) {
    // Each required reference is checked before it is assigned, so a null throws
    // NullPointerException naming the field and no half-built instance escapes; the parcel
    // constructor runs through these same checks.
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
    if (merchantName == null) {
      throw new NullPointerException("Null merchantName");
    }
    this.merchantName = merchantName;
    if (psp == null) {
      throw new NullPointerException("Null psp");
    }
    this.psp = psp;
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    this.nullableImageUri = nullableImageUri;
    this.imageContent = imageContent;
    if (changeAmountInteger == null) {
      throw new NullPointerException("Null changeAmountInteger");
    }
    this.changeAmountInteger = changeAmountInteger;
    if (terminalId == null) {
      throw new NullPointerException("Null terminalId");
    }
    this.terminalId = terminalId;
    this.nullableCardData = nullableCardData;
    if (authCode == null) {
      throw new NullPointerException("Null authCode");
    }
    this.authCode = authCode;
    this.nullablePaymentData = nullablePaymentData;
    this.nullableOrderData = nullableOrderData;
    this.type = type;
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
  public String merchantName() {
    return merchantName;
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
  public byte[] imageContent() {
    // Returns a copy, so writing into the returned array leaves the stored bytes, and with them
    // equals and hashCode, unchanged; a null array is returned as null.
    return imageContent == null ? null : imageContent.clone();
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
  TransactionData.TransactionCardData nullableCardData() {
    return nullableCardData;
  }

  @Override
  public Optional<String> authCode() {
    return authCode;
  }

  @Override
  TransactionPaymentData nullablePaymentData() {
    return nullablePaymentData;
  }

  @Override
  TransactionOrderData nullableOrderData() {
    return nullableOrderData;
  }

  @Override
  public TransactionType type() {
    return type;
  }

  @Override
  public String toString() {
    // The byte array is printed through Arrays.toString so its contents appear as a list of
    // numbers instead of an array identity; null fields print as "null".
    return "TransactionData{"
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
        + ", merchantName=" + merchantName
        + ", psp=" + psp
        + ", description=" + description
        + ", nullableImageUri=" + nullableImageUri
        + ", imageContent=" + Arrays.toString(imageContent)
        + ", changeAmountInteger=" + changeAmountInteger
        + ", terminalId=" + terminalId
        + ", nullableCardData=" + nullableCardData
        + ", authCode=" + authCode
        + ", nullablePaymentData=" + nullablePaymentData
        + ", nullableOrderData=" + nullableOrderData
        + ", type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TransactionData, not only this class, and reads the other side through its
    // accessors, so two different implementations with the same field values compare equal.
    if (o instanceof TransactionData) {
      TransactionData that = (TransactionData) o;
      // Required fields are compared with equals directly, the longs with ==, and nullable fields
      // with a null-safe test in which null matches only null. The byte array uses Arrays.equals,
      // which compares contents and treats two nulls as equal; when the other object is this
      // class, its raw field is read to skip the copy imageContent() makes.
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
           && (this.merchantName.equals(that.merchantName()))
           && (this.psp.equals(that.psp()))
           && (this.description.equals(that.description()))
           && (this.nullableImageUri == null ? (that.nullableImageUri() == null) : this.nullableImageUri.equals(that.nullableImageUri()))
           && (Arrays.equals(this.imageContent, that instanceof AutoParcel_TransactionData ? ((AutoParcel_TransactionData) that).imageContent : that.imageContent()))
           && (this.changeAmountInteger.equals(that.changeAmountInteger()))
           && (this.terminalId.equals(that.terminalId()))
           && (this.nullableCardData == null ? (that.nullableCardData() == null) : this.nullableCardData.equals(that.nullableCardData()))
           && (this.authCode.equals(that.authCode()))
           && (this.nullablePaymentData == null ? (that.nullablePaymentData() == null) : this.nullablePaymentData.equals(that.nullablePaymentData()))
           && (this.nullableOrderData == null ? (that.nullableOrderData() == null) : this.nullableOrderData.equals(that.nullableOrderData()))
           && (this.type == null ? (that.type() == null) : this.type.equals(that.type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies the running value by 1000003 and XORs in one field's hash, field by field in
    // declaration order, so two instances of this class that are equal by equals always get the
    // same hash.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.externalId.hashCode();
    h *= 1000003;
    h ^= this.state.hashCode();
    h *= 1000003;
    // Folds the 64-bit amount into 32 bits by XOR of its high and low halves. For amountInteger =
    // 4294967296 (1 << 32), the high half is 1 and the low half 0, giving 4294967297, which the
    // int cast cuts down to 1.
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
    h ^= this.merchantName.hashCode();
    h *= 1000003;
    h ^= this.psp.hashCode();
    h *= 1000003;
    h ^= this.description.hashCode();
    h *= 1000003;
    // A null nullable field contributes 0, which matches equals treating two nulls as equal.
    h ^= (nullableImageUri == null) ? 0 : this.nullableImageUri.hashCode();
    h *= 1000003;
    // Hashes the byte contents rather than the array identity and gives 0 for null, so arrays that
    // Arrays.equals accepts hash alike.
    h ^= Arrays.hashCode(this.imageContent);
    h *= 1000003;
    h ^= this.changeAmountInteger.hashCode();
    h *= 1000003;
    h ^= this.terminalId.hashCode();
    h *= 1000003;
    h ^= (nullableCardData == null) ? 0 : this.nullableCardData.hashCode();
    h *= 1000003;
    h ^= this.authCode.hashCode();
    h *= 1000003;
    h ^= (nullablePaymentData == null) ? 0 : this.nullablePaymentData.hashCode();
    h *= 1000003;
    h ^= (nullableOrderData == null) ? 0 : this.nullableOrderData.hashCode();
    h *= 1000003;
    h ^= (type == null) ? 0 : this.type.hashCode();
    return h;
  }

  @Override
  public int describeContents() {
    // Zero declares that the parcelled contents hold no special objects such as file descriptors.
    return 0;
  }

  /**
   * readValue is positional, so the reads must follow writeToParcel's order exactly. Adding,
   * removing or reordering a field in only one of the two methods shifts every later value and
   * breaks the casts. The result goes through the checking constructor, so a null read into a
   * required field throws NullPointerException.
   */
  private AutoParcel_TransactionData(Parcel in) {
    // The four amounts come back as boxed Long values and are unboxed with longValue();
    // writeToParcel writes them from primitives, so a parcel produced by this class never holds
    // null in those slots.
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
        (String) in.readValue(CL),
        (Psp) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Uri) in.readValue(CL),
        (byte[]) in.readValue(CL),
        (Optional<Long>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (TransactionData.TransactionCardData) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (TransactionPaymentData) in.readValue(CL),
        (TransactionOrderData) in.readValue(CL),
        (TransactionType) in.readValue(CL));
  }

  /**
   * Each value is written with writeValue, which tags its type so readValue can restore it. The
   * primitive longs are boxed to Long on the way in, and null nullable fields are written as null
   * and read back as null.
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
    dest.writeValue(this.merchantName);
    dest.writeValue(this.psp);
    dest.writeValue(this.description);
    dest.writeValue(this.nullableImageUri);
    dest.writeValue(this.imageContent);
    dest.writeValue(this.changeAmountInteger);
    dest.writeValue(this.terminalId);
    dest.writeValue(this.nullableCardData);
    dest.writeValue(this.authCode);
    dest.writeValue(this.nullablePaymentData);
    dest.writeValue(this.nullableOrderData);
    dest.writeValue(this.type);
  }

}
