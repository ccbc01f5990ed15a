/*
 * Holds the session's VAT table as a list of product VAT entries and a map from each VAT to its
 * label; both are required, and the type is Parcelable. writeToParcel writes the list and then the
 * map. The private Parcel constructor reads them back in that same order through the public
 * constructor, so its null checks also guard parcel input.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.raltenia.payment.logic.shelf.extended.data.ProductVat;

import java.util.List;
import java.util.Map;

final class AutoParcel_SessionData_SessionVatData extends SessionData.SessionVatData {

  /**
   * Kept as passed; equality is order sensitive, because it relies on List.equals.
   */
  private final List<ProductVat> vatsList;
  private final Map<Vat, String> vatLabelsByVatMap;

  AutoParcel_SessionData_SessionVatData(
      List<ProductVat> vatsList,
      Map<Vat, String> vatLabelsByVatMap) {
    if (vatsList == null) {
      throw new NullPointerException("Null vatsList");
    }
    this.vatsList = vatsList;
    if (vatLabelsByVatMap == null) {
      throw new NullPointerException("Null vatLabelsByVatMap");
    }
    this.vatLabelsByVatMap = vatLabelsByVatMap;
  }

  @Override
  List<ProductVat> vatsList() {
    return vatsList;
  }

  @Override
  Map<Vat, String> vatLabelsByVatMap() {
    return vatLabelsByVatMap;
  }

  @Override
  public String toString() {
    return "SessionVatData{"
        + "vatsList=" + vatsList + ", "
        + "vatLabelsByVatMap=" + vatLabelsByVatMap
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SessionData.SessionVatData) {
      SessionData.SessionVatData that = (SessionData.SessionVatData) o;
      return this.vatsList.equals(that.vatsList())
           && this.vatLabelsByVatMap.equals(that.vatLabelsByVatMap());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.vatsList.hashCode();
    h *= 1000003;
    h ^= this.vatLabelsByVatMap.hashCode();
    return h;
  }

  private static final ClassLoader CL = AutoParcel_SessionData_SessionVatData.class.getClassLoader();

  /**
   * readValue rebuilds generic collections, so the casts are raw. The elements come back as
   * whatever types the parcel holds and are not checked against ProductVat or Vat.
   */
  private AutoParcel_SessionData_SessionVatData(Parcel in) {
    this(
        (List) (List) in.readValue(CL),
        (Map) (Map) in.readValue(CL));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcel.writeValue throws if a list element, map key or map value has a type it cannot write,
    // so every ProductVat and Vat stored here must be of a supported type.
    dest.writeValue(vatsList);
    dest.writeValue(vatLabelsByVatMap);
  }

  public static final Parcelable.Creator<SessionData.SessionVatData> CREATOR
      = new Parcelable.Creator<SessionData.SessionVatData>() {
    @Override
    public SessionData.SessionVatData createFromParcel(Parcel in) {
      return new AutoParcel_SessionData_SessionVatData(in);
    }

    @Override
    public SessionData.SessionVatData[] newArray(int size) {
      return new SessionData.SessionVatData[size];
    }
  };

}
