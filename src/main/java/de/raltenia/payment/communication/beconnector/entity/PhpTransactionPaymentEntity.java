/*
 * Gson-mapped record of one payment row from the backend, turned into an OldPayment by toPayment.
 * Most fields arrive as strings. The package-private accessors convert them: amounts and tip
 * become cent longs, coordinates become doubles, the rejected flag and state become a
 * PaymentResult, the method becomes a verification method, and the card fields become CardData.
 * toPayment copies plain values straight across and sets each Optional value only when it is
 * present. A malformed amount, tip or coordinate is logged and replaced by a fixed extreme value
 * rather than thrown.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.util.GsonSerializable;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

@GsonSerializable
public class PhpTransactionPaymentEntity {
  private static final String LOG_TAG = PhpTransactionPaymentEntity.class.getSimpleName();

  @SerializedName("id_intpay_transaction_payment")
  private int mIntpayPaymentId;

  @SerializedName("fk_intpay_transaction")
  private int mFkIntpayTransaction;

  @SerializedName("payment_country")
  private String mCountry;

  @SerializedName("type")
  private String mType;

  @SerializedName("desc")
  private String mDescription;

  @SerializedName("payment_stub")
  private String mPaymentStub;

  /**
   * Decimal string in major units; getAmountInteger turns it into cents.
   */
  @SerializedName("amount")
  private String mAmount;

  /**
   * Unlike amount and tip, the surcharge arrives as a number and is never absent, so a missing key
   * reads as 0.
   */
  @SerializedName("surcharge")
  private double mSurcharge;

  @SerializedName("tip")
  private String mTip;

  @SerializedName("state")
  private String mState;

  @SerializedName("creation_date")
  private Date mCreationDate;

  @SerializedName("updated_date")
  private Date mUpdatedDate;

  @SerializedName("image_url")
  private String mImageUrl;

  @SerializedName("bank")
  private String mBankCode;

  @SerializedName("pay_code")
  private String mPayCode;

  @SerializedName("auth_code")
  private String mAuthCode;

  @SerializedName("terminal_id")
  private String mTerminalId;

  @SerializedName("psp_payment_id")
  private String mPspPaymentId;

  @SerializedName("psp_data")
  private String mPspPaymentData;

  @SerializedName("card_scheme")
  private String mCardScheme;

  @SerializedName("currency")
  private String mCurrency;

  @SerializedName("latitude")
  private String mLatitude;

  @SerializedName("longitude")
  private String mLongitude;

  @SerializedName("method")
  private String mPaymentMethod;

  /**
   * Numeric string; only the value 1 marks the payment as declined in getCompletionStatus.
   */
  @SerializedName("rejected")
  private String mRejected;

  @SerializedName("loyalty")
  private boolean mLoyalty;

  @SerializedName("aid")
  private String mAid;

  @SerializedName("application_label")
  private String mApplicationLabel;

  @SerializedName("application_preferred_name")
  private String mApplicationPreferredName;

  @SerializedName("iin")
  private String mIssuerIdentificationNumber;

  @SerializedName("pan_seq")
  private String mPanSeq;

  @SerializedName("issue_date")
  private String mCardIssueDate;

  @SerializedName("account")
  private String mAccountNumber;

  @SerializedName("brand")
  private String mBrand;

  @SerializedName("expiry")
  private String mCardExpiryDate;

  /**
   * Entry-mode keyword that getCardData maps to a PosEntryMode.
   */
  @SerializedName("icc")
  private String mIcc;

  /**
   * Passes a null PSP name, so the PSP name and OldPsp stay unset on the result.
   */
  public OldPayment toPayment() {
    return toPayment(null);
  }

  public OldPayment toPayment(String pspName) {

    OldPayment paymentData = new OldPayment();
    paymentData.setPaymentStub(getPaymentStub());
    paymentData.setPspId(getPspPaymentId());
    paymentData.setPspData(getPspPaymentData());
    // An absent currency leaves null; a non-empty code that Currency.getInstance does not know
    // throws IllegalArgumentException straight out of toPayment.
    paymentData.setCurrency(getCurrency().orNull());
    paymentData.setAmountSurcharge(getSurchargeInteger());
    paymentData.setCountry(getCountry());
    paymentData.setCreationDate(getCreationDate());
    paymentData.setUpdateDate(getUpdatedDate());
    paymentData.setPayCode(getPayCode());
    paymentData.setAuthCode(getAuthCode());
    paymentData.setTerminalId(getTerminalId());
    paymentData.setLoyaltyActivated(isLoyaltyActivated());
    paymentData.setConnyPaymentType(getType());
    paymentData.setCardData(getCardData());

    // Each Optional below is applied only when present, so an absent value keeps whatever default
    // OldPayment has.
    Optional<Long> amount = getAmountInteger();
    if (amount.isPresent()) {
      paymentData.setBaseAmount(amount.get());
    }

    Optional<Long> tip = getTipInteger();
    if (tip.isPresent()) {
      paymentData.setAmountTip(tip.get());
    }

    Optional<String> url = getImageUrl();
    if (url.isPresent()) {
      paymentData.setImage_url(url.get());
    }

    Optional<Double> latitude = getLatitude();
    if (latitude.isPresent()) {
      paymentData.setLatitude(latitude.get());
    }

    Optional<Double> longitude = getLongitude();
    if (longitude.isPresent()) {
      paymentData.setLongitude(longitude.get());
    }

    Optional<PaymentResult> result = getCompletionStatus();
    if (result.isPresent()) {
      paymentData.setCompletedStatus(result.get());
    }

    Optional<OldPayment.CardHolderVerificationMethod> method = getCardHolderVerificationMethod();
    if (method.isPresent()) {
      paymentData.setCardHolderVerificationMethod(method.get());
    }

    // The raw name is always stored. OldPsp.valueOf needs an exact, case-sensitive constant name.
    // Any other name throws IllegalArgumentException, which is caught so that OldPsp is set to
    // null and the conversion still succeeds.
    if (pspName != null) {
      paymentData.setPspName(pspName);
      try {
        paymentData.setOldPsp(OldPsp.valueOf(pspName));
      } catch (IllegalArgumentException e) {
        paymentData.setOldPsp(null);
      }
    }

    return paymentData;
  }

  boolean isLoyaltyActivated() {
    return mLoyalty;
  }

  String getPaymentStub() {
    return mPaymentStub;
  }

  String getDescription() {
    return mDescription;
  }

  String getPspPaymentId() {
    return mPspPaymentId;
  }

  String getPspPaymentData() {
    return mPspPaymentData;
  }

  String getCountry() {
    return mCountry;
  }

  String getPayCode() {
    return mPayCode;
  }

  String getAuthCode() {
    return mAuthCode;
  }

  String getTerminalId() {
    return mTerminalId;
  }

  String getType() {
    return mType;
  }

  /**
   * Null and empty strings are both treated as no image.
   */
  Optional<String> getImageUrl() {
    return Strings.isNullOrEmpty(mImageUrl)
        ? Optional.<String>absent()
        : Optional.of(mImageUrl);
  }

  /**
   * Moves the decimal point two places and truncates toward zero, so "12.34" gives 1234 and
   * "12.345" gives 1234. An empty or non-numeric string is logged and returned as a present
   * Long.MIN_VALUE, which toPayment then stores as the base amount.
   */
  Optional<Long> getAmountInteger() {
    try {
      return mAmount != null
          ? Optional.of(new BigDecimal(mAmount).movePointRight(2).longValue())
          : Optional.<Long>absent();
    } catch (final NumberFormatException e) {
      Log.w(LOG_TAG, "Received invalid amount from backend: " + mAmount, e);
      return Optional.of(Long.MIN_VALUE);
    }
  }

  /**
   * Same conversion as the amount: "0.5" gives 50, and a bad string yields a present
   * Long.MIN_VALUE.
   */
  Optional<Long> getTipInteger() {
    try {
      return mTip != null
          ? Optional.of(new BigDecimal(mTip).movePointRight(2).longValue())
          : Optional.<Long>absent();
    } catch (final NumberFormatException e) {
      Log.w(LOG_TAG, "Received invalid tip amount from backend: " + mTip, e);
      return Optional.of(Long.MIN_VALUE);
    }
  }

  /**
   * Any fraction below cents is dropped toward zero, e.g. a surcharge of 1.5 gives 150.
   */
  long getSurchargeInteger() {
    // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 becomes exactly
    // 10 cents rather than a binary-expansion remainder.
    return BigDecimal.valueOf(mSurcharge).movePointRight(2).longValue();
  }

  /**
   * A null string means absent. An unparseable string yields a present Double.MIN_VALUE, the
   * smallest positive double, which toPayment stores as the latitude.
   */
  Optional<Double> getLatitude() {
    try {
      return mLatitude != null
          ? Optional.of(Double.parseDouble(mLatitude))
          : Optional.<Double>absent();
    } catch (final NumberFormatException e) {
      Log.w(LOG_TAG, "Received invalid latitude: " + mLatitude, e);
      return Optional.of(Double.MIN_VALUE);
    }
  }

  /**
   * Same rules as getLatitude, applied to the longitude string.
   */
  Optional<Double> getLongitude() {
    try {
      return mLongitude != null
          ? Optional.of(Double.parseDouble(mLongitude))
          : Optional.<Double>absent();
    } catch (final NumberFormatException e) {
      Log.w(LOG_TAG, "Received invalid longitude: " + mLongitude, e);
      return Optional.of(Double.MIN_VALUE);
    }
  }

  Date getCreationDate() {
    return mCreationDate;
  }

  Date getUpdatedDate() {
    return mUpdatedDate;
  }

  /**
   * Empty or null means absent; any other string must be a currency code that Currency.getInstance
   * accepts.
   */
  Optional<Currency> getCurrency() {
    return Strings.isNullOrEmpty(mCurrency)
        ? Optional.<Currency>absent()
        : Optional.of(Currency.getInstance(mCurrency));
  }

  /**
   * Rejection is checked first, so a row with rejected "1" is DECLINED even when its state is
   * "paid". The state comparisons are case-sensitive. A non-numeric rejected string throws
   * NumberFormatException, which is not caught here. Example: rejected "0" with state "refunded"
   * gives REFUNDED, and an unknown state gives absent.
   */
  Optional<PaymentResult> getCompletionStatus() {
    if (!Strings.isNullOrEmpty(mRejected) && Integer.parseInt(mRejected) == 1) {
      return Optional.of(PaymentResult.DECLINED);
    } else if ("refunded".equals(mState)) {
      return Optional.of(PaymentResult.REFUNDED);
    } else if ("paid".equals(mState)) {
      return Optional.of(PaymentResult.APPROVED);
    }
    return Optional.absent();
  }


  Optional<OldPayment.CardHolderVerificationMethod> getCardHolderVerificationMethod() {
    if (!Strings.isNullOrEmpty(mPaymentMethod)) {
      // Lowercased before the lookup, so "PIN" and "pin" map the same way.
      final String method = mPaymentMethod.toLowerCase();
      return Optional.of(OldPayment.getCvmFromPaymentMethod(method));
    }
    return Optional.absent();
  }

  CardData getCardData() {
    String id = mAccountNumber;
    String issuer = mBrand;
    // The card's issuing country reuses the payment country field.
    String issuingCountry = getCountry();
    String issuerIdenticationNumber = mIssuerIdentificationNumber;
    String scheme = mCardScheme;
    String aid = mAid;
    String panSeq = mPanSeq;
    String applicationLabel = mApplicationLabel;
    String applicationPreferredName = mApplicationPreferredName;
    String bankCode = mBankCode;
    String expiryDate = mCardExpiryDate;
    String issueDate = mCardIssueDate;

    CardData.PosEntryMode posEntryMode;
    // Matching ignores case, so "icc" counts as chip. equalsIgnoreCase returns false for null, so
    // a missing mode falls through to UNKNOWN.
    if ("ICC".equalsIgnoreCase(mIcc)) {
      posEntryMode = CardData.PosEntryMode.CHIP_READER;
    } else if ("SWIPE".equalsIgnoreCase(mIcc) || "SWIPED".equalsIgnoreCase(mIcc)) {
      posEntryMode = CardData.PosEntryMode.MAGNETIC_READER;
    } else if ("KEYED".equalsIgnoreCase(mIcc)) {
      posEntryMode = CardData.PosEntryMode.MANUAL_INPUT;
    } else {
      posEntryMode = CardData.PosEntryMode.UNKNOWN;
    }

    final CardData cardData = new CardData();
    cardData.setId(id);
    cardData.setIssuer(issuer);
    cardData.setIssueingCountry(issuingCountry);
    cardData.setIssuerIdentificationNumber(issuerIdenticationNumber);
    cardData.setCardScheme(scheme);
    cardData.setPosEntryMode(posEntryMode);
    cardData.setAid(aid);
    cardData.setPanSeq(panSeq);
    cardData.setApplicationLabel(applicationLabel);
    cardData.setApplicationPreferredName(applicationPreferredName);
    cardData.setBankCode(bankCode);
    // The date helpers write their parsed results into the cardData passed in, so they must run
    // after the object exists.
    CardData.parseTalnetecExpiryDate(cardData, expiryDate);
    CardData.parseTalnetecEffectiveDate(cardData, issueDate);
    return cardData;
  }

}
