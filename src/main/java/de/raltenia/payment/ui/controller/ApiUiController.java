/*
 * Drives screen behaviour when a payment activity was launched by another app through an intent.
 * Most user exits call ApiController.onGoBack to hand control back to that app, and orientation,
 * refund-only mode and a fixed location are read from the launching intent's extras. The activity,
 * ApiController and type string are fixed at construction; the type is written into every intent
 * built by prepareActivityIntent, so LocalUiControllerFactory rebuilds the same controller kind in
 * the next activity.
 */
package de.raltenia.payment.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.google.common.base.Optional;
import com.talnetec.payment.api.TalnetecApi;

import de.raltenia.payment.event.handler.SimpleConfirmationHandler;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.location.FixedLocationMethod;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.controller.payment.ApiPaymentUiController;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.controller.printer.ApiPrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintReceiptInformation;
import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;
import de.raltenia.payment.ui.requests.FinishApiCallRequest;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.talnetec.androidphone.R;

import rx.Observable;

/**
 * Controller class to handle UI logic for underlying activity from an external app
 */
public class ApiUiController implements LocalUiController {
    private FragmentActivity mActivity;
    private ApiController mApiController;
    private String mType;

    public ApiUiController(FragmentActivity activity, ApiController apiController, String type) {
        this.mActivity = activity;
        this.mApiController = apiController;
        this.mType = type;
    }

    @Override
    public SimpleConfirmationHandler getForceUpdateHandler(ConfirmationEvent confirmationEvent) {
        // Replaces the event's listener with a wrapper that first runs the original action and
        // then returns to the calling app or starts the forced update; the event must already
        // carry a listener, since the wrapper calls it without a null check.
        final ConfirmationEvent.ConfirmationListener oldConfirmationListener = confirmationEvent.getConfirmationListener();
        confirmationEvent.setConfirmationListener(new ConfirmationEvent.ConfirmationListener() {
            @Override
            public void onNegativeAction() {
                oldConfirmationListener.onNegativeAction();
                mApiController.onGoBack(mActivity);
            }

            @Override
            public void onPositiveAction() {
                oldConfirmationListener.onPositiveAction();
                mApiController.onForceUpdate(mActivity);
            }
        });

        return new SimpleConfirmationHandler(mActivity, confirmationEvent);
    }

    @Override
    public NotificationFragment getNotificationForAccessDenial(AppAccessHelper appAccessHelper) {
        NotificationFragment notificationFragment = NotificationFragment.newInstance(
                NotificationFragment.Type.OK, mActivity.getString(R.string.concurrent_app_access_title),
                mActivity.getString(R.string.concurrent_app_access_app_message));
        notificationFragment.setPositiveAction(new DialogActionListener() {
            @Override
            public void onAction() {
                Intent intent = mActivity.getIntent();
                // A cancelled result is set only when FinishApiCallRequest derives one from the
                // launching intent; the activity finishes in either case.
                Optional<Intent> api = FinishApiCallRequest.getCancelledResultForAction(intent);
                if (api.isPresent()) {
                    mActivity.setResult(Activity.RESULT_OK, api.get());
                }
                mActivity.finish();
            }
        });

        return notificationFragment;
    }

    @Override
    public PaymentUiController getPaymentUiController() {
        return new ApiPaymentUiController(mActivity.getIntent());
    }

    @Override
    public PrintButtonController createPrintButtonController(Observable<Optional<PrintReceiptInformation>> printReceiptInformationObservable) {
        FragmentActivity activity = mActivity;
        // refund_only defaults to false when the caller did not set it.
        return new ApiPrintButtonController(activity, activity.getSupportFragmentManager(),
                new TransactionVatHelper(new VatCalculator()), printReceiptInformationObservable,
                activity.getIntent().getBooleanExtra("refund_only", false), "dialog_tag");
    }

    @Override
    public int getPreferredOrientation(Optional<String> merchantId) {
        Intent intent = mActivity.getIntent();
        // The orientation arrives as an enum ordinal; a missing extra means DEFAULT, and a value
        // outside the enum's range throws ArrayIndexOutOfBoundsException on the next line.
        int orientationOrdinal = intent.getIntExtra("orientation", TalnetecApi.Orientation.DEFAULT.ordinal());
        TalnetecApi.Orientation orientation = TalnetecApi.Orientation.values()[orientationOrdinal];

        // DEFAULT follows the force_portrait resource, e.g. true gives portrait and false
        // landscape; PORTRAIT gives portrait and every other value landscape.
        if (orientation == TalnetecApi.Orientation.DEFAULT) {
            // Force display to portrait
            if (mActivity.getResources().getBoolean(R.bool.force_portrait)) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else if (TalnetecApi.Orientation.PORTRAIT == orientation) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public boolean isAppAccessAllowed(AppAccessHelper appAccessHelper) {
        return appAccessHelper.isApiAccessGranted();
    }

    @Override
    public void logout(LogoutController logoutController) {
        // Hands control back to the calling app before the session is logged out.
        this.mApiController.onGoBack(mActivity); // go back to the external app
        logoutController.logout();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the press by returning true, whereas BasicUiController returns false.
        mApiController.onGoBack(mActivity); // go back to the external app
        return true;
    }

    @Override
    public Intent prepareActivityIntent(Intent intent) {
        // Works on a copy, leaving the passed intent untouched, and merges every extra of the
        // launching intent so the next activity sees the same orientation, refund_only and
        // additional_params values.
        Intent newIntent = new Intent(intent);
        newIntent.putExtras(mActivity.getIntent());
        newIntent.putExtra("extra.app.initiater", getType());
        // pass the result on to the calling app
        newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return newIntent;
    }

    @Override
    public LocationMethod getLocationMethod() {
        double[] additionalParams = mActivity.getIntent().getDoubleArrayExtra("additional_params");
        // Only the first two values of additional_params are used; an array with fewer than two
        // throws, and a missing extra gives null, meaning no fixed location.
        return (additionalParams != null) ? new FixedLocationMethod(additionalParams[0], additionalParams[1])
                : null;
    }

    public String getType() {
        return mType;
    }
}
