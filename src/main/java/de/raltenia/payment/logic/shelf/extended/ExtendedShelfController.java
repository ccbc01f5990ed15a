/*
 * Fetches the catalog from the backend as an Observable of ProductDataSource; the public method
 * always allows cached responses.
 */
package de.raltenia.payment.logic.shelf.extended;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.logic.shelf.extended.data.ProductDataSource;

import javax.inject.Inject;

import rx.Observable;

public class ExtendedShelfController {
    private final JavaTalnetecBackendApi mBackendApi;

    @Inject
    public ExtendedShelfController(JavaTalnetecBackendApi backendApi) {
        mBackendApi = backendApi;
    }

    public Observable<ProductDataSource> retrieveExtendedShelf() {
        return retrieveExtendedShelf(true);
    }

    /**
     * When useCache is false, the string no-cache is passed to getCatalog; when it is true, null
     * is passed.
     */
    private Observable<ProductDataSource> retrieveExtendedShelf(boolean useCache) {
        return mBackendApi.getCatalog(useCache ? null : "no-cache");
    }
}
