/*
 * Builds the app's network objects for a Dagger graph: OkHttp clients with fixed timeouts and an
 * injected SSL socket factory, an optional on-disk response cache, server URIs read through
 * Resources, one REST adapter factory per backend, the two backend APIs and a token box. The
 * pieces chain together: a cache file name gives a File in the app cache directory, that File
 * gives the Cache, and the Cache feeds only the CacheEnabled client. Both REST adapter factories
 * take the plain client, which has no cache. Only the Cache and the TokenBox are singletons; every
 * other provider builds a new object each time it is asked.
 */
package de.raltenia.payment.injection;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.commons.TalnetecConstants;
import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.TalnetecBackendApiFactory;
import de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.httpclient.TalnetecKeysSSLSocketFactoryFactory;
import de.raltenia.payment.communication.token.CachedTokenBox;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.injection.qualifier.Backend;
import de.raltenia.payment.injection.qualifier.CacheEnabled;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.controller.location.LocationProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

/**
 * library = true keeps bindings that nothing consumes from failing graph validation.
 * PhpTalnetecBackendApiFacade is the only injection entry point this module declares.
 */
@Module(
		includes = {
				ApplicationModule.class,
				ParseModule.class,
				LocationModule.class },
		injects = {
				PhpTalnetecBackendApiFacade.class },
		library = true)
public class NetworkModule {
	private static final String LOG_TAG = NetworkModule.class.getSimpleName();

	// Builds a client with 30-second connect and read timeouts (30000 ms) and the given SSL socket
	// factory. httpCache may be null, and then no response cache is set; the unqualified overload
	// below relies on that case.
	@Provides @CacheEnabled
	OkHttpClient provideOkHttpClient(SSLSocketFactory sslSocketFactory, Cache httpCache) {
		OkHttpClient client = new OkHttpClient();

		// Set Connect timeout
		client.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);

		// Set Read timeout
		client.setReadTimeout(30000L, TimeUnit.MILLISECONDS);

		client.setSslSocketFactory(sslSocketFactory);

		if (httpCache != null) {
			client.setCache(httpCache);
		}

		return client;
	}

	// Uncached client for the plain OkHttpClient key, used by both REST adapter factories. It
	// reuses the CacheEnabled builder, so timeouts and SSL setup stay identical between the two
	// clients.
	@Provides
	OkHttpClient provideOkHttpClient(SSLSocketFactory sslSocketFactory) {
		return provideOkHttpClient(sslSocketFactory, null);
	}

	// Calls create on every request, so each client gets the socket factory returned by its own
	// call.
	@Provides
	SSLSocketFactory provideSSLSocketFactory(TalnetecKeysSSLSocketFactoryFactory sslSocketFactoryFactory) {
		return sslSocketFactoryFactory.create();
	}

	@Provides
	@Singleton
	Cache provideHttpCache(@Named("http_cache") File httpResponseCacheFile) {
		// 1 MiB
		return new Cache(httpResponseCacheFile, 1048576L);
	}

	// The file sits in the app cache directory, which Android may clear. The name is used as
	// given, for example <cacheDir>/talnetec_http_cache.
	@Provides
	@Named("http_cache")
	File provideHttpCacheFile(@ForApplication Context context, @Named("http_cache_prefix") String httpCacheFileName) {
		return new File(context.getCacheDir(), httpCacheFileName);
	}

	@Provides
	@Named("java_server_uri")
	String provideJavaServerUri(Resources resources) {
		return TalnetecConstants.getFapiUrl(resources);
	}

	@Provides
	@Named("php_server_uri")
	String providePhpServerUri(Resources resources) {
		return TalnetecConstants.getConnyUrl(resources);
	}

	@Provides
	@Named("http_cache_prefix")
	String provideHttpCacheFileName(){
		return "talnetec_http_cache";
	}

	// The JAVA and PHP factories differ only in the server URI name and the GsonBuilder qualifier;
	// both receive the uncached OkHttpClient.
	@Provides
	@Backend(BackendType.JAVA)
	TalnetecBackendRestAdapterFactory provideJavaTalnetecBackendRestAdapterFactory(
			@ForApplication Context context,
			@Named("java_server_uri") String serverUri,
			OkHttpClient okHttpClient,
			@Backend(BackendType.JAVA) GsonBuilder gsonBuilder,
			LocationProvider locationProvider,
			EventTracker eventTracker) {
		return new TalnetecBackendRestAdapterFactory(context, serverUri, okHttpClient, gsonBuilder, locationProvider, eventTracker);
	}

	@Provides
	@Backend(BackendType.PHP)
	TalnetecBackendRestAdapterFactory providePhpTalnetecBackendRestAdapterFactory(
			@ForApplication Context context,
			@Named("php_server_uri") String serverUri,
			OkHttpClient okHttpClient,
			@Backend(BackendType.PHP) GsonBuilder gsonBuilder,
			LocationProvider locationProvider,
			EventTracker eventTracker) {
		return new TalnetecBackendRestAdapterFactory(context, serverUri, okHttpClient, gsonBuilder, locationProvider, eventTracker);
	}

	// Not a singleton: each injection asks the factory for a new API object, while the TokenBox
	// passed in is the single shared CachedTokenBox.
	@Provides
	PhpTalnetecBackendApi providePhpTalnetecBackendApi(TalnetecBackendApiFactory talnetecBackendApiFactory, TokenBox tokenBox) {
		return talnetecBackendApiFactory.createPhpBackendApi(tokenBox);
	}

	@Provides
	JavaTalnetecBackendApi provideJavaTalnetecBackendApi(TalnetecBackendApiFactory talnetecBackendApiFactory, TokenBox tokenBox) {
		return talnetecBackendApiFactory.createJavaBackendApi(tokenBox);
	}

	// @Singleton keeps one CachedTokenBox built on the application Context, so both backend APIs
	// are handed the same token box instance.
	@Provides
	@Singleton
	TokenBox provideTokenBox(@ForApplication Context context) {
		return new CachedTokenBox(context);
	}
}
