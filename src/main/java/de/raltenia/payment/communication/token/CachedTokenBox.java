package de.raltenia.payment.communication.token;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * TokenBox implementation able to cache the stored token in memory in order to avoid doing io every time.
 */
public class CachedTokenBox implements TokenBox {

    private String mCachedToken;
    private SessionTokenBox mSessionTokenBox;

    public CachedTokenBox(Context application) {
        mSessionTokenBox = new SessionTokenBox(application);
    }

    /**
     * {@inheritDoc}
     *
     * <p>If cache is not available, we try to read the token from {@link SessionTokenBox}.
     */
    @Override public synchronized Optional<String> getToken() {
        // An empty cached string counts as missing, so an empty token is read from storage again
        // on every call instead of being served from memory.
        if (Strings.isNullOrEmpty(mCachedToken)) {
            mCachedToken = mSessionTokenBox.getSessionToken().orNull();
        }

        return Optional.fromNullable(mCachedToken);
    }

    @Override public synchronized void clearSessionToken() {
        mCachedToken = null;
        mSessionTokenBox.clearSessionToken();
    }

    @Override public synchronized void setToken(String token) {
        // Storage is written before the cache is updated. putSessionToken only logs its failures,
        // so the cache keeps the new token even when persisting it failed.
        mSessionTokenBox.putSessionToken(token);
        mCachedToken = token;
    }
}
