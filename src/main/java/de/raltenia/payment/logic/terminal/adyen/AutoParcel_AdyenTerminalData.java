/*
 * Immutable, Parcelable implementation of AdyenTerminalData. Instances come either from the
 * package constructor used by create or from the private Parcel constructor reached through
 * CREATOR, and both paths run the same null checks. writeToParcel writes the five fields in a
 * fixed order that the Parcel constructor reads back in the same order, so the two must change
 * together. equals and hashCode cover all five fields.
 */
package de.raltenia.payment.logic.terminal.adyen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

final class AutoParcel_AdyenTerminalData extends AdyenTerminalData {

  /**
   * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances from a
   * Parcel; newArray only allocates a typed array of the requested size.
   */
  public static final Parcelable.Creator<AdyenTerminalData> CREATOR
      = new Parcelable.Creator<AdyenTerminalData>() {

    @Override
    public AdyenTerminalData createFromParcel(Parcel in) {
      return new AutoParcel_AdyenTerminalData(in);
    }

    @Override
    public AdyenTerminalData[] newArray(int size) {
      return new AdyenTerminalData[size];
    }
  };

  /**
   * Class loader handed to each readValue call when the fields are read back from a Parcel.
   */
  private static final ClassLoader CL
      = AutoParcel_AdyenTerminalData.class.getClassLoader();

  private final AdyenTerminalId terminalId;
  private final String friendlyName;
  private final Optional<String> terminalType;
  private final Optional<String> terminalVersion;
  private final Optional<String> terminalOsVersion;

  AutoParcel_AdyenTerminalData(
      AdyenTerminalId terminalId,
      String friendlyName,
      Optional<String> terminalType,
      Optional<String> terminalVersion,
      Optional<String> terminalOsVersion) {
    // Every field is required; optional data must arrive as Optional.absent() rather than null,
    // which create guarantees through fromNullable.
    if (terminalId == null) {
      throw new NullPointerException("Null terminalId");
    }
    this.terminalId = terminalId;
    if (friendlyName == null) {
      throw new NullPointerException("Null friendlyName");
    }
    this.friendlyName = friendlyName;
    if (terminalType == null) {
      throw new NullPointerException("Null terminalType");
    }
    this.terminalType = terminalType;
    if (terminalVersion == null) {
      throw new NullPointerException("Null terminalVersion");
    }
    this.terminalVersion = terminalVersion;
    if (terminalOsVersion == null) {
      throw new NullPointerException("Null terminalOsVersion");
    }
    this.terminalOsVersion = terminalOsVersion;
  }

  @Override
  public AdyenTerminalId terminalId() {
    return terminalId;
  }

  @Override
  public String friendlyName() {
    return friendlyName;
  }

  @Override
  public Optional<String> terminalType() {
    return terminalType;
  }

  @Override
  public Optional<String> terminalVersion() {
    return terminalVersion;
  }

  @Override
  public Optional<String> terminalOsVersion() {
    return terminalOsVersion;
  }

  @Override
  public String toString() {
    return "AdyenTerminalData{"
        + "terminalId=" + terminalId + ", "
        + "friendlyName=" + friendlyName + ", "
        + "terminalType=" + terminalType + ", "
        + "terminalVersion=" + terminalVersion + ", "
        + "terminalOsVersion=" + terminalOsVersion
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AdyenTerminalData is a candidate and is read through its accessors; Optional equality
    // treats two absent values as equal and two present values as equal only when their strings
    // match.
    if (o instanceof AdyenTerminalData) {
      AdyenTerminalData that = (AdyenTerminalData) o;
      return (this.terminalId.equals(that.terminalId()))
           && (this.friendlyName.equals(that.friendlyName()))
           && (this.terminalType.equals(that.terminalType()))
           && (this.terminalVersion.equals(that.terminalVersion()))
           && (this.terminalOsVersion.equals(that.terminalOsVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme over the five fields in declaration order,
    // which keeps it consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= this.terminalId.hashCode();
    h *= 1000003;
    h ^= this.friendlyName.hashCode();
    h *= 1000003;
    h ^= this.terminalType.hashCode();
    h *= 1000003;
    h ^= this.terminalVersion.hashCode();
    h *= 1000003;
    h ^= this.terminalOsVersion.hashCode();
    return h;
  }

  /**
   * Reads the five values in exactly the order writeToParcel wrote them; the Optional casts are
   * unchecked, and the delegated constructor still throws if any value read back is null.
   */
  private AutoParcel_AdyenTerminalData(Parcel in) {
    this(
        (AdyenTerminalId) in.readValue(CL),
        (String) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL),
        (Optional<String>) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the layout the Parcel constructor expects, so reordering or adding a field
    // here without the same change there misassigns the values.
    dest.writeValue(terminalId);
    dest.writeValue(friendlyName);
    dest.writeValue(terminalType);
    dest.writeValue(terminalVersion);
    dest.writeValue(terminalOsVersion);
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written, so no special content flags are reported.
    return 0;
  }

}
