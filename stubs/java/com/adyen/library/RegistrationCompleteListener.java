// Stand-in for the payment terminal SDK's RegistrationCompleteListener (com.adyen.library), an SDK
// no registry serves: how the stand-in library reports registering the app.
package com.adyen.library;

public interface RegistrationCompleteListener {

    enum CompletedStatus {
        OK,
        ERROR,
        ERROR_BADCREDENTIALS,
        ERROR_NONETWORK,
        ERROR_NOROUTE
    }

    void onRegistrationComplete(CompletedStatus status, AppInfo appInfo, String message);
}
