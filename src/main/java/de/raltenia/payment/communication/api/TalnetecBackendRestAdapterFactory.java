/*
 * Builds Retrofit RestAdapters for one server URI, each with an OkHttp client, a Gson converter, a
 * header-adding interceptor, and a profiler that reports to the event tracker. The constructor
 * checks its arguments and reads the app and network information once; create then reuses them for
 * every adapter. The interceptor copies the fixed header values when the adapter is built but
 * reads the token and location afresh on each request, so later token or location changes reach
 * requests made through an existing adapter.
 */
package de.raltenia.payment.communication.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.location.LocationProvider;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.raltenia.payment.util.ApplicationInformationHelper;
import de.raltenia.payment.util.NetworkInformationHelper;

import retrofit.Profiler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Class which builds web backend related objects as {@link Client} and {@link RestAdapter}.
 */
public class TalnetecBackendRestAdapterFactory {

    private final String mServerUri;
    private final OkHttpClient mHttpClient;
    private final GsonBuilder mGsonBuilder;
    private final LocationProvider mLocationProvider;
    private final EventTracker mEventTracker;

    private final ApplicationInformationHelper mApplicationInfo;
    private final NetworkInformationHelper mNetworkInfo;

    public TalnetecBackendRestAdapterFactory(Context applicationContext,
                                             String serverUri,
                                             OkHttpClient okHttpClient,
                                             GsonBuilder gsonBuilder,
                                             LocationProvider locationProvider,
                                             EventTracker eventTracker
                                             ) {
        // Fails fast with NullPointerException, so a misconfigured factory is caught at
        // construction rather than at the first request.
        Preconditions.checkNotNull(applicationContext);
        Preconditions.checkNotNull(serverUri);
        Preconditions.checkNotNull(okHttpClient);
        Preconditions.checkNotNull(gsonBuilder);
        Preconditions.checkNotNull(locationProvider);
        Preconditions.checkNotNull(eventTracker);

        this.mServerUri = serverUri;
        this.mLocationProvider = locationProvider;

        mHttpClient = okHttpClient;
        mGsonBuilder = gsonBuilder;
        mEventTracker = eventTracker;

        // App information feeds every request header, so a missing package aborts construction
        // with an unchecked exception instead of leaving the field unset.
        try {
            mApplicationInfo = injectAppInfoHelper();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Package manager doesn't find the currently running " +
                    "application: something is wrong", e);
        }
        // Must follow the line above, because the network helper is built from the app
        // information.
        mNetworkInfo = new NetworkInformationHelper(mApplicationInfo);
    }

    /**
     * Each adapter gets a new OkClient, but all of them wrap the same OkHttpClient instance.
     */
    Client createClient() {
        return new OkClient(mHttpClient);
    }

    /**
     * tokenBox may be null, in which case the interceptor sends no Authorization header.
     */
    RequestInterceptor createTalnetecRequestInterceptor(TokenBox tokenBox) {
        return new TalnetecRequestInterceptor(mApplicationInfo,
                                              mNetworkInfo,
                                              tokenBox,
                                              mLocationProvider);
    }

    /**
     * Creates a fresh Gson from the shared builder for each adapter, so settings added to the
     * builder later apply only to adapters built afterwards.
     */
    Converter createTalnetecRequestConverter() {
        return new GsonConverter(mGsonBuilder.create());
    }

    Profiler createTalnetecRetrofitCommunicationProfiler() {
        return new RetrofitCommunicationProfiler(mEventTracker);
    }

    /**
     * Builds with the given serverUri; create always passes the URI that was given to the
     * constructor.
     */
    RestAdapter createTalnetecBackendRestAdapter(String serverUri, TokenBox tokenBox) {
        return new RestAdapter.Builder()
                            .setClient(createClient())
                            .setConverter(createTalnetecRequestConverter())
                            .setRequestInterceptor(createTalnetecRequestInterceptor(tokenBox))
                            .setEndpoint(serverUri)
                            .setProfiler(createTalnetecRetrofitCommunicationProfiler())
                            .build();
    }

    public RestAdapter create(TokenBox tokenBox) {
        return createTalnetecBackendRestAdapter(mServerUri, tokenBox);
    }

    /**
     * Uses the application singleton rather than the context passed in, and hands its
     * NameNotFoundException up to the constructor.
     */
    private ApplicationInformationHelper injectAppInfoHelper() throws PackageManager.NameNotFoundException {
        TalnetecApplication app = TalnetecApplication.getInstance();
        return new ApplicationInformationHelper(app);
    }

    /**
     * Adds the same fixed set of headers to every request, plus Authorization and X-Coordinates
     * when a token or location is available at that moment.
     */
    private static class TalnetecRequestInterceptor implements RequestInterceptor {

        private final String mVersionName;
        private final String mApiVersion;
        private final String mDeviceTypeIdentifier;
        private final String mUserAgent;
        private final String mLanguage;

        private final TokenBox mTokenBox;
        private final LocationProvider mLocationProvider;

        private TalnetecRequestInterceptor(ApplicationInformationHelper applicationInfo,
                                  NetworkInformationHelper networkInfo,
                                  TokenBox tokenBox,
                                  LocationProvider locationProvider) {

            // These five values are read once here and reused for every request made through this
            // adapter.
            mVersionName = applicationInfo.getVersionString();
            mApiVersion = applicationInfo.getApiVersionString();
            mDeviceTypeIdentifier = applicationInfo.getTalnetecDeviceTypeIdentifier();
            mUserAgent = networkInfo.getDefaultUserAgent();
            mLanguage = applicationInfo.getLanguage();

            mTokenBox = tokenBox;
            mLocationProvider = locationProvider;
        }

        @Override
        public void intercept(RequestFacade requestFacade) {

            requestFacade.addHeader("User-Agent", mUserAgent);
            requestFacade.addHeader("Accept-Language", mLanguage);
            requestFacade.addHeader("X-Device", mDeviceTypeIdentifier);
            requestFacade.addHeader("X-Device-Os", "Android");
            // X-Device and X-Device-Model both carry the device type identifier.
            requestFacade.addHeader("X-Device-Model", mDeviceTypeIdentifier);
            requestFacade.addHeader("X-App-Version", mVersionName);
            requestFacade.addHeader("X-Api-Version", mApiVersion);
            requestFacade.addHeader("Accept", "application/json");

            // The token is read on every request, so a token set in the TokenBox after the adapter
            // was built is still sent; an absent token leaves the header out.
            if (mTokenBox != null) {
                Optional<String> merchantToken = mTokenBox.getToken();
                if (merchantToken.isPresent()) {
                    requestFacade.addHeader("Authorization", createAuthorizationHeaderParam(merchantToken.get()));
                }
            }

            // An absent location leaves the X-Coordinates header out.
            if (mLocationProvider != null) {
                Optional<SimpleLocation> currentLocation = mLocationProvider.getCurrentLocation();
                if (currentLocation.isPresent()) {
                    requestFacade.addHeader("X-Coordinates", createCoordinatesHeaderParam(currentLocation.get()));
                }
            }
        }

        private String createAuthorizationHeaderParam(String token) {
            // A token "abc" becomes the header value "Talnetec abc".
            return "Talnetec " + token;
        }

        private String createCoordinatesHeaderParam(SimpleLocation location) {
            return createCoordinatesHeaderParam(location.latitude(), location.longitude());
        }

        private String createCoordinatesHeaderParam(double latitude, double longitude) {
            // A latitude of 52.5 and a longitude of 13.4 give "52.5, 13.4". Double.toString
            // switches to scientific notation for magnitudes below 0.001, so a latitude of 0.0001
            // is written as "1.0E-4".
            return Double.toString(latitude) + ", " + Double.toString(longitude);
        }
    }
}
