/*
 * Provider entry holding two int identifiers and a password, read from JSON or from a Parcel. The
 * Parcel constructor reads in the order writeToParcel writes, with superclass fields first.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfterpayPspConfigurationData extends PspConfigurationData implements Parcelable {

  @SerializedName("afterpayMerchantId")
  private int mMerchantId;

  @SerializedName("passwd")
  private String mPassword;

  @SerializedName("portfolioId")
  private int mPortfolioId;

  public AfterpayPspConfigurationData() {
    super();
  }

  /**
   * Reads int, string, int. Parcel reads are positional, so any change to the types or order here
   * must be made in writeToParcel too.
   */
  public AfterpayPspConfigurationData(Parcel in) {
    super(in);
    mMerchantId = in.readInt();
    mPassword = in.readString();
    mPortfolioId = in.readInt();
  }

  @SuppressWarnings("unused")
  public static final Creator<AfterpayPspConfigurationData> CREATOR = new Creator<AfterpayPspConfigurationData>() {
    @Override
    public AfterpayPspConfigurationData createFromParcel(Parcel in) {
      return new AfterpayPspConfigurationData(in);
    }

    @Override
    public AfterpayPspConfigurationData[] newArray(int size) {
      return new AfterpayPspConfigurationData[size];
    }
  };

  /**
   * Writes merchant id, password and portfolio id after the superclass data.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(mMerchantId);
    dest.writeString(mPassword);
    dest.writeInt(mPortfolioId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
