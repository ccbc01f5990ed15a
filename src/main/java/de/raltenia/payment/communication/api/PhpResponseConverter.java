/*
 * Turns a Retrofit response from the PHP backend into either its success payload or a thrown
 * RetrofitError. Both public entry points first parse the whole body with Gson into the
 * PhpBackendResponseEntity envelope described by the caller's TypeToken. When the envelope reports
 * success, convert returns its payload and checkSuccessOrThrow simply returns. When it reports
 * failure, both build a new Response carrying the status code and message from the JSON and throw
 * it as an HTTP error. A missing body or a body Gson cannot parse becomes a conversion error
 * instead.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * Converts a HTTP response depending on its PHP-specific content
 */
public class PhpResponseConverter {
    /**
     * Built once in the constructor and shared by every converter this class creates.
     */
    private final Gson mGson;

    @Inject
    public PhpResponseConverter(GsonBuilder gson) {
        // create() takes a snapshot of the builder's settings, so later changes to the injected
        // builder do not reach this instance.
        mGson = gson.create();
    }

    /**
     * Callers must pass the full envelope type so that Gson can reach the generic payload type
     * through the TypeToken.
     */
    public <SuccessType> SuccessType convert(
            Response rawResponse,
            TypeToken<PhpBackendResponseEntity<SuccessType>> wrapperType
    ) throws RetrofitError {
        PhpBackendResponseEntity<SuccessType> wrapperResponse =
                convertToPhpBackendResponseEntity(rawResponse, wrapperType);
        // The raw response is passed again because its URL, headers and body are needed to build
        // any error.
        return convertToSuccessType(wrapperResponse, rawResponse, wrapperType);
    }

    /**
     * Use this for calls whose success carries no payload; a successful envelope's response
     * content is never read.
     */
    public void checkSuccessOrThrow(Response rawResponse) throws RetrofitError {
        // The anonymous subclass keeps the Void type argument at runtime, which Gson needs to pick
        // the envelope type.
        TypeToken<PhpBackendResponseEntity<Void>> wrapperType = new TypeToken<PhpBackendResponseEntity<Void>>() {
        };
        PhpBackendResponseEntity<Void> wrapperResponse =
                convertToPhpBackendResponseEntity(rawResponse, wrapperType);

        String url = rawResponse.getUrl();
        GsonConverter converter = new GsonConverter(mGson);
        if (!wrapperResponse.isSuccess()) {
            Optional<? extends PhpResponseStatusEntity> phpStatusOptional = wrapperResponse.getStatus();
            // A failed envelope with no status throws IllegalArgumentException, not a
            // RetrofitError, so it will not reach RetrofitErrorDispatcher as a Retrofit failure.
            Preconditions.checkArgument(phpStatusOptional.isPresent(), "Something went wrong since response arrived without status");
            PhpResponseStatusEntity phpStatus = phpStatusOptional.get();
            int code = phpStatus.getHttpCode();
            String message = phpStatus.getMessage().or("<no status response message>");
            Response errorResponse = createErrorResponse(code, message, rawResponse);
            // The converter and envelope type are attached so that handlers can call getBodyAs to
            // parse the body back into the envelope.
            throw RetrofitError.httpError(url, errorResponse, converter, wrapperType.getType());
        }
    }

    private <SuccessType> PhpBackendResponseEntity<SuccessType> convertToPhpBackendResponseEntity(
            Response rawResponse,
            TypeToken<PhpBackendResponseEntity<SuccessType>> wrapperType
    ) throws RetrofitError {
        // Passed as the type argument of conversionError below.
        Class currentClass = getClass();
        String url = rawResponse.getUrl();
        TypedInput responseBody = rawResponse.getBody();

        // Without a body there is nothing to parse; unexpectedError leaves the response out of the
        // error, so the dispatcher routes it to handleGeneralRetrofitError.
        if (responseBody == null) {
            throw RetrofitError.unexpectedError(url, new Exception("Body is missing in the response"));
        }

        GsonConverter converter = new GsonConverter(mGson);
        try {
            // fromBody returns Object, so the cast to the envelope's generic type cannot be
            // checked at runtime.
            @SuppressWarnings("unchecked") // cast of Object to PhpBackendResponseEntity<SuccessType>
            PhpBackendResponseEntity<SuccessType> wrapperResponse = (PhpBackendResponseEntity<SuccessType>)
                    converter.fromBody(responseBody, wrapperType.getType());
            return wrapperResponse;
        } catch (ConversionException conversionException) {
            // Keeping the ConversionException as the cause makes RetrofitErrorDispatcher route
            // this to handleResponseParseError.
            throw RetrofitError.conversionError(url, rawResponse, converter, currentClass, conversionException);
        }
    }

    private <SuccessType> SuccessType convertToSuccessType(
            PhpBackendResponseEntity<SuccessType> wrapperResponse,
            Response rawResponse,
            TypeToken<PhpBackendResponseEntity<SuccessType>> wrapperType
    ) throws RetrofitError {
        Class currentClass = getClass();
        String url = rawResponse.getUrl();
        GsonConverter converter = new GsonConverter(mGson);

        if (wrapperResponse.isSuccess()) {
            Optional<SuccessType> successEntity = wrapperResponse.getResponse();
            if (successEntity.isPresent()) {
                return successEntity.get();
            } else {
                // A success flag without a payload is treated as a parse failure, not as an HTTP
                // error.
                ConversionException conversionException = new ConversionException("Json response doesn't " +
                        "contain the success entity of type");
                throw RetrofitError.conversionError(url, rawResponse, converter, currentClass, conversionException);
            }

        } else {
            // Same failure path as checkSuccessOrThrow: the JSON status replaces the transport
            // status.
            Optional<? extends PhpResponseStatusEntity> phpStatusOptional = wrapperResponse.getStatus();
            Preconditions.checkArgument(phpStatusOptional.isPresent(), "Something went wrong since response arrived without status");
            PhpResponseStatusEntity phpStatus = phpStatusOptional.get();
            int code = phpStatus.getHttpCode();
            String message = phpStatus.getMessage().or("<no status response message>");
            Response errorResponse = createErrorResponse(code, message, rawResponse);
            throw RetrofitError.httpError(url, errorResponse, converter, wrapperType.getType());
        }
    }

    /**
     * For example, a raw HTTP 200 whose JSON status has code 401 yields a Response with status
     * 401, so the dispatcher calls handleSessionTimeout instead of treating the call as
     * successful.
     */
    private Response createErrorResponse(int code, String message, Response originalResponse) {
        return new Response(originalResponse.getUrl(), code, message, originalResponse.getHeaders(),
                        originalResponse.getBody());
    }
}
