/*
 * Looks up and creates the one event-tracking account through Android's AccountManager, using an
 * account type read from a string resource when the object is built. getEventTrackingApiAccount
 * only queries existing accounts of that type, while createEventTrackingApiAccount asks
 * AccountManager to add one and blocks until the authenticator for that type answers.
 * EventTrackingAuthenticator.addAccount builds the same name/type or error-code bundle that the
 * creation method reads.
 */
package de.raltenia.payment.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.Log;
import de.talnetec.androidphone.R;

import java.io.IOException;

import javax.inject.Inject;

/**
 * This class wraps the different actions enabled by Android's AccountManager object. Only the
 * special event tracking API account is managed using the class.
 */
public class AccountController {
    private static final String LOG_TAG = AccountController.class.getSimpleName();
    
    private final AccountManager mAccountManager;
    /**
     * Read once in the constructor; both methods pass it to AccountManager, so neither ever
     * touches accounts of another type.
     */
    private final String mEventTrackingApiAccountType;
    
    @Inject
    public AccountController(Resources resources, AccountManager accountManager) {
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(accountManager);
        mAccountManager = accountManager;
        mEventTrackingApiAccountType = resources.getString(R.string.tracking_api_account_type);
    }
    
    public Optional<Account> getEventTrackingApiAccount() {
        final Account[] eventTrackingApiAccounts = mAccountManager.getAccountsByType(mEventTrackingApiAccountType);
        // With no account the result is absent; with several, only the first element of the
        // returned array is used.
        return eventTrackingApiAccounts.length > 0 ? Optional.of(eventTrackingApiAccounts[0]) : Optional.<Account>absent();
    }
    
    /**
     * Returns true only when the result bundle has both name and type keys and the type equals the
     * configured one; an error bundle, an authenticator exception or a cancellation gives false,
     * while an IOException from getResult reaches the caller.
     */
    public boolean createEventTrackingApiAccount() throws IOException {
        boolean accountCreated = false;
        try {
            // Every optional argument is null, so no activity launches an authenticator screen and
            // the answer is read only through the future; getResult then waits on the calling
            // thread.
            final AccountManagerFuture<Bundle> future = mAccountManager.addAccount(mEventTrackingApiAccountType, null, null, null, null, null, null);
            final Bundle result = future.getResult();
            if (result.containsKey(AccountManager.KEY_ACCOUNT_NAME) &&
                result.containsKey(AccountManager.KEY_ACCOUNT_TYPE)) {
                // Account was created
                accountCreated = mEventTrackingApiAccountType.equals(result.getString(AccountManager.KEY_ACCOUNT_TYPE));
            } else {
                Log.w(LOG_TAG, "Event account not created");
                // Bundle.getInt returns 0 when the error-code key is missing, so a bundle lacking
                // both account keys and an error code logs code 0.
                Log.d(LOG_TAG, "Tracking event API account not created ; error code: "+result.getInt(AccountManager.KEY_ERROR_CODE)+
                    ", error message: \""+result.getString(AccountManager.KEY_ERROR_MESSAGE)+"\"");
            }
        } catch (AuthenticatorException e) {
            // TODO : handle error
            Log.w(LOG_TAG, "Error while creating system account");
            Log.d(LOG_TAG, "Error while creating system account", e);
        } catch (OperationCanceledException e) {
            // TODO : handle error
            Log.w(LOG_TAG, "System account creation canceled");
            Log.d(LOG_TAG, "System account creation canceled", e);
        }
        return accountCreated;
    }
}
