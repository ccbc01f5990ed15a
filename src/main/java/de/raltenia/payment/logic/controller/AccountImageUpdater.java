/*
 * Uploads a bitmap as an account image and keeps the cached image in the session data in step with
 * it. The sub-account path converts the bitmap and rewrites the session's image right away,
 * keeping the previous URLs, then returns the facade's upload Observable. The master path
 * postpones all work until subscription, uploads synchronously, and stores whatever image the
 * server's merchant response reports. Both paths share one SessionDataController as the holder of
 * the current account image.
 */
package de.raltenia.payment.logic.controller;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.ImageProcessingHelper;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.beconnector.entity.MerchantResponseEntity;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.logic.data.SessionData;

import java.net.MalformedURLException;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;

public class AccountImageUpdater {

    private SessionDataController mSessionDataController;
    private PhpTalnetecBackendApiFacade mBackendApi;

    @Inject
    public AccountImageUpdater(SessionDataController sessionDataController, PhpTalnetecBackendApiFacade backendApi) {
        mSessionDataController = sessionDataController;
        mBackendApi = backendApi;
    }

    /**
     * Conversion and the session update run at call time, not on subscribe. The session therefore
     * shows the new bytes even if the upload is never subscribed or later fails.
     */
    public Observable<Void> updateSubAccountImage(final Bitmap bitmap) {
        byte[] byteArray = ImageProcessingHelper.bitmapToByteArray(bitmap);

        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        // With no session or no account data, the local update is skipped but the upload still
        // happens.
        if (sessionData.isPresent() && sessionData.get().accountData() != null) {
            AccountData accountData = sessionData.get().accountData();
            AccountImage subaccountImage = (AccountImage) accountData.accountImage().orNull();

            Uri previewUrl = null;
            Uri thumbnailUrl = null;
            Uri originalUrl = null;
            // Without a previous image, all three URLs stay null, and the new AccountImage carries
            // only the bytes.
            if (subaccountImage != null) {
                previewUrl = (Uri) subaccountImage.previewUrl().orNull();
                thumbnailUrl = subaccountImage.thumbnailUrl();
                originalUrl = (Uri) subaccountImage.originalUrl().orNull();
            }

            // keep the old urls, replace the image data
            AccountImage newSubaccountImage = AccountImage.create(thumbnailUrl, originalUrl, previewUrl, byteArray);
            mSessionDataController.updateCurrentAccountImage(newSubaccountImage);
        }

        return mBackendApi.updateAccountImage(byteArray, Bitmap.CompressFormat.JPEG) ;
    }

    /**
     * Update the master account image.
     * @return An observable that completes once the session data holds the new account image
     */
    public Observable<Void> updateMasterAccountImage(final Bitmap bitmap) {
        // Observable.create defers the work, so each subscription converts and uploads again.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                byte[] byteArray = ImageProcessingHelper.bitmapToByteArray(bitmap);
                // Runs on whatever thread subscribes. This call sits outside the try, so only the
                // MalformedURLException from the block below is translated here.
                MerchantResponseEntity response = mBackendApi.updateMerchantImage(byteArray, Bitmap.CompressFormat.JPEG);
                try {
                    // update the session data's master account image
                    AccountImage newAccountImage = (AccountImage) response.accountData().accountImage().orNull();
                    mSessionDataController.updateCurrentAccountImage(newAccountImage);
                    // Exactly one null item is emitted before completion, matching the Void
                    // element type.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (MalformedURLException e) {
                    // Only a fixed message is passed on. The original exception is not attached as
                    // the cause.
                    subscriber.onError(new RuntimeException("Failed to parse accountImage urls"));
                }
            }
        });
    }
}
