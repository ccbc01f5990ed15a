package de.raltenia.payment.resources;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.common.collect.ImmutableMap;

import de.talnetec.androidphone.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A ExternalResourceCache generates access to ExternalResources such as loading from assets.
 * After init is invoked, the ExternalResources can be requested.
 */
@Singleton
public class ExternalResourceCache {

    /**
     * A map holding all the instances of loaded resources.
     */
    private Map<Integer, ExternalResource> mResources = ImmutableMap.of();

    /**
     * The constructor of ExternalResourceCache should be used by Dagger only.
     */
    @Inject
    public ExternalResourceCache() {
    }

    /**
     * Init loads all the resources and can be exceptional.
     * init must be called before any resource get request!
     *
     * @throws ResourceException (if loading one or more resources failed)
     */
    public void init() throws ResourceException {
        // The map stays empty until every resource has loaded. A finished init is therefore a
        // no-op, while a throwing init is retried in full on the next call.
        if (mResources.isEmpty()) {
            ImmutableMap<Integer, ExternalResource> resources = generateResourcesToLoad();
            Collection<ExternalResource> resourceValues = resources.values();
            for (Resource<?> resource : resourceValues) {
                resource.loadResource();
            }
            // Published only after all loads have returned, so getRaw never sees a partly loaded
            // set.
            mResources = resources;
        }
    }

    /**
     * Valid only after init, like every getter.
     */
    public InputStream getCardSchemeMappingRaw() throws ResourceException {
        return getRaw(R.string.external_iin_to_card_scheme_file);
    }

    /**
     * Gets the raw content of a requested resource.
     * If the raw content is not loaded yet, the file gets read from its source.
     * @param resourceIdentifier the resource identifier
     * @return the input stream containing the raw contents of the resource
     * @throws ResourceException if loading the resource fails
     */
    private InputStream getRaw(int resourceIdentifier) throws ResourceException {
        // Only ids registered in generateResourcesToLoad are present, and only once init has
        // completed.
        return mResources.get(resourceIdentifier).getRawContent();
    }

    /**
     * Each key equals the string id the resource uses as its asset file name. ImmutableMap.of
     * rejects duplicate keys.
     */
    private ImmutableMap<Integer, ExternalResource> generateResourcesToLoad() {
        return ImmutableMap.of(
                R.string.external_iin_to_card_scheme_file,
                new ExternalResource(R.string.external_iin_to_card_scheme_file, ExternalResource.ResourceLocation.ASSETS,
                        new NsObjectResourceParser()),
                R.string.external_payment_info_file,
                new ExternalResource(R.string.external_payment_info_file, ExternalResource.ResourceLocation.ASSETS,
                        new NsObjectResourceParser()));
    }

    /**
     * A simple custom parser which transforms a input stream to an NSObject
     */
    public static class NsObjectResourceParser implements Resource.ResourceParser<NSObject> {

        /**
         * Any parser exception is wrapped in IOException to fit the ResourceParser contract. It
         * then reaches the loader's IOException handling.
         */
        @Override
        public NSObject parse(InputStream inputStream) throws IOException {
            NSObject nsObject;
            try {
                nsObject = PropertyListParser.parse(inputStream);
            } catch (Exception e) {
                throw new IOException(e);
            }
            return nsObject;
        }
    }

}
