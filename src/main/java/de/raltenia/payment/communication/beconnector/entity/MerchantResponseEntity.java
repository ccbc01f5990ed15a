/*
 * Maps a back-end merchant JSON record, filled in by Gson, into the app's MerchantData and
 * AccountData objects. merchantData and accountData both go through masterAccountData.
 * masterAccountData turns the raw state string into a RegisteringState and parses the merchant
 * image, which is itself a JSON string, into an AccountImage. accountData prefers the nested key
 * account when the response has one, and otherwise describes the merchant's own account.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionConfiguration;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalCollection;
import de.raltenia.payment.logic.data.payment.PaymentOption;
import de.raltenia.payment.util.GeneralUtilities;
import de.raltenia.payment.util.GsonSerializable;
import de.raltenia.payment.util.L8nUtilities;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

/**
 * Entity class for account information coming from Back-end: implements methods for obtaining
 * <code>AccountData</code> and <code>MerchantData</code> logic entities.
 */
@GsonSerializable
public class MerchantResponseEntity {
    
    /**
     * This company_type value marks the merchant as a private person rather than a company;
     * isPrivatePerson compares against it.
     */
    private static final int TYPE_PRIVATE = 100;
    
    /**
     * This raw merchant_state value is tested by isRegistering, and it matches the "registering"
     * case in accountRegisteringState.
     */
    private static final String STATE_REGISTERING = "registering";
    
    @SerializedName("id_marketplace_merchant")
    private String mTalnetecId;
    
    @SerializedName("is_master")
    private boolean mIsMaster;
    
    @SerializedName("pincode")
    private boolean mIsPinCodeSet;
    
    @SerializedName("merchant_state")
    private String mMerchantState;
    
    @SerializedName("merchant_display_name")
    private String mMerchantDisplayName;
    
    @SerializedName("merchant_email")
    private String mMerchantEmail;
    
    @SerializedName("company_name")
    private String mCompanyName;
    
    @SerializedName("commercial_vat_id")
    private String mVatId;
    
    @SerializedName("merchant_firstname")
    private String mMerchantFirstName;
    
    @SerializedName("merchant_lastname")
    private String mMerchantLastName;
    
    @SerializedName("merchant_birthday")
    private String mMerchantBirthDay;
    
    @SerializedName("merchant_company_name")
    private String mMerchantCompanyName;
    
    @SerializedName("login")
    private String mLogin;
    
    @SerializedName("payment_country")
    private String mPaymentCountry;
    
    @SerializedName("company_type")
    private int mCompanyType;
    
    @SerializedName("blocked")
    private boolean mIsBlocked;
    
    @SerializedName("language")
    private String mLanguage;
    
    @SerializedName("address_zip_code")
    private String mZipCode;
    
    @SerializedName("address_city")
    private String mCity;
    
    @SerializedName("address_street")
    private String mStreet;
    
    @SerializedName("address_street_number")
    private String mStreetNumber;
    
    /**
     * Stays an empty list when the key is missing from the JSON, because Gson leaves fields it
     * does not find at their initial value; an explicit JSON null replaces it with null.
     */
    @SerializedName("payment_options")
    private List<PaymentOption> mPaymentOptions = Collections.emptyList();
    
    @SerializedName("has_register")
    private boolean mIsRegisterEnabled;
    
    @SerializedName("can_partial_refund")
    private boolean mPartialRefundsEnabled;
    
    @SerializedName("qr_print")
    private boolean mIsQRPrintEnabled;
    
    @SerializedName("qr_search")
    private boolean mIsQRSearchEnabled;
    
    @SerializedName("dhl")
    private boolean mIsDHLAccountEnabled;
    
    /**
     * Arrives as a number; masterAccountData treats only the value 1 as accepted, so 0 or 2 both
     * become false.
     */
    @SerializedName("terms_accepted")
    private int mIsTcAccepted;
    
    @SerializedName("transaction_configuration")
    private TransactionConfiguration mTransactionConfiguration;
    
    @SerializedName("is_otp_enabled")
    private boolean mIsOtpEnabled;
    
    @SerializedName("psp_onboard")
    private MerchantTerminalCollection mMerchantTerminalCollection;
    
    /**
     * Optional nested account; when present it takes precedence in accountData.
     */
    @SerializedName("account")
    private KeyAccountEntity mKeyAccount;
    
    /**
     * Holds a JSON document as text, which parseAvatarString decodes.
     */
    @SerializedName("merchant_image")
    public String mMerchantImage;
    
    public MerchantTerminalCollection getMerchantTerminalCollection() {
        return mMerchantTerminalCollection;
    }
    
    /**
     * The account passed in is always the merchant's own master account, even when a key account
     * is present, and private-person status is derived from company_type. MalformedURLException
     * propagates from building the avatar image.
     */
    public MerchantData merchantData() throws MalformedURLException { return MerchantData.create(
            masterAccountData(),
            mMerchantDisplayName,
            mVatId,
            mMerchantCompanyName,
            isPrivatePerson(),
            mPaymentCountry,
            mCity,
            mStreet,
            mStreetNumber,
            mZipCode,
            paymentOptions(),
            mIsRegisterEnabled,
            mPartialRefundsEnabled,
            mIsQRPrintEnabled,
            mIsQRSearchEnabled,
            mTransactionConfiguration,
            mIsDHLAccountEnabled,
            mIsOtpEnabled);
    }
    
    public AccountData accountData() throws MalformedURLException {
        // Falls back to the master account when the response carries no account object.
        return mKeyAccount != null ? mKeyAccount.toAccountData() : masterAccountData();
    }
    
    private AccountData masterAccountData() throws MalformedURLException {
        // Combines the merchant contact fields with derived values: the mapped registering state,
        // the decoded avatar, the language resolved through L8nUtilities, and the terms flag.
        return AccountData.create(
                true,
                mTalnetecId,
                accountRegisteringState(),
                mLogin,
                mMerchantEmail,
                mMerchantFirstName,
                mMerchantLastName,
                mMerchantBirthDay,
                parseAvatarString(mMerchantImage),
                L8nUtilities.getLanguageFromLocaleLanguage(mLanguage),
                mIsPinCodeSet,
                true,
                false,
                mIsOtpEnabled,
                null,
                mIsTcAccepted == 1);
    }

    /**
     * Maps the lowercase back-end state names one-to-one onto RegisteringState. "unknown" and any
     * other string, for example "Registered" with a capital letter, leave UNKNOWN. mMerchantState
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    private AccountData.RegisteringState accountRegisteringState() {
        AccountData.RegisteringState state = AccountData.RegisteringState.UNKNOWN;
        switch (mMerchantState) {
            case "registering":
                state = AccountData.RegisteringState.REGISTERING;
                break;
            case "registered":
                state = AccountData.RegisteringState.REGISTERED;
                break;
            case "confirmed":
                state = AccountData.RegisteringState.CONFIRMED;
                break;
            case "pending":
                state = AccountData.RegisteringState.PENDING;
                break;
            case "incomplete":
                state = AccountData.RegisteringState.INCOMPLETE;
                break;
            case "investigation":
                state = AccountData.RegisteringState.INVESTIGATION;
                break;
            case "suspended":
                state = AccountData.RegisteringState.SUSPENDED;
                break;
            case "blocked":
                state = AccountData.RegisteringState.BLOCKED;
                break;
            case "closed":
                state = AccountData.RegisteringState.CLOSED;
                break;
            case "successful":
                state = AccountData.RegisteringState.SUCCESSFUL;
                break;
            case "unknown":
            default:
                // Keep unknown.
        }
        return state;
    }
    
    public List<PaymentOption> paymentOptions() {
        return mPaymentOptions;
    }
    
    public boolean isRegistering() {
        // Calling equals on the constant makes this return false, rather than throw, when the
        // state is null.
        return STATE_REGISTERING.equals(mMerchantState);
    }
    
    private boolean isPrivatePerson() {
        return TYPE_PRIVATE == mCompanyType;
    }

    /**
     * Returns null for a null or empty value without touching Gson. Otherwise the string is parsed
     * as JSON into AccountImageEntity and converted; malformed JSON surfaces as
     * JsonSyntaxException, and MalformedURLException comes from toAccountImage.
     */
    private AccountImage parseAvatarString(String avatarValueFromBe) throws JsonSyntaxException, MalformedURLException {
        AccountImage image = null;
        if (!Strings.isNullOrEmpty(avatarValueFromBe)) {
            Gson gson = GeneralUtilities.createGSON();
            AccountImageEntity avatarFromBe = gson.fromJson(avatarValueFromBe, AccountImageEntity.class);
            image = avatarFromBe.toAccountImage();
        }
        return image;
    }

}
