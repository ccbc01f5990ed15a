/*
 * Supplies app-wide Android objects to the dependency graph, all reached from the one Application
 * passed to the constructor. Provider methods receive their dependencies as parameters, so
 * Resources and AssetManager come through the @ForApplication context. That context is the
 * Application itself. Only the context, the Application and the device id are singletons; the rest
 * are fetched anew on each request.
 */
package de.raltenia.payment.injection;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.provider.Settings;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.data.RegisterDeviceId;

import javax.inject.Singleton;

/**
 * Module instructing how global dependencies are injected.
 */
@Module(library = true)
public class ApplicationModule {

    /**
     * The single source for every binding here; it must be set before the graph is created.
     */
    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    /**
     * Provider for the application context.
     */
    @Provides
    @Singleton
    @ForApplication
    Context provideApplicationContext(Application application) {
        // The Application is itself a Context, so it is returned as the qualified application
        // context.
        return application;
    }

    /**
     * Provider for the application.
     */
    @Provides
    @Singleton
    Application provideApplication() {
        return mApplication;
    }

    /**
     * Provider for Android resources.
     */
    @Provides
    Resources provideResources(@ForApplication Context context) {
        return context.getResources();
    }

    /**
     * Provider for Android assets.
     */
    @Provides
    AssetManager provideAssets(@ForApplication Context context) {
        return context.getAssets();
    }

    @Provides
    @Singleton
    RegisterDeviceId provideRegisterDeviceId() {
        // The raw ANDROID_ID string from secure settings is passed unchanged to
        // RegisterDeviceId.create, whatever its value.
        String androidId = Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        return RegisterDeviceId.create(androidId);
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        // The cast relies on CONNECTIVITY_SERVICE returning a ConnectivityManager; a null result
        // is passed on as is.
        return (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
