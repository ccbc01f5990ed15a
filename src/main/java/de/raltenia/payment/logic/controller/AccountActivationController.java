/*
 * Sends a key-account update to the PHP backend and turns the reply into a success-or-error
 * signal. activateAccount copies the fields of AccountActivationData into a request builder and
 * builds a backend API bound to the token carried in that same data. It then maps the raw Retrofit
 * Response through PhpResponseConverter, so callers see either one null emission or an error. The
 * factory and converter are injected once and shared across calls.
 */
package de.raltenia.payment.logic.controller;

import de.raltenia.payment.communication.api.KeyAccountUpdateRequestEntity;
import de.raltenia.payment.communication.api.TalnetecBackendApiFactory;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpResponseConverter;
import de.raltenia.payment.communication.api.TypedNamedByteArray;
import de.raltenia.payment.communication.token.SimpleTokenBox;
import de.raltenia.payment.logic.data.AccountActivationData;

import javax.inject.Inject;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class AccountActivationController {

    private TalnetecBackendApiFactory mBackendApiFactory;
    private PhpResponseConverter mPhpResponseConverter;

    @Inject
    public AccountActivationController(TalnetecBackendApiFactory backendApiFactory, PhpResponseConverter responseConverter) {
        mBackendApiFactory = backendApiFactory;
        mPhpResponseConverter = responseConverter;
    }

    /**
     * The returned Observable emits null on success, and an exception raised while checking the
     * response reaches subscribers through onError, because map routes thrown exceptions there.
     * The request is built eagerly, but whether the network call waits for subscription depends on
     * updateKeyAccount.
     */
    public Observable<Void> activateAccount(AccountActivationData data) {

        // apply data to request entity
        KeyAccountUpdateRequestEntity.Builder builder = new KeyAccountUpdateRequestEntity.Builder();
        // Optional fields (first name, last name, image) are unwrapped with orNull, so an absent
        // value reaches the builder as null rather than as an Optional.
        builder.email(data.email())
                .firstName((String) data.firstName().orNull())
                .lastName((String) data.lastName().orNull())
                .birthday(data.birthday())
                .newPassword(data.newPassword())
                .oldPassword(data.oldPassword())
                .image((TypedNamedByteArray) data.image().orNull());

        // create api instance
        PhpTalnetecBackendApi backendApi = mBackendApiFactory.createPhpBackendApi(new SimpleTokenBox(data.backendApiToken()));
        // A new API instance is created on every call, so the token applies only to this request.
        // The builder's fields are flattened into a field map for the form-style update call.
        return backendApi.updateKeyAccount(builder.buildFieldMap()).map(new Func1<Response, Void>() {
            @Override
            public Void call(Response response) {
                // The return value is discarded. Only whether this call throws decides between
                // success and error.
                mPhpResponseConverter.checkSuccessOrThrow(response);
                return null;
            }
        });
    }
}
