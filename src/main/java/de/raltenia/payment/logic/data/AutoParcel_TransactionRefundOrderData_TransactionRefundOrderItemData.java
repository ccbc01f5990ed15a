/*
 * Immutable value for one refunded line of an order: the refunded item, its reference string and
 * the refunded quantity, with value-based equality and Android Parcel support. The package-private
 * constructor rejects a null item or reference. The private Parcel constructor reads the three
 * values in the order writeToParcel writes them and then delegates to that constructor, so the
 * same null checks apply to unparceled data. Android rebuilds instances and arrays through
 * CREATOR.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData extends TransactionRefundOrderData.TransactionRefundOrderItemData {

  private final TransactionItemData item;

  private final String itemReference;

  private final int refundedQuantity;

  AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData(
      TransactionItemData item,
      String itemReference,
      int refundedQuantity) {
    if (item == null) {
      throw new NullPointerException("Null item");
    }
    this.item = item;
    if (itemReference == null) {
      throw new NullPointerException("Null itemReference");
    }
    this.itemReference = itemReference;
    this.refundedQuantity = refundedQuantity;
  }

  @Override
  public TransactionItemData item() {
    return item;
  }

  @Override
  public String itemReference() {
    return itemReference;
  }

  @Override
  public int refundedQuantity() {
    return refundedQuantity;
  }

  @Override
  public String toString() {
    return "TransactionRefundOrderItemData{"
        + "item=" + item + ", "
        + "itemReference=" + itemReference + ", "
        + "refundedQuantity=" + refundedQuantity
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of the abstract type, so an instance can equal any other
    // implementation of TransactionRefundOrderItemData that holds the same three values.
    if (o instanceof TransactionRefundOrderData.TransactionRefundOrderItemData) {
      TransactionRefundOrderData.TransactionRefundOrderItemData that = (TransactionRefundOrderData.TransactionRefundOrderItemData) o;
      return (this.item.equals(that.item()))
           && (this.itemReference.equals(that.itemReference()))
           && (this.refundedQuantity == that.refundedQuantity());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing the field's hash, in the
    // same order equals compares them, so equal values give equal hashes; the quantity is XOR-ed
    // in directly, e.g. a quantity of 2 flips bit 1 of the mixed value.
    int h = 1;
    h *= 1000003;
    h ^= item.hashCode();
    h *= 1000003;
    h ^= itemReference.hashCode();
    h *= 1000003;
    h ^= refundedQuantity;
    return h;
  }

  public static final Parcelable.Creator<TransactionRefundOrderData.TransactionRefundOrderItemData> CREATOR

      = new Parcelable.Creator<TransactionRefundOrderData.TransactionRefundOrderItemData>() {
    @Override
    public TransactionRefundOrderData.TransactionRefundOrderItemData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData(in);
    }

    @Override
    public TransactionRefundOrderData.TransactionRefundOrderItemData[] newArray(int size) {
      return new TransactionRefundOrderData.TransactionRefundOrderItemData[size];
    }
  };

  /**
   * Passed to readValue so the classes of parcelable values, such as the item, can be found when
   * they are read back.
   */
  private static final ClassLoader CL = AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData.class.getClassLoader();

  /**
   * Must read item, reference and quantity in exactly the order writeToParcel writes them; the
   * quantity comes back boxed, so unboxing throws a NullPointerException if that slot holds null.
   */
  private AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData(Parcel in) {
    this(
        (TransactionItemData) in.readValue(CL),
        (String) in.readValue(CL),
        ((Integer) in.readValue(CL)).intValue());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue stores a type tag with each value, which lets readValue in the Parcel constructor
    // restore it without knowing the type in advance.
    dest.writeValue(item);
    dest.writeValue(itemReference);
    dest.writeValue(refundedQuantity);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
