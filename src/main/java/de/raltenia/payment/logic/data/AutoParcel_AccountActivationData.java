/*
 * Concrete, parcelable value class behind AccountActivationData: it stores the eight fields,
 * rejects null for each, and supplies value-based equals, hashCode and toString. writeToParcel
 * sends an instance through a Parcel, and CREATOR rebuilds it through the private Parcel
 * constructor, which reads the fields back in the same order and passes them to the checking
 * constructor.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.TypedNamedByteArray;

final class AutoParcel_AccountActivationData extends AccountActivationData {
  /**
   * Android looks up this static field by name to rebuild instances from a Parcel; it delegates to
   * the private Parcel constructor.
   */
  public static final Parcelable.Creator<AccountActivationData> CREATOR = new Parcelable.Creator<AccountActivationData>() {
    @Override
    public AccountActivationData createFromParcel(Parcel in) {
      return new AutoParcel_AccountActivationData(in);
    }

    @Override
    public AccountActivationData[] newArray(int size) {
      return new AccountActivationData[size];
    }
  };

  /**
   * Class loader given to every readValue call, so classes of the stored values load from this
   * class's loader.
   */
  private static final ClassLoader CL = AutoParcel_AccountActivationData.class.getClassLoader();

  private final String backendApiToken;
  private final String email;
  private final Optional<String> firstName;
  private final Optional<String> lastName;
  private final String birthday;
  private final String newPassword;
  private final String oldPassword;
  private final Optional<TypedNamedByteArray> image;

  /**
   * Every argument is required: absent names or image must come as Optional.absent(), not null, or
   * a NullPointerException naming the field is thrown. Checks run in parameter order, so the
   * earliest null field is the one reported.
   */
  AutoParcel_AccountActivationData(
      String backendApiToken,
      String email,
      Optional<String> firstName,
      Optional<String> lastName,
      String birthday,
      String newPassword,
      String oldPassword,
      Optional<TypedNamedByteArray> image) {
    if (backendApiToken == null) {
      throw new NullPointerException("Null backendApiToken");
    }
    this.backendApiToken = backendApiToken;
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
    if (birthday == null) {
      throw new NullPointerException("Null birthday");
    }
    this.birthday = birthday;
    if (newPassword == null) {
      throw new NullPointerException("Null newPassword");
    }
    this.newPassword = newPassword;
    if (oldPassword == null) {
      throw new NullPointerException("Null oldPassword");
    }
    this.oldPassword = oldPassword;
    if (image == null) {
      throw new NullPointerException("Null image");
    }
    this.image = image;
  }

  @Override
  public String backendApiToken() {
    return backendApiToken;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public Optional<String> firstName() {
    return firstName;
  }

  @Override
  public Optional<String> lastName() {
    return lastName;
  }

  @Override
  public String birthday() {
    return birthday;
  }

  @Override
  public String newPassword() {
    return newPassword;
  }

  @Override
  public String oldPassword() {
    return oldPassword;
  }

  @Override
  public Optional<TypedNamedByteArray> image() {
    return image;
  }

  @Override
  public String toString() {
    return "AccountActivationData{"
        + "backendApiToken=" + backendApiToken
        + ", email=" + email
        + ", firstName=" + firstName
        + ", lastName=" + lastName
        + ", birthday=" + birthday
        + ", newPassword=" + newPassword
        + ", oldPassword=" + oldPassword
        + ", image=" + image
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any AccountActivationData, not only this class; Optional
    // fields match when both are absent or both hold equal values.
    if (o instanceof AccountActivationData) {
      AccountActivationData that = (AccountActivationData) o;
      return backendApiToken.equals(that.backendApiToken())
          && email.equals(that.email())
          && firstName.equals(that.firstName())
          && lastName.equals(that.lastName())
          && birthday.equals(that.birthday())
          && newPassword.equals(that.newPassword())
          && oldPassword.equals(that.oldPassword())
          && image.equals(that.image());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs the field's hash; after
    // the first field h is 1000003 ^ backendApiToken.hashCode(). Int overflow wraps, and every
    // field used in equals is mixed in, so equal objects hash equally.
    int h = 1;
    h *= 1000003;
    h ^= backendApiToken.hashCode();
    h *= 1000003;
    h ^= email.hashCode();
    h *= 1000003;
    h ^= firstName.hashCode();
    h *= 1000003;
    h ^= lastName.hashCode();
    h *= 1000003;
    h ^= birthday.hashCode();
    h *= 1000003;
    h ^= newPassword.hashCode();
    h *= 1000003;
    h ^= oldPassword.hashCode();
    h *= 1000003;
    h ^= image.hashCode();
    return h;
  }

  /**
   * Reads the eight values in exactly the order writeToParcel writes them; changing one order
   * without the other assigns values to the wrong fields or fails the casts.
   */
  private AutoParcel_AccountActivationData(Parcel in) {
    this(
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (Optional<TypedNamedByteArray>) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(backendApiToken);
    dest.writeValue(email);
    dest.writeValue(firstName);
    dest.writeValue(lastName);
    dest.writeValue(birthday);
    dest.writeValue(newPassword);
    dest.writeValue(oldPassword);
    dest.writeValue(image);
  }

  @Override
  public int describeContents() {
    // Zero, since no file descriptors are written into the Parcel.
    return 0;
  }
}
