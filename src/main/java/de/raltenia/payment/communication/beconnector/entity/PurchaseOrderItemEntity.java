/*
 * Gson mapping of one purchase order line: product and variant details, price and VAT, plus lists
 * of add and void actions, each with a timestamp and quantity. toTransactionPurchaseOrderItemData
 * sums each action list into a quantity and copies both lists as ActionData.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.ActionData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.util.GsonSerializable;

import java.util.Currency;
import java.util.List;

/**
 * PurchaseOrderItemEntity represents mapping of single purchase order item from transaction payment
 * details. It has all the data about item's SKU plus list of all orders and removals of this item
 * with timestamp and chosen quantity each time.
 *
 * <p>If you model transaction purchase order as a general ledger, you can say that
 * PurchaseOrderItemEntity represents an Account in a choice of accounting chart.
 */
@GsonSerializable
public class PurchaseOrderItemEntity {
  @SerializedName("productName")
  private String mProductName;

  @SerializedName("name")
  private String mName;

  @SerializedName("variantId")
  private String mVariantId;

  @SerializedName("variantName")
  private String mVariantName;

  @SerializedName("currency")
  private String mCurrency;

  /**
   * Integer VAT rate, paired with its label through Vat.create.
   */
  @SerializedName("vatRate")
  private int mVatRate;

  @SerializedName("vatLabel")
  private String mVatLabel;

  /**
   * Gross price as a long, passed through unchanged.
   */
  @SerializedName("gross")
  private long mGrossPrice;

  @SerializedName("ean")
  private String mEan;

  @SerializedName("sku")
  private String mSku;

  @SerializedName("reference")
  private String mReference;

  @SerializedName("added")
  private List<ActionDataEntity> mAdded;

  @SerializedName("voided")
  private List<ActionDataEntity> mVoided;

  /**
   * Must be present, because the conversion calls toItemOrigin on it.
   */
  @SerializedName("origin")
  private OrderItemOrigin mOrigin;

  /**
   * The currency code must be accepted by Currency.getInstance. The added and voided quantities
   * are totals over their action lists, and the full lists are passed as well. Several arguments
   * are passed as literal null.
   */
  TransactionPurchaseOrderData.TransactionPurchaseOrderItemData toTransactionPurchaseOrderItemData() {
    return TransactionPurchaseOrderData.TransactionPurchaseOrderItemData.create(
        mVariantName,
        mVariantId,
        Currency.getInstance(mCurrency),
        Vat.create(mVatRate, mVatLabel),
        mGrossPrice,
        mOrigin.toItemOrigin(),
        mEan,
        mReference,
        getItemQuantity(mAdded),
        getItemQuantity(mVoided),
        null,
        mProductName,
        mSku,
        toActionDataList(mAdded),
        toActionDataList(mVoided),
        mName,
        null,
        null);
  }

  /**
   * A null list counts as zero; actions with quantities 2 and 3 give 5.
   */
  private int getItemQuantity(List<ActionDataEntity> items) {
    int quantity = 0;
    if (items != null) {
      for (ActionDataEntity dataEntity : items) {
        quantity += dataEntity.getQuantity();
      }
    }
    return quantity;
  }

  /**
   * Lists.transform is a lazy view, and ImmutableList.copyOf takes a snapshot of it. A null list
   * becomes an empty list.
   */
  private List<ActionData> toActionDataList(List<ActionDataEntity> actions) {
    return actions != null
        ? ImmutableList.copyOf(Lists.transform(actions,
        new Function<PurchaseOrderItemEntity.ActionDataEntity, ActionData>() {
          @Override
          public ActionData apply(ActionDataEntity dataEntity) {
            return ActionData.create(dataEntity.getTimestamp(), dataEntity.getQuantity());
          }
        }))
        : ImmutableList.<ActionData>of();
  }

  String getReference() {
    return mReference;
  }

  /**
   * Non-static inner class holding one add or void action. Its timestamp stays a raw string and is
   * passed to ActionData unchanged.
   */
  @GsonSerializable
  private class ActionDataEntity {
    @SerializedName("timestamp")
    private String mTimestamp;

    @SerializedName("quantity")
    private int mQuantity;

    public int getQuantity() {
      return mQuantity;
    }

    public String getTimestamp() {
      return mTimestamp;
    }
  }

}
