/*
 * Keeps the app's one current SessionData and replaces it whole on every change instead of
 * mutating it. Each update method reads the present value, builds a new SessionData from it and
 * stores that back through setCurrentSessionData. While no session is stored, every update does
 * nothing, so a session has to be put in place with setCurrentSessionData first. All reads and
 * writes go through methods synchronized on this instance, so one read-modify-write update cannot
 * interleave with another.
 */
package de.raltenia.payment.logic.controller;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.melnevan.fjava.Lens;

/**
 * Session data holder that centrally stores the current session.
 */
@Singleton
public class SessionDataController {

    /**
     * Null means no session; callers only ever see this field wrapped by getCurrentSessionData,
     * where null becomes an absent Optional.
     */
    private SessionData mCurrentSessionData;

    @Inject
    public SessionDataController() {
        setCurrentSessionData(null);
    }

    synchronized void setCurrentSessionData(SessionData sessionData) {
        mCurrentSessionData = sessionData;
    }

    /**
     * A null argument keeps the matching part of the current session and a non-null one replaces
     * it; the credentials provider is always carried over. Example: passing only merchantData
     * gives a session with the old VAT data, account and payment options and the new merchant.
     */
    synchronized void updateCurrentSessionData(AccountData accountData,
            MerchantData merchantData,
            SessionData.SessionVatData vatData, PaymentOptionsProvider paymentOptionsProvider) {
        Optional<SessionData> currentSessionDataOptional = getCurrentSessionData();
        if (currentSessionDataOptional.isPresent()) {
            SessionData currentSessionData = currentSessionDataOptional.get();
            SessionData newSessionData = SessionData.create(
                    (vatData == null) ? currentSessionData.vatData() : vatData,
                    (merchantData == null) ? currentSessionData.merchantData() : merchantData,
                    (accountData == null) ? currentSessionData.accountData() : accountData,
                    (paymentOptionsProvider == null)
                            ? currentSessionData.paymentOptionsProvider()
                            : paymentOptionsProvider,
                    currentSessionData.credentialsProvider()
            );
            setCurrentSessionData(newSessionData);
        }
    }

    synchronized void updateCurrentAccountPinCodeState(boolean newPinCodeState) {
        Optional<SessionData> sessionData = getCurrentSessionData();
        if (sessionData.isPresent()) {
            // Chains a lens from session to account data with one from account to the has-PIN
            // flag, so set returns a new session in which only that flag differs.
            Lens<SessionData, Boolean> sessionDataAccountHasPinCodeLens =
                    new SessionData.SessionDataAccountDataLens()
                            .andThen(new AccountData.AccountHasPinCodeLens());
            SessionData newSessionData =
                    sessionDataAccountHasPinCodeLens.set(sessionData.get(), newPinCodeState);
            setCurrentSessionData(newSessionData);
        }
    }

    synchronized void updateCurrentAccountImage(AccountImage accountImage) {
        Optional<SessionData> sessionData = getCurrentSessionData();
        if (sessionData.isPresent()) {
            Lens<SessionData, Optional<AccountImage>> sessionDataAccountAvatarLens =
                    new SessionData.SessionDataAccountDataLens()
                            .andThen(new AccountData.AccountAvatarLens());
            SessionData newSessionData =
                    sessionDataAccountAvatarLens.set(sessionData.get(), Optional.fromNullable(accountImage));
            setCurrentSessionData(newSessionData);
        }
    }

    synchronized void clearCurrentSessionData() {
        setCurrentSessionData(null);
    }

    public synchronized Optional<SessionData> getCurrentSessionData() {
        return Optional.fromNullable(mCurrentSessionData);
    }
}
