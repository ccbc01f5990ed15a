/*
 * The concrete value class behind ApiSalesHistoryDetailInfo. It stores the three fields, compares
 * and hashes them by value, and writes them to a Parcel and reads them back in a fixed order.
 */
package de.raltenia.payment.ui.history;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_ApiSalesHistoryDetailInfo extends ApiSalesHistoryDetailInfo {

/**
 * Class loader passed to Parcel.readValue when the fields are restored.
 */
private static final ClassLoader CL = AutoParcel_ApiSalesHistoryDetailInfo.class.getClassLoader();

/**
 * Android uses this CREATOR to rebuild instances from a Parcel, for example when the value is
 * passed in an Intent extra.
 */
public static final Parcelable.Creator<ApiSalesHistoryDetailInfo> CREATOR
= new Parcelable.Creator<ApiSalesHistoryDetailInfo>() {
  public ApiSalesHistoryDetailInfo createFromParcel(Parcel in) {
    return new AutoParcel_ApiSalesHistoryDetailInfo(in);
  }

  public ApiSalesHistoryDetailInfo[] newArray(int size) {
    return new ApiSalesHistoryDetailInfo[size];
  }
};
  
private final String externalId;
private final boolean isRefundOnly;
private final String nullableEmail;

AutoParcel_ApiSalesHistoryDetailInfo(
      String externalId,
      boolean isRefundOnly,
      String nullableEmail) {
    // Only externalId is required. isRefundOnly is a primitive, and nullableEmail may be null.
    if (externalId == null) {
      throw new NullPointerException("Null externalId");
    }
    this.externalId = externalId;
    this.isRefundOnly = isRefundOnly;
    this.nullableEmail = nullableEmail;
  }

  @Override
  public String externalId() {
    return externalId;
  }

  @Override
  public boolean isRefundOnly() {
    return isRefundOnly;
  }

  @Override
  String nullableEmail() {
    return nullableEmail;
  }

  @Override
  public String toString() {
    return "ApiSalesHistoryDetailInfo{"
         + "externalId=" + externalId + ", "
         + "isRefundOnly=" + isRefundOnly + ", "
         + "nullableEmail=" + nullableEmail
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ApiSalesHistoryDetailInfo) {
      ApiSalesHistoryDetailInfo that = (ApiSalesHistoryDetailInfo) o;
      // Compares against any ApiSalesHistoryDetailInfo through its accessors. Two null emails
      // count as equal, and a null email never equals a non-null one.
      return (this.externalId.equals(that.externalId()))
           && (this.isRefundOnly == that.isRefundOnly())
           && ((this.nullableEmail == null) ? (that.nullableEmail() == null) : this.nullableEmail.equals(that.nullableEmail()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields by multiplying by 1000003 and XOR-ing in each field's hash. A boolean
    // contributes 1231 or 1237, as Boolean.hashCode does, and a null email contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= externalId.hashCode();
    h *= 1000003;
    h ^= isRefundOnly ? 1231 : 1237;
    h *= 1000003;
    h ^= (nullableEmail == null) ? 0 : this.nullableEmail.hashCode();
    return h;
  }

private AutoParcel_ApiSalesHistoryDetailInfo(Parcel in) {
  // The read order must match writeToParcel's order. A null externalId in the parcel makes the
  // delegated constructor throw.
  this(
    (String) in.readValue(CL),
    (Boolean) in.readValue(CL),
    (String) in.readValue(CL)
  );
}

public int describeContents() {
  // Returns 0 because the parcel holds no file descriptors.
  return 0;
}

public void writeToParcel(Parcel dest, int flags) {
  // writeValue boxes the boolean, which is why the parcel constructor casts it back to Boolean.
  dest.writeValue(this.externalId);
  dest.writeValue(this.isRefundOnly);
  dest.writeValue(this.nullableEmail);
}
  
}
