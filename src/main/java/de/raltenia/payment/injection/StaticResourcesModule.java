/*
 * Builds two singleton providers that read JSON files from the app's assets. One serves social
 * links and also receives a built-in default set; the other serves contact info. Each provide
 * method creates its own Gson from the injected builder and pairs the asset manager with a file
 * name in a capsule, which it hands to a local provider.
 */
package de.raltenia.payment.injection;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.ui.about.LocalSocialLinksProvider;
import de.raltenia.payment.ui.about.SocialLinksProvider;
import de.raltenia.payment.ui.contact.ContactInfoProvider;
import de.raltenia.payment.ui.contact.LocalContactInfoProvider;
import de.raltenia.payment.ui.util.LanguageSocialLinks;
import de.raltenia.payment.util.io.AssetInputStreamCapsule;

import javax.inject.Singleton;

/**
 * Dependency injection module for the static assets the app can show.
 */
@Module(includes = { ApplicationModule.class, ParseModule.class }, library = true)
public class StaticResourcesModule {

    // Asset file names are relative to the assets root. The constants that follow are used only by
    // getDefaultSocialLinks.
    private static final String LINKS_ASSET_RESOURCE_NAME = "social_links.json";
    private static final String LINKS_DEFAULT_FACEBOOK = "examplepay";
    private static final String LINKS_DEFAULT_FACEBOOK_APP = "YOUR_FACEBOOK_APP_ID";
    private static final String LINKS_DEFAULT_VIDEO = "ezRiYLOvXws";
    private static final String LINKS_DEFAULT_WEBSITE = "http://examplepay.example";
    private static final String LINKS_DEFAULT_TWITTER = "examplepay";

    private static final String CONTACT_INFO_ASSET_RESOURCE_NAME = "contact_info.json";

    @Provides
    @Singleton
    SocialLinksProvider provideSocialLinksProvider(AssetManager assets, GsonBuilder gsonBuilder) {
        // Each provider gets a separate Gson. create() leaves the builder unchanged, so any
        // settings on the shared builder apply to both providers.
        Gson gson = gsonBuilder.create();
        LanguageSocialLinks socialNetworkDefaultLinks = getDefaultSocialLinks();
        // The capsule bundles the asset manager with the file name so the provider reads through
        // it instead of receiving the AssetManager directly.
        AssetInputStreamCapsule linksCapsule = new AssetInputStreamCapsule(assets, LINKS_ASSET_RESOURCE_NAME);
        return new LocalSocialLinksProvider(linksCapsule, gson, socialNetworkDefaultLinks);
    }

    @Provides
    @Singleton
    ContactInfoProvider provideContactInfoProvider(AssetManager assets, GsonBuilder gsonBuilder) {
        // Same steps as the social links provider, but without any default values.
        Gson gson = gsonBuilder.create();
        AssetInputStreamCapsule contactInfoCapsule = new AssetInputStreamCapsule(assets, CONTACT_INFO_ASSET_RESOURCE_NAME);
        return new LocalContactInfoProvider(contactInfoCapsule, gson);
    }

    // Returns a new object on each call; since the provider is singleton, this normally runs once
    // per graph.
    private LanguageSocialLinks getDefaultSocialLinks() {
        // The arguments follow the constructor's order facebook app, facebook, twitter, video,
        // website, which is not the order the constants are declared in. All are Strings, so a swap
        // still compiles but silently mixes up the links.
        return new LanguageSocialLinks(LINKS_DEFAULT_FACEBOOK_APP, LINKS_DEFAULT_FACEBOOK,
                LINKS_DEFAULT_TWITTER, LINKS_DEFAULT_VIDEO, LINKS_DEFAULT_WEBSITE);
    }

}
