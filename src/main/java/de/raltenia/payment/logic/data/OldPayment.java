/*
 * A mutable, parcelable record of one card or cash payment. It holds the amounts, the PSP
 * identifiers, the card data, the location, the result status, the dates and the cardholder
 * verification method (CVM). Two static helpers convert between payment-method strings and CVM
 * values, but the mapping in one direction does not undo the other: "chip" becomes SIGNATURE, and
 * SIGNATURE read from a chip gives back "chipsign". writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order. CREATOR connects that pair to
 * Android's Parcelable mechanism.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.payment.OldPsp;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

@Deprecated
public class OldPayment implements Parcelable {

    /**
     * Starts as UNINITIALIZED, the same value getCvmFromPaymentMethod returns for an unknown
     * method string.
     */
    CardHolderVerificationMethod mMethod = CardHolderVerificationMethod.UNINITIALIZED;
    /**
     * indicates whether receipt has been printed yet
     */
    private boolean receiptHasBeenPrinted;
    /**
     * Must stay non-null before writeToParcel runs, because that method calls getCurrencyCode on
     * it.
     */
    private Currency currency = Currency.getInstance("EUR");
    private String pspId;
    private String pspData;
    private String pspName;
    private String paymentStub;
    private CardData cardData;
    private String country;
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one. Both
     * coordinates start at it and are parcelled unchanged.
     */
    private double longitude = Double.MIN_VALUE;
    private double latitude = Double.MIN_VALUE;
    private PaymentResult mCompletedStatus = PaymentResult.DEFAULT;
    private String mAuthCode;
    private String mPspPaymentId;
    private String mDeviceId;
    private Date creationDate;
    private Date updateDate;
    /**
     * Parcelled by its enum name, with an empty string standing for null.
     */
    private OldPsp mOldPsp;

    private boolean mIsLoyaltyActivated;

    private String id_intpay_transaction_payment;

    private String payCode;

    /**
     * this is the pay image url
     */
    private String image_url;
    private String connyPaymentType;
    private String errorDescription;

    /**
     * Uses case-sensitive exact matches. "chip", "chipsign", "manual", "swipe" and "tapsign" give
     * SIGNATURE. "chippin" and "tappin" give PIN_ONLINE_ENCIPHRED. "cash" and "tapgo" give NO_CVM,
     * and "tapdevicecvm" gives ON_DEVICE_CVM. Any other string, including null, falls through to
     * UNINITIALIZED, because the literal is always the receiver of equals.
     */
    public static CardHolderVerificationMethod getCvmFromPaymentMethod(String paymentMethod) {
        return "chip".equals(paymentMethod)
                ? CardHolderVerificationMethod.SIGNATURE
                : "chippin".equals(paymentMethod)
                ? CardHolderVerificationMethod.PIN_ONLINE_ENCIPHRED
                : "chipsign".equals(paymentMethod)
                ? CardHolderVerificationMethod.SIGNATURE
                : "manual".equals(paymentMethod)
                ? CardHolderVerificationMethod.SIGNATURE
                : "swipe".equals(paymentMethod)
                ? CardHolderVerificationMethod.SIGNATURE
                : "cash".equals(paymentMethod)
                ? CardHolderVerificationMethod.NO_CVM
                : "tapgo".equals(paymentMethod)
                ? CardHolderVerificationMethod.NO_CVM
                : "tappin".equals(paymentMethod)
                ? CardHolderVerificationMethod.PIN_ONLINE_ENCIPHRED
                : "tapsign".equals(paymentMethod)
                ? CardHolderVerificationMethod.SIGNATURE
                : "tapdevicecvm".equals(paymentMethod)
                ? CardHolderVerificationMethod.ON_DEVICE_CVM
                : CardHolderVerificationMethod.UNINITIALIZED;
    }

    /**
     * Derives a method string from the payment's stored CVM and its card's entry mode. The payment
     * must be non-null, and so must its CVM, since a switch on a null enum throws
     * NullPointerException. An absent result means the pair has no mapping.
     */
    public static Optional<String> getPaymentMethodFromCvmAndEntryMode(final OldPayment payment) {
        final CardHolderVerificationMethod cvm = payment.getCardHolderVerificationMethod();
        final CardData sewan = payment.getCardData();
        // Without card data the entry mode is UNKNOWN. UNKNOWN matches none of the reader checks
        // below, so only NO_CVM and ON_DEVICE_CVM can still produce a string.
        final CardData.PosEntryMode entryMode = sewan != null ? sewan.getPosEntryMode() : CardData.PosEntryMode.UNKNOWN;
        // Checked before the switch, so manual entry yields "manual" whatever the CVM is.
        if (entryMode == CardData.PosEntryMode.MANUAL_INPUT) {
            return Optional.of("manual");
        }
        switch (cvm) {
            case PIN_ONLINE_ENCIPHRED:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_SIGNATURE:
                // Every PIN variant maps by reader type. Note that a magnetic swipe gives "swipe",
                // which getCvmFromPaymentMethod maps back to SIGNATURE, not to a PIN method.
                if (entryMode.equals(CardData.PosEntryMode.CHIP_READER)) {
                    return Optional.of("chippin");
                } else if (entryMode.equals(CardData.PosEntryMode.MAGNETIC_READER)) {
                    return Optional.of("swipe");
                } else if (entryMode.equals(CardData.PosEntryMode.CONTACTLESS)) {
                    return Optional.of("tappin");
                }
                break;
            case SIGNATURE:
                if (entryMode.equals(CardData.PosEntryMode.CHIP_READER)) {
                    return Optional.of("chipsign");
                } else if (entryMode.equals(CardData.PosEntryMode.MAGNETIC_READER)) {
                    return Optional.of("swipe");
                } else if (entryMode.equals(CardData.PosEntryMode.MANUAL_INPUT)) {
                    return Optional.of("manual");
                } else if (entryMode.equals(CardData.PosEntryMode.CONTACTLESS)) {
                    return Optional.of("tapsign");
                }
                break;
            // Only contactless gives "tapgo"; every other entry mode gives "tapdevicecvm".
            // Example: a "cash" payment becomes NO_CVM. With no card data its entry mode is
            // UNKNOWN, so this branch returns "tapdevicecvm".
            case NO_CVM:
                if (entryMode.equals(CardData.PosEntryMode.CONTACTLESS)) {
                    return Optional.of("tapgo");
                } else {
                    return Optional.of("tapdevicecvm");
                }
            case ON_DEVICE_CVM:
                return Optional.of("tapdevicecvm");
            // Reached for FAIL and UNINITIALIZED.
            default:
                return Optional.absent();
        }
        // Reached through break when a PIN or SIGNATURE payment has an entry mode that none of its
        // branches match.
        return Optional.absent();
    }

    /**
     * The base amount is a primitive that defaults to 0. Tip, surcharge and total are boxed so
     * they can be unset, and their getters wrap them in Optional.
     */
    private long mBaseAmount;
    private Long mAmountTip;
    private Long mAmountSurcharge;
    private Long mTotalAmount;
    private Optional<Long> mAmountChange = Optional.absent();

    /**
     * Sets the same defaults as the field initializers. The parcel constructor does not call this
     * and assigns every field itself.
     */
    public OldPayment() {
        currency = Currency.getInstance("EUR");
        longitude = Double.MIN_VALUE;
        latitude = Double.MIN_VALUE;
        mMethod = CardHolderVerificationMethod.UNINITIALIZED;
        mCompletedStatus = PaymentResult.DEFAULT;
        mAmountChange = Optional.absent();
    }

    public long getBaseAmount() {
        return mBaseAmount;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public CardData getCardData() {
        return cardData;
    }

    public CardHolderVerificationMethod getCardHolderVerificationMethod() {
        return mMethod;
    }

    public PaymentResult getCompletedStatus() {
        return mCompletedStatus;
    }

    public String getCountry() {
        return country;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Optional<Long> getAmountTip() {
        return Optional.fromNullable(mAmountTip);
    }

    public String getPaymentStub() {
        return paymentStub;
    }

    public OldPsp getOldPsp() {
        return mOldPsp;
    }

    public String getPspPaymentId() {
        return mPspPaymentId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public boolean isLoyaltyActivated() {
        return mIsLoyaltyActivated;
    }

    public void setBaseAmount(final long amount) {
        mBaseAmount = amount;
    }

    /**
     * Optional.of throws NullPointerException for null, so this setter cannot clear the change
     * back to absent.
     */
    public void setAmountChange(Long change) {
        mAmountChange = Optional.of(change);
    }

    public Optional<Long> getAmountChange() {
        return mAmountChange;
    }

    public void setAuthCode(final String authCode) {
        mAuthCode = authCode;
    }

    public void setCardData(final CardData sewan) {
        cardData = sewan;
    }

    public void setCardHolderVerificationMethod(final CardHolderVerificationMethod method) {
        mMethod = method;
    }

    public void setCompletedStatus(final PaymentResult status) {
        mCompletedStatus = status;
    }

    public void setConnyPaymentType(final String connyPaymentType) {
        this.connyPaymentType = connyPaymentType;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurrency(final Currency currency) {
        this.currency = currency;
    }

    public void setAmountTip(final Long amountTip) {
        mAmountTip = amountTip;
    }

    public void setImage_url(final String image_url) {
        this.image_url = image_url;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public void setLoyaltyActivated(final boolean isLoyaltyActivated) {
        mIsLoyaltyActivated = isLoyaltyActivated;
    }

    public void setPayCode(final String payCode) {
        this.payCode = payCode;
    }

    public void setPaymentStub(final String paymentStub) {
        this.paymentStub = paymentStub;
    }

    public void setOldPsp(final OldPsp oldPsp) {
        mOldPsp = oldPsp;
    }

    public void setPspData(final String pspData) {
        this.pspData = pspData;
    }

    public void setPspId(final String pspId) {
        this.pspId = pspId;
    }

    public void setPspName(final String pspName) {
        this.pspName = pspName;
    }

    public void setPspPaymentId(final String value) {
        mPspPaymentId = value;
    }

    public void setReceiptHasBeenPrinted(final boolean receiptHasBeenPrinted) {
        this.receiptHasBeenPrinted = receiptHasBeenPrinted;
    }

    /**
     * Stores into mDeviceId, which getDeviceId returns.
     */
    public void setTerminalId(final String value) {
        mDeviceId = value;
    }

    public void setUpdateDate(final Date updateDate) {
        this.updateDate = updateDate;
    }

    public Optional<Long> getAmountSurcharge() {
        return Optional.fromNullable(mAmountSurcharge);
    }

    public void setAmountSurcharge(Long amountSurcharge) {
        this.mAmountSurcharge = amountSurcharge;
    }

    public Optional<Long> getTotalAmount() {
        return Optional.fromNullable(mTotalAmount);
    }

    public void setTotalAmount(Long totalAmount) {
        this.mTotalAmount = totalAmount;
    }

    /**
     * Labels card data as "sewan". Several fields are left out, such as surcharge, change,
     * completion status and the CVM.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Payment");
        sb.append("{amount=").append(mBaseAmount);
        sb.append(", currency=").append(currency);
        sb.append(", tip=").append(mAmountTip);
        sb.append(", totalAmount=").append(mTotalAmount);
        sb.append(", pspId='").append(pspId).append('\'');
        sb.append(", pspData='").append(pspData).append('\'');
        sb.append(", pspName='").append(pspName).append('\'');
        sb.append(", paymentStub='").append(paymentStub).append('\'');
        sb.append(", sewan=").append(cardData);
        sb.append(", country='").append(country).append('\'');
        sb.append(", longitude=").append(longitude);
        sb.append(", latitude=").append(latitude);
        sb.append(", creationDate=").append(creationDate);
        sb.append(", updateDate=").append(updateDate);
        sb.append(", authCode=").append(mAuthCode);
        sb.append(", id_intpay_transaction_payment='").append(id_intpay_transaction_payment).append('\'');
        sb.append(", payCode='").append(payCode).append('\'');
        sb.append(", image_url='").append(image_url).append('\'');
        sb.append(", connyPaymentType='").append(connyPaymentType).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Parcelled with writeSerializable, and Java serializes enum constants by name. Renaming a
     * constant breaks reading parcels that hold the old name, while reordering constants does not.
     */
    @Deprecated
    public enum CardHolderVerificationMethod {FAIL, NO_CVM, PIN_OFFLINE_ENCIPHERED, PIN_OFFLINE_ENCIPHERED_SIGNATURE, PIN_OFFLINE_PLAINTEXT, PIN_OFFLINE_PLAINTEXT_SIGNATURE, PIN_ONLINE_ENCIPHRED, SIGNATURE, UNINITIALIZED, ON_DEVICE_CVM}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A single Calendar is reused for both dates. Setting it from a Date and reading
        // getTimeInMillis yields that Date's epoch milliseconds.
        final Calendar calendar = Calendar.getInstance();
        // Written first. An absent change goes out as null and comes back absent through
        // Optional.fromNullable.
        dest.writeSerializable(mAmountChange.orNull());
        dest.writeLong(mBaseAmount);
        // Surcharge, tip and total are written as nullable Serializables, so an unset value comes
        // back as null.
        dest.writeSerializable(mAmountSurcharge);
        // Written as its ISO code. On read, Currency.getInstance throws for a null or unknown
        // code.
        dest.writeString(currency.getCurrencyCode());
        dest.writeSerializable(mAmountTip);
        dest.writeSerializable(mTotalAmount);
        dest.writeString(pspId);
        dest.writeString(pspData);
        dest.writeString(pspName);
        dest.writeString(paymentStub);
        // Read back with CardData's class loader so the nested Parcelable can be instantiated.
        dest.writeParcelable(cardData, flags);
        dest.writeString(country);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        // Uses PaymentResult's paired helpers. The read side calls PaymentResult.fromParcel at the
        // same position.
        dest.writeParcelable(PaymentResult.toParcelable(mCompletedStatus), flags);
        dest.writeString(mAuthCode);
        dest.writeString(mPspPaymentId);
        dest.writeString(mDeviceId);
        // A null date is written as Long.MIN_VALUE, which the reader treats as missing.
        if (creationDate != null) {
            calendar.setTime(creationDate);
            dest.writeLong(calendar.getTimeInMillis());
        } else {
            dest.writeLong(Long.MIN_VALUE);
        }
        if (updateDate != null) {
            calendar.setTime(updateDate);
            dest.writeLong(calendar.getTimeInMillis());
        } else {
            dest.writeLong(Long.MIN_VALUE);
        }
        dest.writeString(id_intpay_transaction_payment);
        dest.writeString(payCode);
        dest.writeString(image_url);
        dest.writeString(connyPaymentType);
        dest.writeString(errorDescription);
        // The reader turns null or empty into a null PSP and passes anything else to
        // OldPsp.valueOf. valueOf throws for a name the enum does not have.
        dest.writeString(mOldPsp != null ? mOldPsp.name() : "");
        // Booleans travel as ints, 1 for true and 0 for false.
        dest.writeInt(receiptHasBeenPrinted ? 1 : 0);
        dest.writeInt(mIsLoyaltyActivated ? 1 : 0);
        // Written last. Adding a field means appending it in both this method and the Parcel
        // constructor at the same position.
        dest.writeSerializable(mMethod);
    }

    /**
     * Android uses this to rebuild instances from a Parcel. It delegates to the private
     * constructor.
     */
    public static final Parcelable.Creator<OldPayment> CREATOR = new Parcelable.Creator<OldPayment>() {
        @Override
        public OldPayment createFromParcel(Parcel source) {
            return new OldPayment(source);
        }

        @Override
        public OldPayment[] newArray(int size) {
            return new OldPayment[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Tip, surcharge and total come
     * back null when they were unset.
     */
    private OldPayment(Parcel parcel) {
        mAmountChange = Optional.fromNullable((Long) parcel.readSerializable());
        mBaseAmount = parcel.readLong();
        mAmountSurcharge = (Long) parcel.readSerializable();
        currency = Currency.getInstance(parcel.readString());
        mAmountTip = (Long) parcel.readSerializable();
        mTotalAmount = (Long) parcel.readSerializable();
        pspId = parcel.readString();
        pspData = parcel.readString();
        pspName = parcel.readString();
        paymentStub = parcel.readString();
        // The class loader is needed to resolve the concrete CardData Parcelable.
        cardData = parcel.readParcelable(CardData.class.getClassLoader());
        country = parcel.readString();
        longitude = parcel.readDouble();
        latitude = parcel.readDouble();
        mCompletedStatus = PaymentResult.fromParcel(parcel);
        mAuthCode = parcel.readString();
        mPspPaymentId = parcel.readString();
        mDeviceId = parcel.readString();

        // Long.MIN_VALUE marks a missing date
        long dateInMillis = parcel.readLong();
        // Left as null when the sentinel is read. For example, a parcel carrying Long.MIN_VALUE
        // leaves creationDate unset.
        if (dateInMillis != Long.MIN_VALUE) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateInMillis);
            creationDate = calendar.getTime();
        }
        dateInMillis = parcel.readLong();
        if (dateInMillis != Long.MIN_VALUE) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateInMillis);
            updateDate = calendar.getTime();
        }
        id_intpay_transaction_payment = parcel.readString();
        payCode = parcel.readString();
        image_url = parcel.readString();
        connyPaymentType = parcel.readString();
        errorDescription = parcel.readString();
        String oldPspName = parcel.readString();
        // Mirrors the empty-string encoding of a null PSP in writeToParcel.
        if (oldPspName != null && !"".equals(oldPspName)) {
            mOldPsp = OldPsp.valueOf(oldPspName);
        } else {
            mOldPsp = null;
        }
        // Any value other than 1 reads as false.
        receiptHasBeenPrinted = parcel.readInt() == 1;
        mIsLoyaltyActivated = parcel.readInt() == 1;
        // The cast expects the enum written by writeSerializable. A null written there reads back
        // as null.
        mMethod = (CardHolderVerificationMethod) parcel.readSerializable();
    }
}
