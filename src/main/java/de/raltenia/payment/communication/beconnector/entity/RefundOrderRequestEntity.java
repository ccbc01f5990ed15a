/*
 * Request body for refunding specific items: the device id plus the reference and quantity of each
 * item to refund.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.util.GsonSerializable;

import java.util.List;

@GsonSerializable
public class RefundOrderRequestEntity {

  @SerializedName("deviceId")
  private String mDeviceId;

  @SerializedName("items")
  private List<Item> mItems; // Not validated at all

  /**
   * deviceId must not be null, since its value is read at once. The caller's list is kept as
   * given, not copied.
   */
  public RefundOrderRequestEntity(RegisterDeviceId deviceId, List<Item> items) {
    this.mDeviceId = deviceId.value();
    this.mItems = items;
  }

  @GsonSerializable
  public static class Item {
    @SerializedName("reference")
    private String mReference; // Not validated at all

    @SerializedName("quantity")
    private int mQuantity;

    public Item(String reference, int quantity) {
      mReference = reference;
      mQuantity = quantity;
    }
  }

}
