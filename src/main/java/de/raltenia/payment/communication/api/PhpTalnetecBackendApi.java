/*
 * Declares the backend's multipart POST endpoints for Retrofit: the PartMap methods send each map
 * entry as one part, the image methods send one named byte part, and the Observable methods hand
 * back the raw Response for callers to convert.
 */
package de.raltenia.payment.communication.api;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

import rx.Observable;

/**
 * Retrofit interface to the PHP backend.
 */
public interface PhpTalnetecBackendApi {

    @Multipart
    @POST("/transaction/register-confirm")
    Observable<Response> sendRegisterConfirm(
            @PartMap Map registerConfirmMap);

    @Multipart
    @POST("/transaction/register")
    Observable<Response> sendTerminalValidationRequest(
            @PartMap Map terminalValidationRequestMap);

    /**
     * Returns Response directly rather than an Observable, so Retrofit runs this call
     * synchronously on the calling thread.
     */
    @Multipart
    @POST("/merchant/update")
    Response updateMerchantImage(
            @Part("merchant_image") TypedNamedByteArray imageBytes);

    @Multipart
    @POST("/account/update")
    Observable<Response> updateSubAccountImage(
            @Part("account_avatar") TypedNamedByteArray imageBytes);

    @Multipart
    @POST("/account/update")
    Observable<Response> updateKeyAccount(
            @PartMap Map keyAccountRequestMap);
}
