/*
 * Gson-mapped transaction from the history endpoint, converted by toTransactionData into the app's
 * TransactionData. The conversion rejects a missing currency, payment country, state or account.
 * It drops card dates that are not in MMYY form and splits the payment list into the single sale
 * payment and all refund payments. It also unpacks purchase and refund order data from the nested
 * orders entity. Manual card entry forces the CVM to NO_CVM.
 */
package de.raltenia.payment.communication.beconnector.entity;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.CardEntryMode;
import de.raltenia.payment.logic.data.Cvm;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.PaymentType;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.TransactionType;
import de.raltenia.payment.util.GsonSerializable;

import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;

@GsonSerializable
public class HistoryTransactionEntity {

  @SerializedName("id")
  private String mId;

  @SerializedName("description")
  private String mDescription;

  @SerializedName("externalId")
  private String mExternalId;

  @SerializedName("account")
  private HistoryAccount mAccount;

  @SerializedName("state")
  private TransactionState mState;

  @SerializedName("amount")
  private long mAmount;

  @SerializedName("psp")
  private Psp mPsp;

  @SerializedName("tip")
  private long mTip;

  @SerializedName("surcharge")
  private long mSurcharge;

  @SerializedName("refundableAmount")
  private long mRefundableAmount;

  @SerializedName("currency")
  private String mCurrency;

  @SerializedName("paymentCountry")
  private String mPaymentCountry;

  @SerializedName("created")
  private Date mCreatedAt;

  @SerializedName("updated")
  private Date mUpdatedAt;

  @SerializedName("type")
  private TransactionType mType;

  @SerializedName("productImage")
  private String mProductImageUrl;

  /**
   * Starts empty, so a response without "payments" still gives an empty list to search and filter.
   */
  @SerializedName("payments")
  private List<Payment> mPayments = Lists.newArrayList();

  @SerializedName("orders")
  private OrdersEntity mOrders;

  @SerializedName("issueDate")
  private String mIssueDate;

  @SerializedName("expiry")
  private String mExpiryDate;

  @SerializedName("entryMode")
  private CardEntryMode mEntryMode;

  @SerializedName("cvm")
  private Cvm mCvm;

  @SerializedName("cardBrand")
  private CardBrand mCardBrand;

  @SerializedName("aid")
  private String mAid;

  @SerializedName("terminalId")
  private String mTerminalId;

  @SerializedName("authCode")
  private String mAuthCode;

  @SerializedName("panSequenceNumber")
  private String mPanSequenceNumber;

  @SerializedName("panTruncated")
  private String mPanTruncated;

  @SerializedName("longitude")
  private double mLongitude;

  @SerializedName("latitude")
  private double mLatitude;

  /**
   * Private, so instances come only from Gson, which fills the fields by reflection.
   */
  private HistoryTransactionEntity() {
  }

  public TransactionData toTransactionData() {
    // Each check throws NullPointerException with its message followed directly by the transaction
    // id, so a bad record fails before any field is converted.
    Preconditions.checkNotNull(
        mCurrency,
        "Null currency returned from BE." + mId);
    Preconditions.checkNotNull(
        mPaymentCountry,
        "Null payment country returned from BE." + mId);
    Preconditions.checkNotNull(
        mState,
        "Null transaction state returned from BE." + mId);
    Preconditions.checkNotNull(
        mAccount,
        "Null account returned from BE." + mId);
    // A card date that is null or fails the MMYY pattern is passed on as null instead of failing
    // the conversion.
    String cardIssueDate = isCardDateValid(mIssueDate) ? mIssueDate : null;
    String cardExpiryDate = isCardDateValid(mExpiryDate) ? mExpiryDate : null;
    // Takes the first non-null payment of type SALE, or null when there is none; the predicate
    // skips null list entries.
    final Payment salePayment = Iterables.find(
        mPayments,
        new Predicate<Payment>() {
          @Override
          public boolean apply(Payment input) {
            return input != null && input.getType() == PaymentType.SALE;
          }
        },
        null
    );

    // Guava returns a filtered view of mPayments that keeps every non-null REFUND payment; if
    // there are none, the collection is empty.
    final Collection<Payment> refundPayments = Collections2.filter(
        mPayments,
        new Predicate<Payment>() {
          @Override
          public boolean apply(Payment input) {
            return input != null && input.getType() == PaymentType.REFUND;
          }
        }
    );
    // When orders is missing, both orderData and purchaseOrderData are null.
    final TransactionOrderData orderData = mOrders != null ?
        mOrders.toTransactionOrderData() : null;

    final TransactionPurchaseOrderData purchaseOrderData = orderData != null ?
        orderData.purchaseOrderData() : null;

    // Never null: a missing orders entity or a missing refund list both yield an empty immutable
    // list.
    final Collection<TransactionRefundOrderData> refundOrderData = 
        orderData != null ? 
            (orderData.refundOrderData() != null ? 
                 orderData.refundOrderData() : 
                 ImmutableList.<TransactionRefundOrderData>of()
            ) : 
            ImmutableList.<TransactionRefundOrderData>of();

    // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217. The
    // product image Uri is built only for a non-empty URL string, and the CVM goes through
    // resolveCvm.
    return TransactionData.create(
        mId,
        mExternalId,
        mState,
        mAmount,
        mSurcharge,
        mTip,
        mRefundableAmount,
        Currency.getInstance(mCurrency),
        mPaymentCountry,
        mCreatedAt,
        mUpdatedAt,
        mAccount.id(),
        mAccount.name(),
        mPsp,
        mDescription,
        mProductImageUrl != null && !Strings.isNullOrEmpty(mProductImageUrl) ?
            Uri.parse(mProductImageUrl) : null,
        null,
        mTerminalId,
        mPanTruncated,
        mPanSequenceNumber,
        cardIssueDate,
        cardExpiryDate,
        mEntryMode,
        mCardBrand,
        resolveCvm(mEntryMode, mCvm),
        mAid,
        mAuthCode,
        salePayment,
        refundPayments,
        purchaseOrderData,
        refundOrderData,
        mType
    );
  }

  /**
   * Accepts exactly four digits: a month from 01 to 12 followed by any two digits. A month of 00
   * or 13, or a five-character value, fails.
   */
  private boolean isCardDateValid(String dateString) {
    return dateString != null && dateString
        .matches("^(0[1-9]|1[0-2])([0-9]{2})$");
  }

  /**
   * Manual entry always reports NO_CVM, ignoring the backend's value; every other entry mode keeps
   * the given value unchanged, including null.
   */
  private Cvm resolveCvm(CardEntryMode entryMode, Cvm cvm) {
    return entryMode == CardEntryMode.MANUAL ? Cvm.NO_CVM : cvm;
  }

  /**
   * Nested account reference; only its id and name are copied into the transaction data.
   */
  private static class HistoryAccount {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String id() {
      return mId;
    }

    public String name() {
      return mName;
    }
  }
}
