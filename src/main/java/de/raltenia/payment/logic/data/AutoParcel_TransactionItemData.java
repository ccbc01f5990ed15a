/*
 * Holds one transaction line item as an immutable value: variant name and id, currency, VAT, a
 * long amount, origin, product identifiers, lists of added and voided ActionData entries, and
 * optional to-go VAT details. The constructor rejects null for variantId, currency, vat, origin,
 * ean, productId and sku. It stores every other reference field as given, so variantName,
 * productName, both lists, name, toGoVat and toGoVatId may be null, and equals, hashCode and
 * toString guard each of them. writeToParcel and the private Parcel constructor move all fifteen
 * values in one shared order, and reading goes back through the same checking constructor.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import java.util.Currency;
import java.util.List;

final class AutoParcel_TransactionItemData extends TransactionItemData {

  public static final Parcelable.Creator<TransactionItemData> CREATOR = new Parcelable.Creator<TransactionItemData>() {
    @Override
    public TransactionItemData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionItemData(in);
    }

    @Override
    public TransactionItemData[] newArray(int size) {
      return new TransactionItemData[size];
    }
  };

  private final String variantName;

  private final Optional<String> variantId;

  private final Currency currency;

  private final Vat vat;

  /**
   * The only primitive field, so it needs no null check. It is compared with == and hashed by
   * folding its two 32-bit halves together.
   */
  private final long grossPriceInteger;

  private final TransactionItemData.TransactionItemOrigin origin;

  private final Optional<String> ean;

  private final Optional<String> productId;

  private final Optional<String> sku;

  private final Optional<String> productName;

  /**
   * Both list references are stored and returned exactly as passed in, with no copy made here.
   * Changes made through them later also show up in this object's equals and hashCode.
   */
  private final List<ActionData> addedItems;

  private final List<ActionData> voidedItems;

  private final Optional<String> name;

  private final Optional<Integer> toGoVat;

  private final Optional<String> toGoVatId;

  AutoParcel_TransactionItemData(
      String variantName,
      Optional<String> variantId,
      Currency currency,
      Vat vat,
      long grossPriceInteger,
      TransactionItemData.TransactionItemOrigin origin,
      Optional<String> ean,
      Optional<String> productId,
      Optional<String> sku,
      Optional<String> productName,
      List<ActionData> addedItems,
      List<ActionData> voidedItems,
      Optional<String> name,
      Optional<Integer> toGoVat,
      Optional<String> toGoVatId) {
    this.variantName = variantName;
    if (variantId == null) {
      throw new NullPointerException("Null variantId");
    }
    this.variantId = variantId;
    if (currency == null) {
      throw new NullPointerException("Null currency");
    }
    this.currency = currency;
    if (vat == null) {
      throw new NullPointerException("Null vat");
    }
    this.vat = vat;
    this.grossPriceInteger = grossPriceInteger;
    if (origin == null) {
      throw new NullPointerException("Null origin");
    }
    this.origin = origin;
    if (ean == null) {
      throw new NullPointerException("Null ean");
    }
    this.ean = ean;
    if (productId == null) {
      throw new NullPointerException("Null productId");
    }
    this.productId = productId;
    if (sku == null) {
      throw new NullPointerException("Null sku");
    }
    this.sku = sku;
    // From productName onward no null checks are made, even though most of these fields are
    // Optional.
    this.productName = productName;
    this.addedItems = addedItems;
    this.voidedItems = voidedItems;
    this.name = name;
    this.toGoVat = toGoVat;
    this.toGoVatId = toGoVatId;
  }

  @Override
  public String variantName() {
    return variantName;
  }

  @Override
  public Optional<String> variantId() {
    return variantId;
  }

  @Override
  public Currency currency() {
    return currency;
  }

  @Override
  public Vat vat() {
    return vat;
  }

  @Override
  public long grossPriceInteger() {
    return grossPriceInteger;
  }

  @Override
  public TransactionItemData.TransactionItemOrigin origin() {
    return origin;
  }

  @Override
  public Optional<String> ean() {
    return ean;
  }

  @Override
  public Optional<String> productId() {
    return productId;
  }

  @Override
  public Optional<String> sku() {
    return sku;
  }

  @Override
  public Optional<String> productName() {
    return productName;
  }

  @Override
  public List<ActionData> addedItems() {
    return addedItems;
  }

  @Override
  public List<ActionData> voidedItems() {
    return voidedItems;
  }

  @Override
  public Optional<String> name() {
    return name;
  }

  @Override
  public Optional<Integer> toGoVat() {
    return toGoVat;
  }

  @Override
  public Optional<String> toGoVatId() {
    return toGoVatId;
  }

  @Override
  public String toString() {
    return "TransactionItemData{"
        + "variantName=" + variantName + ", "
        + "variantId=" + variantId + ", "
        + "currency=" + currency + ", "
        + "vat=" + vat + ", "
        + "grossPriceInteger=" + grossPriceInteger + ", "
        + "origin=" + origin + ", "
        + "ean=" + ean + ", "
        + "productId=" + productId + ", "
        + "sku=" + sku + ", "
        + "productName=" + productName + ", "
        + "addedItems=" + addedItems + ", "
        + "voidedItems=" + voidedItems + ", "
        + "name=" + name + ", "
        + "toGoVat=" + toGoVat + ", "
        + "toGoVatId=" + toGoVatId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransactionItemData) {
      TransactionItemData that = (TransactionItemData) o;
      // Compares through the other object's accessors. The lists compare element by element with
      // List.equals, so a list rebuilt from a parcel equals the original when its ActionData
      // elements compare equal.
      return (this.variantName == null ? that.variantName() == null : this.variantName.equals(that.variantName()))
           && (this.variantId.equals(that.variantId()))
           && (this.currency.equals(that.currency()))
           && (this.vat.equals(that.vat()))
           && (this.grossPriceInteger == that.grossPriceInteger())
           && (this.origin.equals(that.origin()))
           && (this.ean.equals(that.ean()))
           && (this.productId.equals(that.productId()))
           && (this.sku.equals(that.sku()))
           && (this.productName == null ? that.productName() == null : this.productName.equals(that.productName()))
           && (this.addedItems == null ? that.addedItems() == null : this.addedItems.equals(that.addedItems()))
           && (this.voidedItems == null ? that.voidedItems() == null : this.voidedItems.equals(that.voidedItems()))
           && (this.name == null ? that.name() == null : this.name.equals(that.name()))
           && (this.toGoVat == null ? that.toGoVat() == null : this.toGoVat.equals(that.toGoVat()))
           && (this.toGoVatId == null ? that.toGoVatId() == null : this.toGoVatId.equals(that.toGoVatId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.variantName == null) ? 0 : this.variantName.hashCode();
    h *= 1000003;
    h ^= this.variantId.hashCode();
    h *= 1000003;
    h ^= this.currency.hashCode();
    h *= 1000003;
    h ^= this.vat.hashCode();
    h *= 1000003;
    // Folds the long into the int hash. The high 32 bits are XORed onto the low ones, and the
    // compound ^= keeps only the low 32 bits. A value of 5 adds 5. A value of 4294967297 (2^32 +
    // 1) folds to 4294967296, whose low 32 bits are 0, so h is left unchanged.
    h ^= (this.grossPriceInteger >>> 32) ^ this.grossPriceInteger;
    h *= 1000003;
    h ^= this.origin.hashCode();
    h *= 1000003;
    h ^= this.ean.hashCode();
    h *= 1000003;
    h ^= this.productId.hashCode();
    h *= 1000003;
    h ^= this.sku.hashCode();
    h *= 1000003;
    h ^= (this.productName == null) ? 0 : this.productName.hashCode();
    h *= 1000003;
    h ^= (this.addedItems == null) ? 0 : this.addedItems.hashCode();
    h *= 1000003;
    h ^= (this.voidedItems == null) ? 0 : this.voidedItems.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.toGoVat == null) ? 0 : this.toGoVat.hashCode();
    h *= 1000003;
    h ^= (this.toGoVatId == null) ? 0 : this.toGoVatId.hashCode();
    return h;
  }

  /**
   * Reads fifteen values in write order. The amount comes back as a boxed Long and is unboxed, so
   * a null there throws NullPointerException. Parcel rebuilds each list as a new list instead of
   * returning the instance that was written.
   */
  private AutoParcel_TransactionItemData(Parcel in) {
    this(
        (String) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Currency) in.readValue(CL),
        (Vat) in.readValue(CL),
        (Long) in.readValue(CL),
        (TransactionItemData.TransactionItemOrigin) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (List<ActionData>) in.readValue(CL),
        (List<ActionData>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<Integer>) in.readValue(CL),
        (Optional<String>) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must stay identical to the reads in the Parcel constructor. writeValue picks an
    // encoding from each value's runtime type, so every field value, including the list elements,
    // must be of a type Parcel can write.
    dest.writeValue(this.variantName);
    dest.writeValue(this.variantId);
    dest.writeValue(this.currency);
    dest.writeValue(this.vat);
    dest.writeValue(this.grossPriceInteger);
    dest.writeValue(this.origin);
    dest.writeValue(this.ean);
    dest.writeValue(this.productId);
    dest.writeValue(this.sku);
    dest.writeValue(this.productName);
    dest.writeValue(this.addedItems);
    dest.writeValue(this.voidedItems);
    dest.writeValue(this.name);
    dest.writeValue(this.toGoVat);
    dest.writeValue(this.toGoVatId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Passed to every readValue call so the classes of the values stored in the parcel load through
   * this class's loader.
   */
  private static final ClassLoader CL = AutoParcel_TransactionItemData.class.getClassLoader();

}
