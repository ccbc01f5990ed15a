/*
 * Configuration for one provider entry, filled from JSON by Gson or rebuilt from a Parcel. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, after the
 * superclass part, or values land in the wrong fields.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdyenPspConfigurationData extends PspConfigurationData implements Parcelable {

  @SerializedName("company")
  private String mCompany;

  @SerializedName("merchantCode")
  private String mMerchantCode;

  @SerializedName("username")
  private String mUsername;

  @SerializedName("password")
  private String mPassword;

  public AdyenPspConfigurationData() {
    super();
  }

  /**
   * Lets the superclass read its part first, then reads company, merchant code, username and
   * password in the order writeToParcel wrote them.
   */
  public AdyenPspConfigurationData(Parcel in) {
    super(in);
    mCompany = in.readString();
    mMerchantCode = in.readString();
    mUsername = in.readString();
    mPassword = in.readString();
  }

  public String getMerchantCode() {
    return mMerchantCode;
  }

  public String getUsername() {
    return mUsername;
  }

  public String getPassword() {
    return mPassword;
  }

  /**
   * Android uses this to rebuild instances from a Parcel, and it delegates to the Parcel
   * constructor.
   */
  public static final Creator<AdyenPspConfigurationData> CREATOR = new Creator<AdyenPspConfigurationData>() {
    @Override
    public AdyenPspConfigurationData createFromParcel(Parcel in) {
      return new AdyenPspConfigurationData(in);
    }

    @Override
    public AdyenPspConfigurationData[] newArray(int size) {
      return new AdyenPspConfigurationData[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(mCompany);
    dest.writeString(mMerchantCode);
    dest.writeString(mUsername);
    dest.writeString(mPassword);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
