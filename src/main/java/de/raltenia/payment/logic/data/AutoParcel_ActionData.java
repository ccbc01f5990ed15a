/*
 * Immutable pair of a timestamp string and an integer quantity, with value equality and Parcel
 * support; writeToParcel and the Parcel constructor must agree on the order timestamp, then
 * quantity.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_ActionData extends ActionData {

  private final String timestamp;
  private final int quantity;

  AutoParcel_ActionData(
      String timestamp,
      int quantity) {
    this.timestamp = timestamp;
    this.quantity = quantity;
  }

  @Override
  public String timestamp() {
    return timestamp;
  }

  @Override
  public int quantity() {
    return quantity;
  }

  @Override
  public String toString() {
    return "ActionData{"
        + "timestamp=" + timestamp + ", "
        + "quantity=" + quantity
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ActionData) {
      ActionData that = (ActionData) o;
      return ((this.timestamp == null) ? (that.timestamp() == null) : this.timestamp.equals(that.timestamp()))
           && (this.quantity == that.quantity());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash. For a null
    // timestamp and quantity 5: 1 becomes 1000003, XOR 0 keeps it, multiplying by 1000003 wraps to
    // -721379959, and XOR 5 gives -721379956.
    int h = 1;
    h *= 1000003;
    h ^= (timestamp == null) ? 0 : this.timestamp.hashCode();
    h *= 1000003;
    h ^= this.quantity;
    return h;
  }

  private static final ClassLoader CL = AutoParcel_ActionData.class.getClassLoader();

  private AutoParcel_ActionData(Parcel in) {
    this(
        (String) (String) in.readValue(CL),
        ((Integer) in.readValue(CL)).intValue());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(timestamp);
    dest.writeValue(quantity);
  }

  public static final Parcelable.Creator<ActionData> CREATOR
      = new Parcelable.Creator<ActionData>() {
    @Override
    public ActionData createFromParcel(Parcel in) {
      return new AutoParcel_ActionData(in);
    }

    @Override
    public ActionData[] newArray(int size) {
      return new ActionData[size];
    }
  };

}
