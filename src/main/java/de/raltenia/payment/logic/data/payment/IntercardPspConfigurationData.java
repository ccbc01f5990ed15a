/*
 * Provider entry holding a merchant id and a terminal id as strings, read from JSON or from a
 * Parcel.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IntercardPspConfigurationData extends PspConfigurationData implements Parcelable {

  @SerializedName("intercardMerchantId")
  private String mIntercardMerchantId;

  @SerializedName("intercardTerminalId")
  private String mIntercardTerminalId;

  public IntercardPspConfigurationData() {
    super();
  }

  /**
   * Reads the merchant id and then the terminal id after the superclass part, the order in which
   * writeToParcel writes them.
   */
  public IntercardPspConfigurationData(Parcel in) {
    super(in);

    mIntercardMerchantId = in.readString();
    mIntercardTerminalId = in.readString();
  }

  /**
   * Rebuilds instances through the Parcel constructor; describeContents is inherited from the
   * superclass.
   */
  @SuppressWarnings("unused")
  public static final Creator<IntercardPspConfigurationData> CREATOR = new Creator<IntercardPspConfigurationData>() {
    @Override
    public IntercardPspConfigurationData createFromParcel(Parcel source) {
      return new IntercardPspConfigurationData(source);
    }

    @Override
    public IntercardPspConfigurationData[] newArray(int size) {
      return new IntercardPspConfigurationData[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(mIntercardMerchantId);
    dest.writeString(mIntercardTerminalId);
  }
}
