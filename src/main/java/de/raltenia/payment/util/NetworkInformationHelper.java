/*
 * Builds the HTTP user agent from the app version, device maker and model, OS release and default
 * country, and names the current network type. OS and country are fixed once at class load, while
 * version and device are read on each call.
 */
package de.raltenia.payment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import de.raltenia.payment.TalnetecApplication;

import java.util.Locale;

import javax.inject.Inject;

public class NetworkInformationHelper {

	private final ApplicationInformationHelper mApplicationInformationHelper;

	private static final String DEFAULT_USER_AGENT_FORMAT;
	static {
		final String partOsVersion = Build.VERSION.RELEASE;
		final String partCountry = Locale.getDefault().getCountry()
				.toUpperCase();
		// Two %s slots remain, for the version and the device identifier; a later locale change
		// does not alter the country part.
		DEFAULT_USER_AGENT_FORMAT = "Talnetec %s, %s, Android "
				+ partOsVersion + ", " + partCountry;
	}

	@Inject
	public NetworkInformationHelper(
			final ApplicationInformationHelper applicationInformationHelper) {

		mApplicationInformationHelper = applicationInformationHelper;
	}

	public String getDefaultUserAgent() {
		// Example: "Talnetec 1.0, acme/X1, Android 4.4, DE".
		final String defaultUserAgent = String.format(DEFAULT_USER_AGENT_FORMAT,
				mApplicationInformationHelper.getVersionString(),
				mApplicationInformationHelper.getTalnetecDeviceTypeIdentifier());
		return defaultUserAgent;

	}

	public static String getNetworkType() {
		String networkType = "Unknown";
		
		final ConnectivityManager connectivityManager = (ConnectivityManager) TalnetecApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Without an active connected or connecting network, the result stays "Unknown", as it
		// also does for types other than Wi-Fi and mobile.
		if ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting())) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "WIFI";
			}
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = activeNetwork.getSubtypeName();
			}
		}
		
		return networkType;
	}
}
