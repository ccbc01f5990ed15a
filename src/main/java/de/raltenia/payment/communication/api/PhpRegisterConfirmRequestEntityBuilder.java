/*
 * Turns a register-confirm payment request into the flat multipart part map that the
 * register-confirm endpoint receives. A caller starts with from(), which null-checks currency and
 * type. It then chains the optional setters, each of which stores one value and returns the same
 * builder, and calls buildMultiPartMap once everything is set. buildMultiPartMap reads every field
 * and leaves out missing or empty values. It formats money through AmountFormatHelper, attaches
 * the product image as a named byte part, flattens card data into separate keys and returns an
 * immutable copy.
 */
package de.raltenia.payment.communication.api;

import android.graphics.Bitmap;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.raltenia.payment.commons.AmountFormatHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.payment.PspType;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import retrofit.mime.TypedByteArray;

/**
 * A Builder for generating the information to send to PHP register confirm command.
 */
public class PhpRegisterConfirmRequestEntityBuilder {

    /**
     * Tag for the warning logged when a product image format is neither PNG nor JPEG.
     */
    private static final String LOG_TAG = PhpRegisterConfirmRequestEntityBuilder.class.getSimpleName();

    /**
     * Always sent as the amount part after formatAmountWithTwoDecimals; unlike the other amounts
     * it is a primitive and cannot be unset.
     */
    private final long mAmountInteger;

    /**
     * Currency code taken from the Currency passed to from(), so the builder holds only the
     * string; it is always sent as currency.
     */
    private final String mCurrencyCode;

    /**
     * Sent by its enum constant name as the type part.
     */
    private final PhpRegisterConfirmType mType;

    private PspType mPsp;

    private PhpTalnetecBackendApiFacade.Form mForm;

    private String mProductDescription;

    /**
     * Encoded image bytes; sent only when non-empty and paired with a PNG or JPEG
     * mProductImageCompressFormat.
     */
    private byte[] mProductImage;

    private Bitmap.CompressFormat mProductImageCompressFormat;

    /**
     * Boxed so that null can mean not set; each of these amounts goes through
     * formatAmountWithTwoDecimals, and its part is kept only if the formatted text is non-null and
     * non-empty.
     */
    private Long mTotalAmount;

    private Long mSurchargeValueInteger;

    private Long mTipInteger;

    private String mExternalId;

    private String mTerminalId;

    private String mTerminalVersion;

    private String mTerminalVendor;

    private String mTerminalModel;

    private PhpPayCode mPayCode;

    /**
     * When set, expands into account, iin and several optional card parts; when null, no card part
     * is sent at all.
     */
    private CardData mCardData;

    /**
     * Package-private and without checks; from() is the public entry that rejects a null currency
     * or type before reaching here.
     */
    PhpRegisterConfirmRequestEntityBuilder(
            final long amountInteger,
            final String currencyCode,
            final PhpRegisterConfirmType type) {

        mAmountInteger = amountInteger;
        mCurrencyCode = currencyCode;
        mType = type;
    }

    /**
     * Converts the Currency to its currency code up front, so a null currency fails here with a
     * message rather than later inside the constructor call.
     */
    public static PhpRegisterConfirmRequestEntityBuilder from(
            final long amountInteger,
            final Currency currency,
            final PhpRegisterConfirmType type) {

        Preconditions.checkNotNull(currency, "Currency can not be null");
        Preconditions.checkNotNull(type, "Type can not be null");

        return new PhpRegisterConfirmRequestEntityBuilder(
                amountInteger, currency.getCurrencyCode(), type);
    }

    public PhpRegisterConfirmRequestEntityBuilder psp(final PspType psp) {

        mPsp = psp;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder form(final PhpTalnetecBackendApiFacade.Form form) {

        mForm = form;
        return this;
    }

    /**
     * Copies the three product values out instead of keeping the Product, and null clears all
     * three, so a later product(null) cancels an earlier product.
     */
    public PhpRegisterConfirmRequestEntityBuilder product(final Product product) {

        if (product != null) {
            mProductImage = product.getDescriptionPicture();
            mProductDescription = product.getDescription();
            mProductImageCompressFormat = product.getCompressFormat();
        } else {
            mProductImage = null;
            mProductDescription = null;
            mProductImageCompressFormat = null;
        }
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder totalAmount(final Long totalAmount) {

        mTotalAmount = totalAmount;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder tip(final Long tipInteger) {

        mTipInteger = tipInteger;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder surcharge(final Long surchargeValueInteger) {

        mSurchargeValueInteger = surchargeValueInteger;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder externalId(final String externalId) {

        mExternalId = externalId;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder terminalId(final String terminalId) {

        mTerminalId = terminalId;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder terminalVersion(final String terminalVersion) {

        mTerminalVersion = terminalVersion;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder terminalVendor(final String terminalVendor) {

        mTerminalVendor = terminalVendor;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder terminalModel(final String terminalModel) {

        mTerminalModel = terminalModel;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder payCode(final PhpPayCode payCode) {

        mPayCode = payCode;
        return this;
    }

    public PhpRegisterConfirmRequestEntityBuilder cardData(final CardData card) {

        mCardData = card;
        return this;
    }

    /**
     * Reads the fields without changing them and builds a fresh map on each call, so it can be
     * called more than once.
     */
    public Map<String, Object> buildMultiPartMap() {

        // A mutable HashMap collects entries first because most parts are added conditionally; it
        // is frozen at the end.
        final Map<String, Object> map = Maps.newHashMap();
        map.put("currency", mCurrencyCode);
        map.put("type", mType.name());

        // A null form yields a null key, which addIfNotNullNorEmpty skips, so form is only sent
        // when set.
        addIfNotNullNorEmpty(map, "form", getFormParameterKey(mForm));

        addIfNotNullNorEmpty(map, "amount",
                AmountFormatHelper.formatAmountWithTwoDecimals(mAmountInteger));
        addIfNotNullNorEmpty(map, "total_amount",
                AmountFormatHelper.formatAmountWithTwoDecimals(mTotalAmount));
        addIfNotNullNorEmpty(map, "surcharge",
                AmountFormatHelper.formatAmountWithTwoDecimals(mSurchargeValueInteger));
        addIfNotNullNorEmpty(map, "tip",
                AmountFormatHelper.formatAmountWithTwoDecimals(mTipInteger));
        addIfNotNullNorEmpty(map, "desc", mProductDescription);

        // All three checks are needed: an empty array would give an empty file part, and without a
        // format no content type or file name can be chosen.
        if (mProductImage != null
                && mProductImage.length > 0
                && mProductImageCompressFormat != null) {

            final TypedByteArray typedImage;
            // PNG maps to image/png with image.png and JPEG to image/jpg with image.jpg; any other
            // format, such as WEBP, is logged and the image part is left out while the rest of the
            // map is still built.
            switch (mProductImageCompressFormat) {
                case PNG:
                    typedImage = new TypedNamedByteArray("image/png", mProductImage, "image.png");
                    break;
                case JPEG:
                    typedImage = new TypedNamedByteArray("image/jpg", mProductImage, "image.jpg");
                    break;
                default:
                    Log.w(LOG_TAG, "Unsupported image compression: " + mProductImageCompressFormat);
                    typedImage = null;
            }
            if (typedImage != null) {
                map.put("image", typedImage);
            }
        }

        if (mPsp != null) {
            map.put("psp", mPsp.capitalisedName());
        }

        addIfNotNullNorEmpty(map, "external_id", mExternalId);
        addIfNotNullNorEmpty(map, "terminal_id", mTerminalId);
        addIfNotNullNorEmpty(map, "terminal_version", mTerminalVersion);
        addIfNotNullNorEmpty(map, "vendor", mTerminalVendor);
        addIfNotNullNorEmpty(map, "model", mTerminalModel);
        if (mPayCode != null) {
            map.put("pay_code", mPayCode.stringValue());
        }

        if (mCardData != null) {

            // account and iin use put rather than the skipping helpers, so getMaskedPan and
            // getIsserIdentificationNumber must not return null: ImmutableMap.copyOf at the end
            // throws NullPointerException on a null value.
            map.put("account", mCardData.getMaskedPan());

            addIfPresent(map, "aid", mCardData.getAid());
            addIfPresent(map, "application_label", mCardData.getApplicationLabel());
            addIfPresent(map, "application_preferred_name",
                    mCardData.getApplicationPreferredName());

            map.put("iin", mCardData.getIsserIdentificationNumber());
            addIfPresent(map, "pan_seq", mCardData.getPanSeq());
            addIfPresent(map, "bank", mCardData.getBankCode());
            // icc carries the POS entry mode as text and is left out when the mode is null or its
            // text is empty.
            addIfNotNullNorEmpty(map, "icc",
                    mCardData.getPosEntryMode() != null
                            ? mCardData.getPosEntryMode().getAsString()
                            : null);

            // Expiry is sent only when both month and year are present, formatted by
            // formatCardDate as two-digit year followed by month.
            if (mCardData.getExpireMonth().isPresent()
                    && mCardData.getExpireYear().isPresent()) {

                map.put("expiry", formatCardDate(
                        mCardData.getExpireYear().get(),
                        mCardData.getExpireMonth().get()));
            }
            // An effective month of zero or less counts as no issue date; the effective year is
            // not checked on its own.
            if (mCardData.getEffectiveMonth() > 0) {
                map.put("issue_date", formatCardDate(
                        mCardData.getEffectiveYear(),
                        mCardData.getEffectiveMonth()));
            }

            // here we obtain the optional card scheme
            final Optional<String> cardScheme = CardScheme.getCardSchemeName(mCardData);
            if (cardScheme.isPresent()) {
                map.put("card_scheme", cardScheme.get().toLowerCase(Locale.US));
            }
        }

        // The result cannot be modified, and copyOf rejects null values, which is why optional
        // entries are skipped rather than stored as null.
        return ImmutableMap.copyOf(map);
    }

    /**
     * Strings.isNullOrEmpty treats an empty string the same as null, so the key is left out
     * entirely rather than sent empty.
     */
    private void addIfNotNullNorEmpty(final Map<String, Object> map,
                                      final String name,
                                      final String value) {
        if (!Strings.isNullOrEmpty(value)) {
            map.put(name, value);
        }
    }

    /**
     * Stores the value inside the Optional, not the Optional itself; an absent Optional leaves the
     * key out. The Optional itself must not be null.
     */
    private void addIfPresent(final Map<String, Object> map,
                              final String name,
                              final Optional<?> value) {

        if (value.isPresent()) {
            map.put(name, value.get());
        }
    }

    /**
     * Produces YYMM by subtracting 2000 from a four-digit year: year 2027 and month 3 give 2703,
     * year 2030 and month 11 give 3011.
     */
    private String formatCardDate(final int year, final int month) {
        return String.format(Locale.US, "%02d%02d", year - 2000, month);
    }

    /**
     * Maps each Form constant to text equal to its name, and null to null so the part is skipped.
     * The default branch is reached only if Form gains a constant not listed here, and building
     * the map then fails with IllegalArgumentException.
     */
    private String getFormParameterKey(final PhpTalnetecBackendApiFacade.Form form) {

        String formKey;

        // <editor-fold defaultstate="collapsed" desc="Accepted parameters for the "form" parameter are: \"MOTO\", \"POS\" or \"ECOM\".">
        if (form == null) {
            formKey = null;
        } else {
            switch (form) {
                case MOTO:
                    formKey = "MOTO";
                    break;
                case ECOM:
                    formKey = "ECOM";
                    break;
                case POS:
                    formKey = "POS";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown form type: " + form);
            }
        }
        // </editor-fold>

        return formKey;
    }

}
