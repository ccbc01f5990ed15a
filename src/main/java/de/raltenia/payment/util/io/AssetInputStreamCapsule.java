/*
 * Opens a named file from the app's assets each time open() is called.
 */
package de.raltenia.payment.util.io;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of interface InputStreamCapsule to create InputStream from local Assets
 */
public class AssetInputStreamCapsule implements InputStreamCapsule {

    private final AssetManager mAssetManager;
    private final String mAssetName;

    public AssetInputStreamCapsule(AssetManager assetManager, String assetName) {
        mAssetManager = assetManager;
        mAssetName = assetName;
    }

    @Override
    public InputStream open() throws IOException {
        // Each call returns a fresh stream that the caller must close; AssetManager.open throws
        // IOException when the asset does not exist.
        return mAssetManager.open(mAssetName);
    }
}
