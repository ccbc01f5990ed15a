/*
 * Supplies the web receipt dialog's presenter for one transaction. The transaction id and default
 * email given to the constructor go into every presenter it provides, while the tracker, logout
 * controller, resources and backend API come from the graph.
 */
package de.raltenia.payment.ui.payment.receipt;

import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.injection.ActivityModule;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptInteractor;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptPresenter;

/**
 * Adds to the graph built from ActivityModule, which must supply the four parameters of the
 * provider method below.
 */
@Module(injects = SendWebReceiptDialog.class, addsTo = ActivityModule.class)
public class SendWebReceiptModule {

    private final String mTransactionId;
    private final String mDefaultEmail;

    public SendWebReceiptModule(final String defaultEmail, final String transactionId) {
        mTransactionId = transactionId;
        mDefaultEmail = defaultEmail;
    }

    @Provides
    public SendWebReceiptPresenter provideSendWebReceiptPresenter(final EventTracker eventTracker,
            final LogoutController logoutController, final Resources resources,
            final JavaTalnetecBackendApi backendApi) {

        // A new interactor on each call, sharing the transaction id with the presenter.
        final SendWebReceiptInteractor interactor = new SendWebReceiptInteractor(mTransactionId,
                backendApi);

        return new SendWebReceiptPresenter(mTransactionId, mDefaultEmail, eventTracker,
                logoutController, interactor, resources);
    }
}
