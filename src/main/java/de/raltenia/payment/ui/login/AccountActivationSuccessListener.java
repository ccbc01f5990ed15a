package de.raltenia.payment.ui.login;

import de.raltenia.payment.logic.data.AccountActivationData;

/**
 * Defines an interface that can be used to watch the success of the account
 * activation process.
 */
public interface AccountActivationSuccessListener {
    /**
     * Receives the data of the account whose activation succeeded.
     */
    void onAccountActivated(AccountActivationData data);

    void showLoginScreen();
}
