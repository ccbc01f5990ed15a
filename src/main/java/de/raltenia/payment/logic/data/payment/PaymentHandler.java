/*
 * Links one card reader type and a priority to a list of provider configurations, read from JSON
 * or from a Parcel. PaymentOptionsProvider picks a handler by its reader and then picks a provider
 * from that handler's list.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentHandler implements Parcelable {

  /**
   * e.g. Adyen, Computop ...
   */
  @SerializedName("psps")
  private List<PspConfigurationData> mPsps;

  @SerializedName("priority")
  private int mPriority;

  @SerializedName("reader")
  private PaymentCardReaderType mReader;

  /**
   * Starts with an empty mutable list, so getPsps returns a non-null list for instances built
   * here.
   */
  public PaymentHandler() {
    mPsps = Lists.newArrayList();
  }

  /**
   * Reads priority, reader and then the typed list, the order writeToParcel writes them. A null
   * reader round-trips as null through writeSerializable.
   */
  public PaymentHandler(Parcel in) {
    mPriority = in.readInt();
    mReader = (PaymentCardReaderType) in.readSerializable();
    mPsps = in.createTypedArrayList(PspConfigurationData.CREATOR);
  }

  @SuppressWarnings("unused")
  public static final Creator<PaymentHandler> CREATOR = new Creator<PaymentHandler>() {
    @Override
    public PaymentHandler createFromParcel(Parcel in) {
      return new PaymentHandler(in);
    }

    @Override
    public PaymentHandler[] newArray(int size) {
      return new PaymentHandler[size];
    }
  };

  public int getPriority() {
    return mPriority;
  }

  public PaymentCardReaderType getReader() {
    return mReader;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this handler.
   */
  public List<PspConfigurationData> getPsps() {
    return mPsps;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mPriority);
    dest.writeSerializable(mReader);
    dest.writeTypedList(mPsps);
  }
}
