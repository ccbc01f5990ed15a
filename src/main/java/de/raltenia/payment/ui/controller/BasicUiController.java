/*
 * Drives screen behaviour when the payment app is used directly rather than launched by another
 * app. It finishes the activity after force-update decisions, sends the user home on access
 * denial, takes orientation from a resource or a stored per-merchant preference, and sends logout
 * to LoginActivity. Intents it prepares are tagged with the type string so
 * LocalUiControllerFactory picks this controller again in the next activity.
 */
package de.raltenia.payment.ui.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.event.handler.SimpleConfirmationHandler;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.controller.payment.BasicPaymentUiController;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.controller.printer.DefaultPrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintReceiptInformation;
import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.talnetec.androidphone.R;

import rx.Observable;

/**
 * Controller class to handle UI logic for underlying activity in the app
 */
public class BasicUiController implements LocalUiController {

    /**
     * Both are fixed at construction; the type is what prepareActivityIntent stores under
     * extra.app.initiater.
     */
    private final FragmentActivity mActivity;
    private final String mType;

    public BasicUiController(FragmentActivity activity, String type) {
        // A null activity fails here with NullPointerException instead of later inside a callback.
        Preconditions.checkNotNull(activity);
        this.mActivity = activity;
        this.mType = type;
    }

    @Override
    public SimpleConfirmationHandler getForceUpdateHandler(ConfirmationEvent confirmationEvent) {
        final ConfirmationEvent.ConfirmationListener oldConfirmationListener = confirmationEvent.getConfirmationListener();
        // Both choices run the original listener first and then finish the activity; the event
        // must already hold a listener.
        confirmationEvent.setConfirmationListener(new ConfirmationEvent.ConfirmationListener() {
            @Override
            public void onNegativeAction() {
                oldConfirmationListener.onNegativeAction();
                mActivity.finish();
            }

            @Override
            public void onPositiveAction() {
                oldConfirmationListener.onPositiveAction();
                mActivity.finish();
            }
        });

        return new SimpleConfirmationHandler(mActivity, confirmationEvent);
    }

    @Override
    public NotificationFragment getNotificationForAccessDenial(final AppAccessHelper appAccessHelper) {
        NotificationFragment sheetNotificationFragment = NotificationFragment.newInstance(
                NotificationFragment.Type.OK, mActivity.getString(R.string.concurrent_app_access_title),
                mActivity.getString(R.string.concurrent_app_access_api_message));
        sheetNotificationFragment.setPositiveAction(new DialogActionListener() {
            @Override
            public void onAction() {
                // When main access is still not granted, the home screen is started in a new task;
                // otherwise nothing further happens here.
                if (!appAccessHelper.isMainAccessGranted()) {
                    // send the user to the home screen
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(i);
                }
            }
        });

        return sheetNotificationFragment;
    }

    @Override
    public PaymentUiController getPaymentUiController() {
        return new BasicPaymentUiController();
    }

    @Override
    public PrintButtonController createPrintButtonController(Observable<Optional<PrintReceiptInformation>> printReceiptInformationObservable) {
        FragmentActivity activity = mActivity;
        // The activity must be a ToplevelActivity; any other one throws IllegalStateException
        // naming both classes. The print controller receives the application context rather than
        // the activity.
        Preconditions.checkState(activity instanceof ToplevelActivity,
                activity.getClass().getSimpleName() + " type must inherit " + ToplevelActivity.class.getSimpleName());

        return new DefaultPrintButtonController(activity.getApplicationContext(), activity.getSupportFragmentManager(),
                activity.getResources(), new TransactionVatHelper(new VatCalculator()),
                printReceiptInformationObservable, "dialog_tag");
    }

    @Override
    public int getPreferredOrientation(Optional<String> merchantId) {
        // force_portrait wins; otherwise a stored preference for the merchant is used if one
        // exists, and everything else, including an absent merchant id, falls back to landscape.
        // For example, force_portrait false and no stored value give landscape.
        if (mActivity.getResources().getBoolean(R.bool.force_portrait)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (merchantId.isPresent()) {
            Optional<Integer> userPref = PreferencesHelper.getUserPreferredOrientation(mActivity, merchantId.get());
            if (userPref.isPresent()) {
                return userPref.get();
            }
        }

        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isAppAccessAllowed(AppAccessHelper appAccessHelper) {
        return appAccessHelper.isMainAccessGranted();
    }

    @Override
    public void logout(LogoutController logoutController) {
        Intent myIntent = new Intent(mActivity, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task instead of
        // stacking a new one on top.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // prepareActivityIntent will put extra app initiater to basic app
        myIntent = prepareActivityIntent(myIntent);
        mActivity.startActivity(myIntent);
        // The login screen is started before the session is logged out.
        logoutController.logout();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Intent prepareActivityIntent(Intent intent) {
        // Unlike the API controllers, this modifies and returns the passed intent itself and
        // leaves its flags unchanged.
        intent.putExtra("extra.app.initiater", getType());
        return intent;
    }

    @Override
    public LocationMethod getLocationMethod() {
        // no location method in basic UI
        return null;
    }

    public String getType() {
        return mType;
    }
}
