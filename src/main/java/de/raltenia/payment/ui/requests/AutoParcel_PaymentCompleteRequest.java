/*
 * Concrete PaymentCompleteRequest that holds transaction data and a payment result and can pass
 * through an Android Parcel. writeToParcel writes both fields with writeValue in a fixed order.
 * The private Parcel constructor reads them back in that order and then delegates to the main
 * constructor, so the null check on the result runs on both paths. equals and hashCode use both
 * fields, and a null transaction data counts as equal only to another null.
 */
package de.raltenia.payment.ui.requests;

import android.os.Parcel;
import android.os.Parcelable;

import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.TransactionData;

final class AutoParcel_PaymentCompleteRequest extends PaymentCompleteRequest {
  public static final Parcelable.Creator<PaymentCompleteRequest> CREATOR =
      new Parcelable.Creator<PaymentCompleteRequest>() {
    @Override
    public PaymentCompleteRequest createFromParcel(Parcel in) {
      return new AutoParcel_PaymentCompleteRequest(in);
    }

    @Override
    public PaymentCompleteRequest[] newArray(int size) {
      return new PaymentCompleteRequest[size];
    }
  };

  /**
   * Class loader passed to readValue so that Parcel can resolve the classes of the stored values
   * when unparcelling.
   */
  private static final ClassLoader CL = AutoParcel_PaymentCompleteRequest.class.getClassLoader();

  private final TransactionData nullableTransactionData;
  private final PaymentResult paymentResult;

  AutoParcel_PaymentCompleteRequest(
      TransactionData nullableTransactionData,
      PaymentResult paymentResult) {
    this.nullableTransactionData = nullableTransactionData;
    // Only the transaction data may be null. A null result fails here, even when it comes from a
    // parcel.
    if (paymentResult == null) {
      throw new NullPointerException("Null paymentResult");
    }
    this.paymentResult = paymentResult;
  }

  @Override
  TransactionData nullableTransactionData() {
    return nullableTransactionData;
  }

  @Override
  public PaymentResult paymentResult() {
    return paymentResult;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PaymentCompleteRequest) {
      PaymentCompleteRequest that = (PaymentCompleteRequest) o;
      // Compares through the accessors of that, so an equal instance of any PaymentCompleteRequest
      // implementation matches, not only this class.
      return ((this.nullableTransactionData == null) ? (that.nullableTransactionData() == null) : this.nullableTransactionData.equals(that.nullableTransactionData()))
           && (this.paymentResult.equals(that.paymentResult()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (nullableTransactionData == null) ? 0 : this.nullableTransactionData.hashCode();
    h *= 1000003;
    h ^= this.paymentResult.hashCode();
    return h;
  }

  /**
   * Reads in the order writeToParcel wrote. Swapping the order on either side would cast a value
   * to the wrong type and throw ClassCastException.
   */
  private AutoParcel_PaymentCompleteRequest(Parcel in) {
    this(
        (TransactionData) in.readValue(CL),
        (PaymentResult) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeValue(nullableTransactionData);
    dest.writeValue(paymentResult);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
