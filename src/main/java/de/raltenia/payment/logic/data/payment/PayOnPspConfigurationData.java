/*
 * Provider entry holding sender, channel, login and password strings, read from JSON by Gson or
 * from a Parcel. The Parcel order is the same in both directions.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayOnPspConfigurationData extends PspConfigurationData implements Parcelable {

  @SerializedName("sender")
  private String mSender;

  @SerializedName("channel")
  private String mChanel;

  @SerializedName("login")
  private String mLogin;

  @SerializedName("pwd")
  private String mPassword;

  public PayOnPspConfigurationData() {
    super();
  }

  /**
   * Reads sender, channel, login and password after the superclass part, and must stay in step
   * with writeToParcel.
   */
  public PayOnPspConfigurationData(Parcel in) {
    super(in);
    mSender = in.readString();
    mChanel = in.readString();
    mLogin = in.readString();
    mPassword = in.readString();
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<PayOnPspConfigurationData> CREATOR = new Creator<PayOnPspConfigurationData>() {
    @Override
    public PayOnPspConfigurationData createFromParcel(Parcel in) {
      return new PayOnPspConfigurationData(in);
    }

    @Override
    public PayOnPspConfigurationData[] newArray(int size) {
      return new PayOnPspConfigurationData[size];
    }
  };

  /**
   * Writes the four strings in the order the Parcel constructor reads them.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(mSender);
    dest.writeString(mChanel);
    dest.writeString(mLogin);
    dest.writeString(mPassword);
  }
}
