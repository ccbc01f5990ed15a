/*
 * Pairs one purchase order with a collection of refund orders as an immutable value that travels
 * through an Android Parcel. The constructor rejects null for both parts. The Parcel constructor
 * reads them back in the order writeToParcel writes them and passes them through the same checks.
 * equals and hashCode combine the two parts in that same order.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

final class AutoParcel_TransactionOrderData extends TransactionOrderData {

  public static final Parcelable.Creator<TransactionOrderData> CREATOR = new Parcelable.Creator<TransactionOrderData>() {
    @Override
    public TransactionOrderData createFromParcel(Parcel in) {
      return new AutoParcel_TransactionOrderData(in);
    }

    @Override
    public TransactionOrderData[] newArray(int size) {
      return new TransactionOrderData[size];
    }
  };

  private final TransactionPurchaseOrderData purchaseOrderData;

  /**
   * Stored as passed in, and reachable only through the package-private accessor. equals delegates
   * to the collection's own equals, so the concrete Collection type passed in decides what counts
   * as equal.
   */
  private final Collection<TransactionRefundOrderData> collectionRefundOrderData;

  AutoParcel_TransactionOrderData(
      TransactionPurchaseOrderData purchaseOrderData,
      Collection<TransactionRefundOrderData> collectionRefundOrderData) {
    if (purchaseOrderData == null) {
      throw new NullPointerException("Null purchaseOrderData");
    }
    this.purchaseOrderData = purchaseOrderData;
    if (collectionRefundOrderData == null) {
      throw new NullPointerException("Null collectionRefundOrderData");
    }
    this.collectionRefundOrderData = collectionRefundOrderData;
  }

  @Override
  public TransactionPurchaseOrderData purchaseOrderData() {
    return purchaseOrderData;
  }

  @Override
  Collection<TransactionRefundOrderData> collectionRefundOrderData() {
    return collectionRefundOrderData;
  }

  @Override
  public String toString() {
    return "TransactionOrderData{"
        + "purchaseOrderData=" + purchaseOrderData + ", "
        + "collectionRefundOrderData=" + collectionRefundOrderData
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransactionOrderData) {
      TransactionOrderData that = (TransactionOrderData) o;
      return (this.purchaseOrderData.equals(that.purchaseOrderData()))
           && (this.collectionRefundOrderData.equals(that.collectionRefundOrderData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from 1 * 1000003 and XORs in the purchase order's hash. It then multiplies by 1000003
    // again and XORs in the collection's hash, with overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= this.purchaseOrderData.hashCode();
    h *= 1000003;
    h ^= this.collectionRefundOrderData.hashCode();
    return h;
  }

  /**
   * Reads the purchase order first and the refund collection second. A null for either one reaches
   * the constructor and throws NullPointerException.
   */
  private AutoParcel_TransactionOrderData(Parcel in) {
    this(
        (TransactionPurchaseOrderData) in.readValue(CL),
        (Collection<TransactionRefundOrderData>) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the reads in the Parcel constructor, purchase order first.
    dest.writeValue(this.purchaseOrderData);
    dest.writeValue(this.collectionRefundOrderData);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private static final ClassLoader CL = AutoParcel_TransactionOrderData.class.getClassLoader();

}
