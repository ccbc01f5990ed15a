/*
 * Acts as the account authenticator for the event-tracking account type, whose string comes from
 * the same resource AccountController uses. Only two requests give an answer: addAccount creates
 * the account directly with addAccountExplicitly and reports its name and type or an error code,
 * and getAuthToken always returns an error bundle. editProperties, confirmCredentials,
 * getAuthTokenLabel, updateCredentials and hasFeatures throw UnsupportedOperationException. The
 * constructor fills both fields before any request can reach the object.
 */
package de.raltenia.payment.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.talnetec.androidphone.R;

public class EventTrackingAuthenticator extends AbstractAccountAuthenticator {
    private AccountManager mAccountManager;
    private String mEventTrackingApiAccountType;
    
    /**
     * Gets the AccountManager from the context's system service and the account type from
     * resources; a null argument throws NullPointerException before any field is set.
     */
    private void injectMembers(Resources resources, Context context) {
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(context);
        mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        mEventTrackingApiAccountType = resources.getString(R.string.tracking_api_account_type);
    }

    public EventTrackingAuthenticator(Resources resources, Context context) {
        // The superclass constructor must run first, so field setup happens in injectMembers right
        // after it.
        super(context);
        injectMembers(resources, context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // A null type throws NullPointerException; otherwise the type is matched exactly and
        // case-sensitively against the configured one.
        Preconditions.checkNotNull(accountType);
        Bundle errorResult;
        if (accountType.equals(mEventTrackingApiAccountType)) {
            // Because the account name is fixed, a second request fails once an account with that
            // name and type exists, and the caller gets ERROR_CODE_BAD_REQUEST.
            final Optional<Account> createdSystemAccountOptional = createEventTrackingApiAccount();
            if (createdSystemAccountOptional.isPresent()) {
                final Account createdSystemAccount = createdSystemAccountOptional.get();
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, createdSystemAccount.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, createdSystemAccount.type);
                // Despite its name, errorResult holds the success bundle on this branch; it
                // carries only the name and type keys that AccountController checks.
                errorResult = result;
            } else {
                errorResult = new Bundle();
                errorResult.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST);
                errorResult.putString(AccountManager.KEY_ERROR_MESSAGE, "Failed to create event account ; may already exist");
            }
        } else {
            errorResult = new Bundle();
            // Any other account type gets ERROR_CODE_BAD_ARGUMENTS instead of an exception, so
            // AccountManager callers receive an ordinary error bundle.
            errorResult.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            errorResult.putString(AccountManager.KEY_ERROR_MESSAGE, "Unsupported account or token type");
        }
        return errorResult;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // Ignores every argument and answers with ERROR_CODE_UNSUPPORTED_OPERATION, unlike the
        // other unsupported methods, which throw.
        Bundle errorResult = new Bundle();
        errorResult.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        errorResult.putString(AccountManager.KEY_ERROR_MESSAGE, "Accounts of this authenticator don't support authentication tokens");
        return errorResult;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }
    
    private Optional<Account> createEventTrackingApiAccount() {
        // Every created account has the same name and the configured type, so at most one can
        // exist.
        final Account systemAccount = new Account("logfrontend", mEventTrackingApiAccountType);
        // addAccountExplicitly adds the account at once without UI and with no user-data bundle,
        // returning false when the add fails, for example because the account exists.
        final boolean accountCreated = mAccountManager.addAccountExplicitly(systemAccount, "TRACKING_ACCOUNT_PASSWORD_PLACEHOLDER", null);
        return accountCreated ? Optional.of(systemAccount) : Optional.<Account>absent();
    }
}
