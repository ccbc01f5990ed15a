/*
 * Holds the card details of a transaction as an immutable value and carries them through an
 * Android Parcel. The constructor sets all eight fields once. It rejects null for every Optional
 * field but lets both date fields stay null, and the accessors return the stored references.
 * writeToParcel writes the fields in one fixed order, and the private Parcel constructor reads
 * them back in that same order before passing them through the checking constructor. A parcel
 * holding null where an Optional is expected therefore fails with NullPointerException. equals and
 * hashCode compare field by field and treat two null dates as equal.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

final class AutoParcel_TransactionData_TransactionCardData extends TransactionData.TransactionCardData {

  /**
   * Parcel looks up a static field with exactly this name to rebuild the object. newArray supplies
   * a typed array when a parcel holds an array of these values.
   */
  public static final Parcelable.Creator<TransactionData.TransactionCardData> CREATOR = new Parcelable.Creator<TransactionData.TransactionCardData>() {
    @Override
    public TransactionData.TransactionCardData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionData_TransactionCardData(in);
    }

    @Override
    public TransactionData.TransactionCardData[] newArray(int size) {
      return new TransactionData.TransactionCardData[size];
    }
  };

  private final Optional<String> panVisiblePart;

  private final Optional<String> panSequence;

  /**
   * Nullable, like the expiry date below: the constructor does not check it, and equals, hashCode
   * and toString each handle null explicitly.
   */
  private final TransactionData.TransactionCardData.CardSimpleDate nullableIssueDate;

  private final TransactionData.TransactionCardData.CardSimpleDate nullableExpiryDate;

  private final Optional<CardEntryMode> posEntryMode;

  private final Optional<CardBrand> brand;

  private final Optional<Cvm> cvm;

  private final Optional<String> aid;

  AutoParcel_TransactionData_TransactionCardData(
      Optional<String> panVisiblePart,
      Optional<String> panSequence,
      TransactionData.TransactionCardData.CardSimpleDate nullableIssueDate,
      TransactionData.TransactionCardData.CardSimpleDate nullableExpiryDate,
      Optional<CardEntryMode> posEntryMode,
      Optional<CardBrand> brand,
      Optional<Cvm> cvm,
      Optional<String> aid) {
    // Null checks run in argument order, so the message names the first missing value. A missing
    // card detail has to be passed as Optional.absent(), not as null.
    if (panVisiblePart == null) {
      throw new NullPointerException("Null panVisiblePart");
    }
    this.panVisiblePart = panVisiblePart;
    if (panSequence == null) {
      throw new NullPointerException("Null panSequence");
    }
    this.panSequence = panSequence;
    this.nullableIssueDate = nullableIssueDate;
    this.nullableExpiryDate = nullableExpiryDate;
    if (posEntryMode == null) {
      throw new NullPointerException("Null posEntryMode");
    }
    this.posEntryMode = posEntryMode;
    if (brand == null) {
      throw new NullPointerException("Null brand");
    }
    this.brand = brand;
    if (cvm == null) {
      throw new NullPointerException("Null cvm");
    }
    this.cvm = cvm;
    if (aid == null) {
      throw new NullPointerException("Null aid");
    }
    this.aid = aid;
  }

  @Override
  public Optional<String> panVisiblePart() {
    return panVisiblePart;
  }

  @Override
  public Optional<String> panSequence() {
    return panSequence;
  }

  @Override
  TransactionData.TransactionCardData.CardSimpleDate nullableIssueDate() {
    return nullableIssueDate;
  }

  @Override
  TransactionData.TransactionCardData.CardSimpleDate nullableExpiryDate() {
    return nullableExpiryDate;
  }

  @Override
  public Optional<CardEntryMode> posEntryMode() {
    return posEntryMode;
  }

  @Override
  public Optional<CardBrand> brand() {
    return brand;
  }

  @Override
  public Optional<Cvm> cvm() {
    return cvm;
  }

  @Override
  public Optional<String> aid() {
    return aid;
  }

  @Override
  public String toString() {
    return "TransactionCardData{"
        + "panVisiblePart=" + panVisiblePart + ", "
        + "panSequence=" + panSequence + ", "
        + "nullableIssueDate=" + nullableIssueDate + ", "
        + "nullableExpiryDate=" + nullableExpiryDate + ", "
        + "posEntryMode=" + posEntryMode + ", "
        + "brand=" + brand + ", "
        + "cvm=" + cvm + ", "
        + "aid=" + aid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so an instance of another TransactionCardData
    // subclass with the same field values counts as equal.
    if (o instanceof TransactionData.TransactionCardData) {
      TransactionData.TransactionCardData that = (TransactionData.TransactionCardData) o;
      return (this.panVisiblePart.equals(that.panVisiblePart()))
           && (this.panSequence.equals(that.panSequence()))
           && (this.nullableIssueDate == null ? that.nullableIssueDate() == null : this.nullableIssueDate.equals(that.nullableIssueDate()))
           && (this.nullableExpiryDate == null ? that.nullableExpiryDate() == null : this.nullableExpiryDate.equals(that.nullableExpiryDate()))
           && (this.posEntryMode.equals(that.posEntryMode()))
           && (this.brand.equals(that.brand()))
           && (this.cvm.equals(that.cvm()))
           && (this.aid.equals(that.aid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and XORs in one field's hash, with int
    // overflow wrapping silently. A null date contributes 0. The first step gives 1 * 1000003 =
    // 1000003 before the hash of panVisiblePart is mixed in.
    int h = 1;
    h *= 1000003;
    h ^= this.panVisiblePart.hashCode();
    h *= 1000003;
    h ^= this.panSequence.hashCode();
    h *= 1000003;
    h ^= (this.nullableIssueDate == null) ? 0 : this.nullableIssueDate.hashCode();
    h *= 1000003;
    h ^= (this.nullableExpiryDate == null) ? 0 : this.nullableExpiryDate.hashCode();
    h *= 1000003;
    h ^= this.posEntryMode.hashCode();
    h *= 1000003;
    h ^= this.brand.hashCode();
    h *= 1000003;
    h ^= this.cvm.hashCode();
    h *= 1000003;
    h ^= this.aid.hashCode();
    return h;
  }

  /**
   * Reads exactly eight values in the order writeToParcel writes them. Each cast checks only the
   * raw class, so a value of the wrong class throws ClassCastException here, while a wrong element
   * type inside an Optional surfaces only when it is used.
   */
  private AutoParcel_TransactionData_TransactionCardData(Parcel in) {
    this(
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (TransactionData.TransactionCardData.CardSimpleDate) in.readValue(CL),
        (TransactionData.TransactionCardData.CardSimpleDate) in.readValue(CL),
        (Optional<CardEntryMode>) in.readValue(CL),
        (Optional<CardBrand>) in.readValue(CL),
        (Optional<Cvm>) in.readValue(CL),
        (Optional<String>) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the reads in the Parcel constructor, so adding, removing or reordering
    // a field means changing both places.
    dest.writeValue(this.panVisiblePart);
    dest.writeValue(this.panSequence);
    dest.writeValue(this.nullableIssueDate);
    dest.writeValue(this.nullableExpiryDate);
    dest.writeValue(this.posEntryMode);
    dest.writeValue(this.brand);
    dest.writeValue(this.cvm);
    dest.writeValue(this.aid);
  }

  @Override
  public int describeContents() {
    // 0 declares that the written contents hold no file descriptors.
    return 0;
  }

  /**
   * Handed to every readValue call so the classes of the stored values can be resolved. Being
   * static, it is set once when the class initialises.
   */
  private static final ClassLoader CL = AutoParcel_TransactionData_TransactionCardData.class.getClassLoader();

}
