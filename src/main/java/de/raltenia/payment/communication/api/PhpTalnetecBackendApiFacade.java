/*
 * Wraps the Retrofit backend interface so that callers pass domain values instead of part maps and
 * get converted entities back. registerConfirm flattens its optional-parameter holder into nulls
 * and hands everything to PhpRegisterConfirmRequestEntityBuilder to build the part map. It then
 * sends the map and maps the Response through PhpResponseConverter; terminal validation and the
 * image updates follow the same send-then-convert path. The two image methods share
 * imageToTypedNamedByteArray to choose a content type. The injected API and converter are the only
 * state, and they are assigned once in the constructor.
 */
package de.raltenia.payment.communication.api;

import android.graphics.Bitmap;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.reflect.TypeToken;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.communication.beconnector.entity.MerchantResponseEntity;
import de.raltenia.payment.communication.beconnector.entity.PhpRegisterConfirmResponseEntity;
import de.raltenia.payment.communication.beconnector.entity.TerminalValidityRequestEntity;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.logic.transaction.AdyenUtils;

import java.util.Currency;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * A facade class, that provides the needed API, hiding the needed data conversions and mappings.
 */
public class PhpTalnetecBackendApiFacade {

    private static final String LOG_TAG = PhpTalnetecBackendApiFacade.class.getSimpleName();

    private final PhpTalnetecBackendApi mBackendApi;
    private final PhpResponseConverter mResponseConverter;

    @Inject
    public PhpTalnetecBackendApiFacade(final PhpTalnetecBackendApi backendApi,
                                       final PhpResponseConverter responseConverter) {

        mBackendApi = backendApi;
        mResponseConverter = responseConverter;
    }

    /**
     * Sends a register confirm request for an online payment.
     *
     * @param paymentAmountInteger the amount that the payment registration is created for
     * @param paymentCurrency the currency that the payment registration is created for
     * @param optionalParameters the optional parameters for this request
     * @return the converted register confirm response
     */
    public Observable<PhpRegisterConfirmResponseEntity> registerConfirm(
            final long paymentAmountInteger,
            final Currency paymentCurrency,
            final PhpRegisterConfirmType type,
            final PspType psp,
            final RegisterConfirmRequestOptionalParameters optionalParameters) {

        // A null optionalParameters is allowed and makes every optional value null; present
        // Optionals are unwrapped with orNull, so the builder sees plain nullable values. The map
        // is built now, at call time, so a null currency, type or psp throws here directly rather
        // than through the Observable.
        final Map<String, Object> requestEntityMap = buildRequestEntityMap(
                paymentAmountInteger,
                paymentCurrency,
                type,
                psp,
                optionalParameters != null ? optionalParameters.form().orNull() : null,
                optionalParameters != null ? optionalParameters.product().orNull() : null,
                optionalParameters != null ? optionalParameters.totalAmount().orNull() : null,
                optionalParameters != null ? optionalParameters.surchargeInteger().orNull() : null,
                optionalParameters != null ? optionalParameters.tipInteger().orNull() : null,
                optionalParameters != null ? optionalParameters.externalId().orNull() : null,
                optionalParameters != null ? optionalParameters.terminalId().orNull() : null,
                optionalParameters != null ? optionalParameters.terminalVersion().orNull() : null,
                optionalParameters != null ? optionalParameters.terminalVendor().orNull() : null,
                optionalParameters != null ? optionalParameters.terminalModel().orNull() : null,
                optionalParameters != null ? optionalParameters.payCode().orNull() : null,
                optionalParameters != null ? optionalParameters.cardData().orNull() : null
        );

        // Conversion runs inside map, so an exception thrown by PhpResponseConverter reaches
        // subscribers as onError instead of an emitted item.
        return mBackendApi.sendRegisterConfirm(requestEntityMap)
                .map(new Func1<Response, PhpRegisterConfirmResponseEntity>() {
                    @Override
                    public PhpRegisterConfirmResponseEntity call(final Response response) {
                        return convertResponse(response);
                    }
                });
    }

    /**
     * Turns the terminal name into a device id via AdyenUtils and sends it with PSP ADYEN to the
     * register endpoint; the emitted Void is always null, so subscribers learn only success or
     * failure.
     */
    public Observable<Void> validateAdyenTerminalForMerchant(final String adyenTerminalName) {

        final String formattedTerminalId = AdyenUtils.getDeviceIdFromName(adyenTerminalName);
        final TerminalValidityRequestEntity terminalValidityRequestEntity =
                new TerminalValidityRequestEntity(PspType.ADYEN, formattedTerminalId);
        return mBackendApi.sendTerminalValidationRequest(terminalValidityRequestEntity.toMultipartMap())
                .map(new Func1<Response, Void>() {
                    // The TypeToken subclass keeps the generic type PhpBackendResponseEntity of
                    // Void at runtime, which the converter needs despite erasure.
                    @Override
                    public Void call(final Response response) {
                        return mResponseConverter
                                .convert(response, new TypeToken<PhpBackendResponseEntity<Void>>() {});
                    }
                });
    }

    /**
     * Updates the merchants image.
     * @param imageBytes the image as byte array
     * @param format the format the image is encoded in as given by byte array
     * @return updated merchants data
     */
    public MerchantResponseEntity updateMerchantImage(final byte[] imageBytes, final Bitmap.CompressFormat format) {

        // format must not be null: switching on a null enum in imageToTypedNamedByteArray throws
        // NullPointerException.
        final TypedNamedByteArray typedImage = imageToTypedNamedByteArray(imageBytes, format);
        // Blocks the calling thread until the response arrives, because this API method returns
        // Response rather than an Observable.
        final Response response = mBackendApi.updateMerchantImage(typedImage);

        // The anonymous TypeToken records the full generic type so the converter is told to read a
        // MerchantResponseEntity payload.
        return mResponseConverter.convert(
                response, new TypeToken<PhpBackendResponseEntity<MerchantResponseEntity>>() {});
    }

    /**
     * Updates a subaccount image.
     * @param imageBytes the image as byte array
     * @param format the format the image is encoded in as given by byte array
     */
    public Observable<Void> updateAccountImage(final byte[] imageBytes, final Bitmap.CompressFormat format) {

        final TypedNamedByteArray typedImage = imageToTypedNamedByteArray(imageBytes, format);
        return mBackendApi.updateSubAccountImage(typedImage).map(new Func1<Response, Void>() {
            @Override
            public Void call(final Response response) {
                // Only success is checked here; no body is converted, and the value emitted is
                // null, as Void requires.
                mResponseConverter.checkSuccessOrThrow(response);
                return null;
            }
        });
    }

    /**
     * Converts image to TypedNamedByteArray considering the input format.
     *
     * @param imageBytes the image as byte array
     * @param format the format the image is encoded in as given by byte array
     * @return image as TypedNamedByteArray
     */
    private TypedNamedByteArray imageToTypedNamedByteArray(final byte[] imageBytes,
                                                           final Bitmap.CompressFormat format) {

        final TypedNamedByteArray typedImage;
        // PNG and JPEG get a content type and a file name; any other format is logged and gives
        // null.
        switch (format) {
            case PNG:
                typedImage = new TypedNamedByteArray("image/png", imageBytes, "image.png");
                break;
            case JPEG:
                typedImage = new TypedNamedByteArray("image/jpg", imageBytes, "image.jpg");
                break;
            default:
                Log.w(LOG_TAG, "Unsupported image compression: " + format);
                typedImage = null;
        }
        return typedImage;
    }

    private Map<String, Object> buildRequestEntityMap(
            final long paymentAmountInteger,
            final Currency paymentCurrency,
            final PhpRegisterConfirmType type,
            final PspType psp,
            final Form form,
            final Product product,
            final Long totalAmount,
            final Long surchargeInteger,
            final Long tipInteger,
            final String externalId,
            final String terminalId,
            final String terminalVersion,
            final String terminalVendor,
            final String terminalModel,
            final PhpPayCode payCode,
            final CardData card) {

        // from() on the builder already checks currency and type; psp is checked only here,
        // because the builder's psp setter accepts null and would then simply leave the part out.
        Preconditions.checkNotNull(paymentCurrency);
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(psp);

        // Every setter is called even with null values; the builder treats null as not set, so
        // missing values produce no part.
        return PhpRegisterConfirmRequestEntityBuilder.from(
                paymentAmountInteger, paymentCurrency, type)
                .psp(psp)
                .form(form)
                .product(product)
                .totalAmount(totalAmount)
                .surcharge(surchargeInteger)
                .tip(tipInteger)
                .externalId(externalId)
                .terminalId(terminalId)
                .terminalVersion(terminalVersion)
                .terminalVendor(terminalVendor)
                .terminalModel(terminalModel)
                .payCode(payCode)
                .cardData(card)
                .buildMultiPartMap();
    }

    private PhpRegisterConfirmResponseEntity convertResponse(final Response response) throws RetrofitError {

        // The anonymous TypeToken subclass passes the full generic type PhpBackendResponseEntity
        // of PhpRegisterConfirmResponseEntity to the converter despite erasure.
        return mResponseConverter.convert(response,
                new TypeToken<PhpBackendResponseEntity<PhpRegisterConfirmResponseEntity>>() {});
    }

    /**
     * Each constant is sent under its own name as the form part by
     * PhpRegisterConfirmRequestEntityBuilder.
     */
    public static enum Form {
        ECOM, MOTO, POS
    }

    /**
     * An Auto-Parcel value to hold any optional parameters for a register confirm request.
     *
     * <p>All the values are holded in an {@link com.google.common.base.Optional}
     * to represent a non-existing value.</p>
     */
    public abstract static class RegisterConfirmRequestOptionalParameters implements Parcelable {

        /**
         * The package-private constructor keeps subclasses within this package; instances come
         * from Builder.create, which returns the AutoParcel_ implementation.
         */
        RegisterConfirmRequestOptionalParameters() {
        }


        /**
         * Each accessor returns an Optional, which registerConfirm unwraps with orNull before
         * building the request.
         */
        public abstract Optional<Form> form();

        public abstract Optional<Product> product();

        public abstract Optional<Long> totalAmount();

        public abstract Optional<Long> surchargeInteger();

        public abstract Optional<Long> tipInteger();

        public abstract Optional<String> externalId();

        public abstract Optional<String> terminalId();

        public abstract Optional<String> terminalVersion();

        public abstract Optional<String> terminalVendor();

        public abstract Optional<String> terminalModel();

        public abstract Optional<PhpPayCode> payCode();

        public abstract Optional<CardData> cardData();

        /**
         * Collects nullable values and turns each into an Optional in create; fields never set
         * become absent. Each create call builds a new object from the values held at that moment.
         */
        public static class Builder {

            private Form mForm;
            private Product mProduct;
            private Long mTotalAmount;
            private Long mSurchargeAmount;
            private Long mTipAmount;
            private String mExternalId;
            private String mTerminalId;
            private String mTerminalVersion;
            private String mTerminalVendor;
            private String mTerminalModel;
            private PhpPayCode mPayCode;
            private CardData mCardData;

            public Builder form(final Form form) {
                mForm = form;
                return this;
            }

            public Builder product(final Product product) {
                mProduct = product;
                return this;
            }

            public Builder totalAmount(final Long totalAmount) {
                mTotalAmount = totalAmount;
                return this;
            }

            /**
             * Stored as the surcharge amount and exposed on the created object as
             * surchargeInteger().
             */
            public Builder surchargeAmount(final Long surchargeAmount) {
                mSurchargeAmount = surchargeAmount;
                return this;
            }

            public Builder tipAmount(final Long tipAmount) {
                mTipAmount = tipAmount;
                return this;
            }

            public Builder externalId(final String externalId) {
                mExternalId = externalId;
                return this;
            }

            public Builder terminalId(final String id) {
                mTerminalId = id;
                return this;
            }

            public Builder terminalVersion(final String version) {
                mTerminalVersion = version;
                return this;
            }

            public Builder terminalVendor(final String vendor) {
                mTerminalVendor = vendor;
                return this;
            }

            public Builder terminalModel(final String model) {
                mTerminalModel = model;
                return this;
            }

            public Builder payCode(final PhpPayCode payCode) {
                mPayCode = payCode;
                return this;
            }

            /**
             * Wraps each field with Optional.fromNullable, so a null field becomes
             * Optional.absent() and no accessor of the result returns null.
             */
            public RegisterConfirmRequestOptionalParameters create() {

                return new AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters(
                        Optional.fromNullable(mForm),
                        Optional.fromNullable(mProduct),
                        Optional.fromNullable(mTotalAmount),
                        Optional.fromNullable(mSurchargeAmount),
                        Optional.fromNullable(mTipAmount),
                        Optional.fromNullable(mExternalId),
                        Optional.fromNullable(mTerminalId),
                        Optional.fromNullable(mTerminalVersion),
                        Optional.fromNullable(mTerminalVendor),
                        Optional.fromNullable(mTerminalModel),
                        Optional.fromNullable(mPayCode),
                        Optional.fromNullable(mCardData));
            }
        }
    }
}
