/*
 * Answers whether the device has a usable network by asking the injected ConnectivityManager for
 * the active network on each call. Nothing is cached, and a missing active network counts as not
 * connected.
 */
package de.raltenia.payment.commons;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

public class NetworkHelper {
    final ConnectivityManager mConnectivityManager;

    @Inject
    public NetworkHelper(ConnectivityManager connectivityManager) {
        // Rejects a null manager at construction, so the query methods can call it without checks.
        Preconditions.checkNotNull(connectivityManager);
        mConnectivityManager = connectivityManager;
    }

    public boolean isNetworkConnected() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isNetworkConnectedOrConnecting() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
