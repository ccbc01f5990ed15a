/*
 * Concrete, parcelable value class behind AccountData holding its sixteen fields. The constructor
 * requires id, registering state, email and both names, and accepts null for login name, birthday,
 * image, language and external id; equals and hashCode handle those nullable fields null-safely so
 * the two stay consistent. Instances travel through a Parcel field by field via writeToParcel and
 * return through CREATOR and the private Parcel constructor, which calls this class's constructor
 * directly rather than AccountData.create, so the master/refund check does not run on that path.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_AccountData extends AccountData {
  /**
   * Static creator Android uses to unparcel; it hands back instances typed as the abstract
   * AccountData.
   */
  public static final Parcelable.Creator<AccountData> CREATOR = new Parcelable.Creator<AccountData>() {
    @Override
    public AccountData createFromParcel(Parcel in) {
      return new AutoParcel_AccountData(in);
    }

    @Override
    public AccountData[] newArray(int size) {
      return new AccountData[size];
    }
  };

  /**
   * Loader that readValue uses to resolve RegisteringState and AccountImage when reading.
   */
  private static final ClassLoader CL = AutoParcel_AccountData.class.getClassLoader();

  private final boolean isMasterAccount;
  private final String id;
  private final RegisteringState registeringState;
  private final String nullableLoginName;
  private final String email;
  private final String firstName;
  private final String lastName;
  private final String nullableBirthDay;
  private final AccountImage nullableAccountImage;
  private final String nullableLanguage;
  private final boolean hasPinCode;
  private final boolean canRefund;
  private final boolean isBlockedByMaster;
  private final boolean isAccountOtpEnabled;
  private final String externalId;
  private final boolean isTcAccepted;

  /**
   * Checks id, registeringState, email, firstName and lastName for null in that order and throws
   * NullPointerException naming the first null one; every other reference field is stored even
   * when null.
   */
  AutoParcel_AccountData(
      boolean isMasterAccount,
      String id,
      RegisteringState registeringState,
      String nullableLoginName,
      String email,
      String firstName,
      String lastName,
      String nullableBirthDay,
      AccountImage nullableAccountImage,
      String nullableLanguage,
      boolean hasPinCode,
      boolean canRefund,
      boolean isBlockedByMaster,
      boolean isAccountOtpEnabled,
      String externalId,
      boolean isTcAccepted) {
    this.isMasterAccount = isMasterAccount;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (registeringState == null) {
      throw new NullPointerException("Null registeringState");
    }
    this.registeringState = registeringState;
    // Login name, birthday, image and language are stored unchecked; null marks absence, and the
    // Optional accessors in AccountData wrap it.
    this.nullableLoginName = nullableLoginName;
    if (email == null) {
      throw new NullPointerException("Null email");
    }
    this.email = email;
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    if (lastName == null) {
      throw new NullPointerException("Null lastName");
    }
    this.lastName = lastName;
    this.nullableBirthDay = nullableBirthDay;
    this.nullableAccountImage = nullableAccountImage;
    this.nullableLanguage = nullableLanguage;
    this.hasPinCode = hasPinCode;
    this.canRefund = canRefund;
    this.isBlockedByMaster = isBlockedByMaster;
    this.isAccountOtpEnabled = isAccountOtpEnabled;
    // externalId has no null check although its name lacks the nullable prefix; equals and
    // hashCode treat it as nullable.
    this.externalId = externalId;
    this.isTcAccepted = isTcAccepted;
  }

  @Override
  public boolean isMasterAccount() {
    return isMasterAccount;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public RegisteringState registeringState() {
    return registeringState;
  }

  @Override
  String nullableLoginName() {
    return nullableLoginName;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public String firstName() {
    return firstName;
  }

  @Override
  public String lastName() {
    return lastName;
  }

  @Override
  String nullableBirthDay() {
    return nullableBirthDay;
  }

  @Override
  AccountImage nullableAccountImage() {
    return nullableAccountImage;
  }

  @Override
  String nullableLanguage() {
    return nullableLanguage;
  }

  @Override
  public boolean hasPinCode() {
    return hasPinCode;
  }

  @Override
  public boolean canRefund() {
    return canRefund;
  }

  @Override
  public boolean isBlockedByMaster() {
    return isBlockedByMaster;
  }

  @Override
  public boolean isAccountOtpEnabled() {
    return isAccountOtpEnabled;
  }

  @Override
  public String externalId() {
    return externalId;
  }

  @Override
  public boolean isTcAccepted() {
    return isTcAccepted;
  }

  @Override
  public String toString() {
    return "AccountData{"
        + "isMasterAccount=" + isMasterAccount
        + ", id=" + id
        + ", registeringState=" + registeringState
        + ", nullableLoginName=" + nullableLoginName
        + ", email=" + email
        + ", firstName=" + firstName
        + ", lastName=" + lastName
        + ", nullableBirthDay=" + nullableBirthDay
        + ", nullableAccountImage=" + nullableAccountImage
        + ", nullableLanguage=" + nullableLanguage
        + ", hasPinCode=" + hasPinCode
        + ", canRefund=" + canRefund
        + ", isBlockedByMaster=" + isBlockedByMaster
        + ", isAccountOtpEnabled=" + isAccountOtpEnabled
        + ", externalId=" + externalId
        + ", isTcAccepted=" + isTcAccepted
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AccountData and compares through its accessors; nullable fields match when both
    // are null or both are equal, and primitives compare with ==.
    if (o instanceof AccountData) {
      AccountData that = (AccountData) o;
      return isMasterAccount == that.isMasterAccount()
          && id.equals(that.id())
          && registeringState.equals(that.registeringState())
          && (nullableLoginName == null
              ? that.nullableLoginName() == null
              : nullableLoginName.equals(that.nullableLoginName()))
          && email.equals(that.email())
          && firstName.equals(that.firstName())
          && lastName.equals(that.lastName())
          && (nullableBirthDay == null
              ? that.nullableBirthDay() == null
              : nullableBirthDay.equals(that.nullableBirthDay()))
          && (nullableAccountImage == null
              ? that.nullableAccountImage() == null
              : nullableAccountImage.equals(that.nullableAccountImage()))
          && (nullableLanguage == null
              ? that.nullableLanguage() == null
              : nullableLanguage.equals(that.nullableLanguage()))
          && hasPinCode == that.hasPinCode()
          && canRefund == that.canRefund()
          && isBlockedByMaster == that.isBlockedByMaster()
          && isAccountOtpEnabled == that.isAccountOtpEnabled()
          && (externalId == null ? that.externalId() == null : externalId.equals(that.externalId()))
          && isTcAccepted == that.isTcAccepted();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in each field by multiplying by 1000003 and XORing its hash; booleans give 1231 for
    // true and 1237 for false, as Boolean.hashCode does, and null fields give 0. With
    // isMasterAccount true the first step yields 1000003 ^ 1231. Every field compared in equals is
    // mixed in here, so equal objects hash equally.
    int h = 1;
    h *= 1000003;
    h ^= isMasterAccount ? 1231 : 1237;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= registeringState.hashCode();
    h *= 1000003;
    h ^= (nullableLoginName == null) ? 0 : nullableLoginName.hashCode();
    h *= 1000003;
    h ^= email.hashCode();
    h *= 1000003;
    h ^= firstName.hashCode();
    h *= 1000003;
    h ^= lastName.hashCode();
    h *= 1000003;
    h ^= (nullableBirthDay == null) ? 0 : nullableBirthDay.hashCode();
    h *= 1000003;
    h ^= (nullableAccountImage == null) ? 0 : nullableAccountImage.hashCode();
    h *= 1000003;
    h ^= (nullableLanguage == null) ? 0 : nullableLanguage.hashCode();
    h *= 1000003;
    h ^= hasPinCode ? 1231 : 1237;
    h *= 1000003;
    h ^= canRefund ? 1231 : 1237;
    h *= 1000003;
    h ^= isBlockedByMaster ? 1231 : 1237;
    h *= 1000003;
    h ^= isAccountOtpEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= (externalId == null) ? 0 : externalId.hashCode();
    h *= 1000003;
    h ^= isTcAccepted ? 1231 : 1237;
    return h;
  }

  /**
   * Reads the sixteen values in writeToParcel's order; the Boolean values unbox into the primitive
   * parameters, which works because writeToParcel boxed primitives that cannot be null.
   */
  private AutoParcel_AccountData(Parcel in) {
    this(
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (RegisteringState) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (AccountImage) in.readValue(CL),
        (String) in.readValue(CL),
        (Boolean) in.readValue(CL),
        (Boolean) in.readValue(CL),
        (Boolean) in.readValue(CL),
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (Boolean) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so readValue can return it without a reader per
    // field; the order of writes here is the layout the Parcel constructor depends on.
    dest.writeValue(isMasterAccount);
    dest.writeValue(id);
    dest.writeValue(registeringState);
    dest.writeValue(nullableLoginName);
    dest.writeValue(email);
    dest.writeValue(firstName);
    dest.writeValue(lastName);
    dest.writeValue(nullableBirthDay);
    dest.writeValue(nullableAccountImage);
    dest.writeValue(nullableLanguage);
    dest.writeValue(hasPinCode);
    dest.writeValue(canRefund);
    dest.writeValue(isBlockedByMaster);
    dest.writeValue(isAccountOtpEnabled);
    dest.writeValue(externalId);
    dest.writeValue(isTcAccepted);
  }

  @Override
  public int describeContents() {
    // Zero, since no file descriptors are parceled.
    return 0;
  }
}
