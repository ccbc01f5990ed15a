/*
 * Opens a raw resource, chosen by its integer id, each time open() is called.
 */
package de.raltenia.payment.util.io;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * RawResourceInputStreamCapsule implementation to create InputStream from res/raw resources
 */

public class RawResourceInputStreamCapsule implements InputStreamCapsule {

    private final Resources mResources;
    private final int mResourceId;

    public RawResourceInputStreamCapsule(Resources resources, int resourceId) {
        mResources = resources;
        mResourceId = resourceId;
    }

    @Override
    public InputStream open() throws IOException {
        // Each call returns a new stream for the caller to close; an unknown id makes
        // openRawResource throw the unchecked Resources.NotFoundException.
        return mResources.openRawResource(mResourceId);
    }
}
