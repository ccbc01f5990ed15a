/*
 * Holds an account picture as a thumbnail URI, two optional URIs and raw image bytes, and lets it
 * cross Android Parcel boundaries. writeToParcel writes the four fields, and the private Parcel
 * constructor reads them back, in the same fixed order. CREATOR is the entry point Android uses to
 * rebuild an instance. Equality and hashing compare the byte array by content rather than by
 * reference, so two instances holding equal bytes match.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

final class AutoParcel_AccountImage extends AccountImage {

  private final Uri thumbnailUrl;
  private final Uri nullableOriginalUrl;
  private final Uri nullablePreviewUrl;
  /**
   * Kept as the array passed in. Only image() hands out copies, while toString, equals, hashCode
   * and writeToParcel read this field directly.
   */
  private final byte[] image;

  AutoParcel_AccountImage(
      Uri thumbnailUrl,
      Uri nullableOriginalUrl,
      Uri nullablePreviewUrl,
      byte[] image) {
    this.thumbnailUrl = thumbnailUrl;
    this.nullableOriginalUrl = nullableOriginalUrl;
    this.nullablePreviewUrl = nullablePreviewUrl;
    this.image = image;
  }

  @Override
  public Uri thumbnailUrl() {
    return thumbnailUrl;
  }

  @Override
  Uri nullableOriginalUrl() {
    return nullableOriginalUrl;
  }

  @Override
  Uri nullablePreviewUrl() {
    return nullablePreviewUrl;
  }

  @Override
  byte[] image() {
    // Each call returns a fresh clone, so a caller that edits the returned bytes leaves this
    // object unchanged; a null image stays null.
    return image == null ? null : image.clone();
  }

  @Override
  public String toString() {
    return "AccountImage{"
        + "thumbnailUrl=" + thumbnailUrl + ", "
        + "nullableOriginalUrl=" + nullableOriginalUrl + ", "
        + "nullablePreviewUrl=" + nullablePreviewUrl + ", "
        + "image=" + Arrays.toString(image)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AccountImage) {
      AccountImage that = (AccountImage) o;
      return ((this.thumbnailUrl == null) ? (that.thumbnailUrl() == null) : this.thumbnailUrl.equals(that.thumbnailUrl()))
           && ((this.nullableOriginalUrl == null) ? (that.nullableOriginalUrl() == null) : this.nullableOriginalUrl.equals(that.nullableOriginalUrl()))
           && ((this.nullablePreviewUrl == null) ? (that.nullablePreviewUrl() == null) : this.nullablePreviewUrl.equals(that.nullablePreviewUrl()))
           && (Arrays.equals(this.image, (o instanceof AutoParcel_AccountImage) ? ((AutoParcel_AccountImage) o).image : that.image()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (thumbnailUrl == null) ? 0 : this.thumbnailUrl.hashCode();
    h *= 1000003;
    h ^= (nullableOriginalUrl == null) ? 0 : this.nullableOriginalUrl.hashCode();
    h *= 1000003;
    h ^= (nullablePreviewUrl == null) ? 0 : this.nullablePreviewUrl.hashCode();
    h *= 1000003;
    h ^= Arrays.hashCode(this.image);
    return h;
  }

  /**
   * Passed to readValue so that Parcelable or Serializable values inside the parcel are resolved
   * with this class's loader.
   */
  private static final ClassLoader CL = AutoParcel_AccountImage.class.getClassLoader();

  /**
   * Reads the four values in the exact order writeToParcel wrote them. Reordering either side
   * would put a URI into the image slot or make a cast fail.
   */
  private AutoParcel_AccountImage(Parcel in) {
    this(
        (Uri) (Uri) in.readValue(CL),
        (Uri) (Uri) in.readValue(CL),
        (Uri) (Uri) in.readValue(CL),
        (byte[]) (byte[]) in.readValue(CL));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(thumbnailUrl);
    dest.writeValue(nullableOriginalUrl);
    dest.writeValue(nullablePreviewUrl);
    dest.writeValue(image);
  }

  public static final Parcelable.Creator<AccountImage> CREATOR
      = new Parcelable.Creator<AccountImage>() {
    @Override
    public AccountImage createFromParcel(Parcel in) {
      return new AutoParcel_AccountImage(in);
    }

    @Override
    public AccountImage[] newArray(int size) {
      return new AccountImage[size];
    }
  };

}
