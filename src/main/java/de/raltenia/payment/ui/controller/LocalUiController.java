/*
 * Defines the per-launch-mode screen behaviour that activities delegate to: force-update and
 * access-denial dialogs, payment and print controllers, orientation, logout, back handling, intent
 * preparation and location. LocalUiControllerFactory chooses the implementation from the launching
 * intent.
 */
package de.raltenia.payment.ui.controller;

import android.content.Intent;

import com.google.common.base.Optional;

import de.raltenia.payment.event.handler.SimpleConfirmationHandler;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.controller.printer.PrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintReceiptInformation;
import de.raltenia.payment.ui.general.NotificationFragment;

import rx.Observable;

/**
 * Controller interface defining what each controller type needs to handle or control
 */
public interface LocalUiController {

    SimpleConfirmationHandler getForceUpdateHandler(ConfirmationEvent confirmationEvent);

    NotificationFragment getNotificationForAccessDenial(AppAccessHelper appAccessHelper);

    PaymentUiController getPaymentUiController();

    PrintButtonController createPrintButtonController(Observable<Optional<PrintReceiptInformation>> printReceiptInformationObservable);

    int getPreferredOrientation(Optional<String> merchantId);

    boolean isAppAccessAllowed(AppAccessHelper appAccessHelper);

    void logout(LogoutController logoutController);

    boolean onBackPressed();

    /**
     * Implementations put their type under extra.app.initiater, so an activity started with the
     * returned intent gets the same controller kind.
     */
    Intent prepareActivityIntent(Intent intent);

    /**
     * May return null; the shown implementations do so when no fixed location is available.
     */
    LocationMethod getLocationMethod();
}
