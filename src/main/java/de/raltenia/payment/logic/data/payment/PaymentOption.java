/*
 * One payment type with a priority and its ordered handlers, read from JSON by Gson or from a
 * Parcel. The Parcel order is type, priority, handlers in both directions.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentOption implements Parcelable {

  @SerializedName("type")
  protected PaymentType mPaymentType;

  @SerializedName("priority")
  private int mPriority;

  @SerializedName("handlers")
  protected List<PaymentHandler> mHandlers;

  /**
   * Starts with an empty handler list, so hasValidProvider and the lookups can iterate it.
   */
  public PaymentOption() {
    mHandlers = Lists.newArrayList();
  }

  public PaymentOption(Parcel in) {
    mPaymentType = (PaymentType) in.readSerializable();
    mPriority = in.readInt();
    mHandlers = in.createTypedArrayList(PaymentHandler.CREATOR);
  }

  @SuppressWarnings("unused")
  public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
    @Override
    public PaymentOption createFromParcel(Parcel in) {
      return new PaymentOption(in);
    }

    @Override
    public PaymentOption[] newArray(int size) {
      return new PaymentOption[size];
    }
  };

  public PaymentType getPaymentType() {
    return mPaymentType;
  }

  public int getPriority() {
    return mPriority;
  }

  /**
   * Returns the stored list itself. PaymentOptionsProvider walks it in order and takes the first
   * handler with the chosen reader.
   */
  public List<PaymentHandler> getHandlers() {
    return mHandlers;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(mPaymentType);
    dest.writeInt(mPriority);
    dest.writeTypedList(mHandlers);
  }
}
