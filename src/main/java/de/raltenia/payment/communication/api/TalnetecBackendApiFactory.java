/*
 * Builds Retrofit proxies for the Java and PHP backends from their qualified RestAdapter
 * factories. Each create call resolves the matching Lazy factory, gets a new RestAdapter for the
 * given token holder, sets its log level, and returns a proxy of the API interface. The Lazy
 * wrappers delay building an adapter factory until the first request for that backend, so a caller
 * that uses only one backend never builds the other.
 */
package de.raltenia.payment.communication.api;

import android.content.Context;

import com.google.common.base.Preconditions;

import dagger.Lazy;

import de.raltenia.payment.DebugUtil;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.injection.BackendType;
import de.raltenia.payment.injection.qualifier.Backend;
import de.raltenia.payment.injection.qualifier.ForApplication;

import javax.inject.Inject;

import retrofit.RestAdapter;

/**
 * Class which builds {@link PhpTalnetecBackendApi} and {@link JavaTalnetecBackendApi} using
 * {@link retrofit.RestAdapter} factories {@link TalnetecBackendRestAdapterFactory}.
 */
public class TalnetecBackendApiFactory {

    /**
     * Used only when no explicit level is set and the app runs in debug mode.
     */
    private static final RestAdapter.LogLevel DEBUG_DEFAULT_LOG_LEVEL = RestAdapter.LogLevel.FULL;

    private static final Class<JavaTalnetecBackendApi> TALNETEC_JAVA_BACKEND_API_CLASS
            = JavaTalnetecBackendApi.class;
    private static final Class<PhpTalnetecBackendApi> TALNETEC_PHP_BACKEND_API_CLASS
            = PhpTalnetecBackendApi.class;

    private final Context mApplicationContext;
    private final Lazy<TalnetecBackendRestAdapterFactory> mPhpRestAdapterFactory;
    private final Lazy<TalnetecBackendRestAdapterFactory> mJavaRestAdapterFactory;
    /**
     * While this is null, the debug-mode check decides the level.
     */
    private RestAdapter.LogLevel mLogLevel;

    @Inject
    public TalnetecBackendApiFactory(@ForApplication Context applicationContext,
                                     @Backend(BackendType.PHP)
                                     Lazy<TalnetecBackendRestAdapterFactory> phpRestAdapterFactory,
                                     @Backend(BackendType.JAVA)
                                     Lazy<TalnetecBackendRestAdapterFactory> javaRestAdapterFactory) {
        Preconditions.checkNotNull(applicationContext);
        this.mApplicationContext = applicationContext;
        this.mJavaRestAdapterFactory = javaRestAdapterFactory;
        this.mPhpRestAdapterFactory = phpRestAdapterFactory;
    }

    /**
     * Every call makes a new adapter and proxy, so each tokenBox gets its own interceptor.
     */
    public JavaTalnetecBackendApi createJavaBackendApi(TokenBox tokenBox) {
        return createFromRestAdapter(mJavaRestAdapterFactory.get(), tokenBox, TALNETEC_JAVA_BACKEND_API_CLASS);
    }

    public PhpTalnetecBackendApi createPhpBackendApi(TokenBox tokenBox) {
        return createFromRestAdapter(mPhpRestAdapterFactory.get(), tokenBox, TALNETEC_PHP_BACKEND_API_CLASS);
    }

    private <T> T createFromRestAdapter(TalnetecBackendRestAdapterFactory restAdapterFactory, TokenBox tokenBox, Class<T> apiClass) {
        RestAdapter restAdapter = restAdapterFactory.create(tokenBox);
        setRestAdapterLogLevel(restAdapter);
        return restAdapter.create(apiClass);
    }

    private void setRestAdapterLogLevel(RestAdapter restAdapter) {
        // An explicit level wins; otherwise debug mode gets FULL logging, and outside debug mode
        // the adapter keeps the level it was built with.
        if (mLogLevel != null) {
            restAdapter.setLogLevel(mLogLevel);
        } else if (DebugUtil.isDebugMode(mApplicationContext)) {
            restAdapter.setLogLevel(DEBUG_DEFAULT_LOG_LEVEL);
        }
    }
}
