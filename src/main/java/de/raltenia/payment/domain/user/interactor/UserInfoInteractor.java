/*
 * Turns the session held by a SessionDataController into a UserInfo delivered as an RxJava
 * Observable. Each call to getCurrentUser reads the current session once; without a session it
 * returns an error observable carrying UserError.NotLoggedIn, otherwise a single-item observable.
 * The register flag in the result is true only when the merchant has the register enabled and the
 * device flag given to the constructor is true.
 */
package de.raltenia.payment.domain.user.interactor;

import com.google.common.base.Optional;

import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;

import rx.Observable;

public class UserInfoInteractor {

    final private SessionDataController mSessionDataController;
    final private boolean mIsRegisterDevice;

    public UserInfoInteractor(SessionDataController sessionDataController, boolean isRegisterDevice) {
        mSessionDataController = sessionDataController;
        mIsRegisterDevice = isRegisterDevice;
    }

    public Observable<UserInfo> getCurrentUser() {
        // The session is read eagerly when this method runs, not on subscription, so a later
        // subscriber still receives this snapshot.
        final Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();

        final Observable observable;
        if (!sessionDataOptional.isPresent()) {
            observable = Observable.error(new UserError.NotLoggedIn("User is not logged in"));
        } else {
            final SessionData sessionData = sessionDataOptional.get();

            // Both branches differ only in the flag; for example a register-enabled merchant on a
            // device constructed with false yields a UserInfo with isRegisterEnabled false.
            if (isRegisterEnabled(sessionData)) {
                observable = Observable.just(buildUserInfoWithRegister(true, sessionData));
            } else {
                observable = Observable.just(buildUserInfoWithRegister(false, sessionData));
            }
        }

        return observable;
    }

    private boolean isRegisterEnabled(SessionData sessionData) {
        MerchantData merchantData = sessionData.merchantData();
        // Both conditions must hold, so the device flag can veto a merchant setting but never
        // grant the register on its own.
        return merchantData.isRegisterEnabled() && mIsRegisterDevice;
    }

    private UserInfo buildUserInfoWithRegister(boolean isRegisterEnabled, SessionData sessionData) {
        return UserInfo.create(isRegisterEnabled, sessionData.accountData(),
                sessionData.merchantData(), sessionData.vatData());
    }
}
