/*
 * Provider entry with eight string settings: two keys, merchant and terminal ids, two text fields,
 * a country code and an acquirer id. It is filled from JSON by Gson or from a Parcel. The Parcel
 * order differs from the field declaration order but matches writeToParcel exactly, and the two
 * must keep matching.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ComputopPspConfigurationData extends PspConfigurationData implements Parcelable {

  @SerializedName("hmac")
  private String mHmac;

  @SerializedName("blowfish")
  private String mBlowfishPassword;

  @SerializedName("computopMerchantId")
  private String mMerchantId;

  @SerializedName("computopTerminalId")
  private String mTerminalId;

  @SerializedName("computopTextfeld1")
  private String mTextfield1;

  @SerializedName("computopTextfeld2")
  private String mTextfield2;

  @SerializedName("computopAddrCountryCode")
  private String mCountryCode;

  @SerializedName("acquirerId")
  private String mAquirerId;

  public ComputopPspConfigurationData() {
    super();
  }

  /**
   * After the superclass part, reads in the order blowfish, country code, hmac, merchant id,
   * terminal id, text field 1, text field 2, acquirer id, which is the same order writeToParcel
   * uses.
   */
  public ComputopPspConfigurationData(Parcel in) {
    super(in);
    mBlowfishPassword = in.readString();
    mCountryCode = in.readString();
    mHmac = in.readString();
    mMerchantId = in.readString();
    mTerminalId = in.readString();
    mTextfield1 = in.readString();
    mTextfield2 = in.readString();
    mAquirerId = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getBlowfishPassword() {
    return mBlowfishPassword;
  }

  /**
   * Returns the value read from the "hmac" JSON field.
   */
  public String getMacPassword() {
    return mHmac;
  }

  public String getMerchantId() {
    return mMerchantId;
  }

  public static final Creator<ComputopPspConfigurationData> CREATOR = new Creator<ComputopPspConfigurationData>() {
    @Override
    public ComputopPspConfigurationData createFromParcel(Parcel in) {
      return new ComputopPspConfigurationData(in);
    }

    @Override
    public ComputopPspConfigurationData[] newArray(int size) {
      return new ComputopPspConfigurationData[size];
    }
  };

  /**
   * Adding a field means writing it here and reading it at the same position in the Parcel
   * constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(mBlowfishPassword);
    dest.writeString(mCountryCode);
    dest.writeString(mHmac);
    dest.writeString(mMerchantId);
    dest.writeString(mTerminalId);
    dest.writeString(mTextfield1);
    dest.writeString(mTextfield2);
    dest.writeString(mAquirerId);
  }
}
