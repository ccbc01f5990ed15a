/*
 * Account record from the backend in its raw field form, usable with Gson and with Android
 * parcels. Integer flags are exposed as booleans where only 1 counts as true. The language is
 * passed through a localisation helper, and the avatar field holds JSON text that toAccountData
 * parses into an AccountImage. toAccountData assembles all of this into AccountData, deriving the
 * registering state from the confirmed flag.
 */
package de.raltenia.payment.communication.beconnector.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.util.GeneralUtilities;
import de.raltenia.payment.util.L8nUtilities;

import java.net.MalformedURLException;

public class KeyAccountEntity implements Parcelable {

  @SerializedName("id_intpay_account")
  private String mId;
  /**
   * Flags arrive as integers, and the is-getters treat exactly 1 as true, so 0, 2 or a missing key
   * (default 0) all read as false.
   */
  @SerializedName("account_can_refund")
  private int mIsRefundCapable;
  @SerializedName("account_otp_enabled")
  private int mIsAccountOtpEnabled;
  @SerializedName("account_blocked")
  private int mBlocked;
  @SerializedName("account_confirmed")
  private int mConfirmed;
  @SerializedName("account_deleted")
  private int mDeleted;
  @SerializedName("account_firstname")
  private String mFirstName;
  @SerializedName("account_lastname")
  private String mLastName;
  @SerializedName("account_email")
  private String mEmail;
  @SerializedName("account_login")
  private String mLogin;
  @SerializedName("account_external_id")
  private String mExternalId;
  @SerializedName("account_birthday")
  private String mBirthDate;
  @SerializedName("account_password")
  private String mPassword;
  @SerializedName("account_new_password")
  private String mNewPassword;
  @SerializedName("account_has_pincode")
  private int mAccountHasPincode;
  /**
   * JSON text of an AccountImageEntity, not a plain URL; parseAvatarString decodes it.
   */
  @SerializedName("account_avatar")
  private String mAccountAvatar;
  @SerializedName("account_language")
  private String mLanguage;

  public KeyAccountEntity() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. Reordering either side, for
   * example reading the pincode flag before the avatar, shifts every later value.
   */
  private KeyAccountEntity(Parcel in) {
    this();
    mId = in.readString();
    mIsRefundCapable = in.readInt();
    mIsAccountOtpEnabled = in.readInt();
    mBlocked = in.readInt();
    mConfirmed = in.readInt();
    mDeleted = in.readInt();
    mFirstName = in.readString();
    mLastName = in.readString();
    mEmail = in.readString();
    mLogin = in.readString();
    mExternalId = in.readString();
    mBirthDate = in.readString();
    mPassword = in.readString();
    mNewPassword = in.readString();
    mAccountAvatar = in.readString();
    mAccountHasPincode = in.readInt();
    mLanguage = in.readString();
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public String getAvatarString() {
    return mAccountAvatar;
  }

  public String getBirthDate() {
    return mBirthDate;
  }

  /**
   * Returns the stored value after conversion by the localisation helper, not the raw backend
   * string.
   */
  public String getLanguage() {
    return L8nUtilities.getLanguageFromLocaleLanguage(mLanguage);
  }

  public String getEmail() {
    return mEmail;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public String getLogin() {
    return mLogin;
  }

  public String getId() {
    return mId;
  }

  public String getLastName() {
    return mLastName;
  }

  public boolean isBlocked() {
    return mBlocked == 1;
  }

  public boolean isConfirmed() {
    return mConfirmed == 1;
  }

  public boolean isPincodeEnabled() {
    return mAccountHasPincode == 1;
  }

  public boolean isRefundEnabled() {
    return mIsRefundCapable == 1;
  }

  public boolean isAccountOtpEnabled() {
    return mIsAccountOtpEnabled == 1;
  }

  public String getExternalId() {
    return mExternalId;
  }

  /**
   * A MalformedURLException from the avatar URLs propagates to the caller, and a null or empty
   * avatar gives a null image.
   */
  public AccountData toAccountData() throws MalformedURLException {
    return AccountData.create(
        false,
        getId(),
        registeringState(),
        getLogin(),
        getEmail(),
        getFirstName(),
        getLastName(),
        getBirthDate(),
        parseAvatarString(getAvatarString()),
        getLanguage(),
        isPincodeEnabled(),
        isRefundEnabled(),
        isBlocked(),
        isAccountOtpEnabled(),
        getExternalId(),
        false
    );
  }

  /**
   * This order is the parcel format and must match the Parcel constructor field for field.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(mId);
    out.writeInt(mIsRefundCapable);
    out.writeInt(mIsAccountOtpEnabled);
    out.writeInt(mBlocked);
    out.writeInt(mConfirmed);
    out.writeInt(mDeleted);
    out.writeString(mFirstName);
    out.writeString(mLastName);
    out.writeString(mEmail);
    out.writeString(mLogin);
    out.writeString(mExternalId);
    out.writeString(mBirthDate);
    out.writeString(mPassword);
    out.writeString(mNewPassword);
    out.writeString(mAccountAvatar);
    out.writeInt(mAccountHasPincode);
    out.writeString(mLanguage);
  }

  /**
   * Required by Parcelable; rebuilds entities through the private Parcel constructor.
   */
  public static final Parcelable.Creator<KeyAccountEntity> CREATOR = new Parcelable
      .Creator<KeyAccountEntity>() {

    @Override
    public KeyAccountEntity createFromParcel(Parcel in) {
      return new KeyAccountEntity(in);
    }

    @Override
    public KeyAccountEntity[] newArray(int size) {
      return new KeyAccountEntity[size];
    }
  };

  /**
   * Confirmed accounts are SUCCESSFUL; any other flag value, including 0, gives PENDING.
   */
  private AccountData.RegisteringState registeringState() {
    return isConfirmed() ? 
        AccountData.RegisteringState.SUCCESSFUL : 
        AccountData.RegisteringState.PENDING;
  }

  /**
   * Null or empty text returns null before Gson is created. Otherwise the text is deserialized as
   * an AccountImageEntity and converted, and malformed JSON throws JsonSyntaxException.
   */
  private AccountImage parseAvatarString(String avatarValueFromBe)
      throws JsonSyntaxException, MalformedURLException {
    if (Strings.isNullOrEmpty(avatarValueFromBe)) {
      return null;
    }
    Gson gson = GeneralUtilities.createGSON();
    AccountImageEntity accountImageEntity = gson
        .fromJson(avatarValueFromBe, AccountImageEntity.class);

    return accountImageEntity.toAccountImage();
  }

}
