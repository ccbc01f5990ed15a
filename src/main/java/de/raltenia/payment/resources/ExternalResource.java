package de.raltenia.payment.resources;

import android.content.Context;

import com.dd.plist.NSObject;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.tracking.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ExternalResource is a specific implementation of a resource that loads the resource from an external source.
 */
public class ExternalResource implements Resource<NSObject> {

    /**
     * Tag used for all debug output of this class.
     */
    private static final String LOG_TAG = ExternalResource.class.getSimpleName();

    /**
     * The resource identifier of an external resource indicates the file name
     */
    private final int mFileNameStringId;

    private final ResourceParser<NSObject> mParser;

    private ResourceLocation mLocation;

    private Context mContext;

    private byte[] mRawContent;

    private NSObject mContent;

    /**
     * Instantiates a new external resource.
     * 
     * @param fileNameStringId
     *            the file name string id
     * @param location
     *            where the resource is loaded from
     * @param parser
     *            the parser transforming the raw content
     */
    public ExternalResource(int fileNameStringId, ResourceLocation location, ResourceParser<NSObject> parser) {
        mFileNameStringId = fileNameStringId;
        mParser = parser;
        mLocation = location;
        // Requires the application singleton to exist before any resource is constructed.
        mContext = TalnetecApplication.getInstance().getApplicationContext();
    }

    /**
     * Loads on first use. Each call returns a new stream over the same cached bytes, so callers
     * can read independently.
     */
    public InputStream getRawContent() throws ResourceException {
        if (mRawContent == null) {
            loadResource();
        }
        return new ByteArrayInputStream(mRawContent);
    }

    public enum ResourceLocation {
        ASSETS
    };

    /**
     * The raw bytes are stored before parsing, so a parse failure still leaves them set. Open,
     * read and parse errors are tracked and logged here; only an open or read error is thrown.
     */
    private void loadFromStaticAssets() throws ResourceException {
        String fileName = mContext.getString(mFileNameStringId);
        try {
            InputStream stream = mContext.getAssets().open(fileName);
            mRawContent = inputStreamToByteArray(stream);
            // The parser gets its own stream over the buffer, so the raw bytes stay readable
            // through getRawContent.
            InputStream inputStream = new ByteArrayInputStream(mRawContent);
            mContent = mParser.parse(inputStream);
        } catch (IOException ioex) {
            Tracker.createResourceLoadingFailedEvent(fileName, mLocation);
            Log.d(LOG_TAG, "loading from assets failed, try to get the file from server");
            // Without its bytes the resource is unusable, so init fails and runs again in full.
            if (mRawContent == null) {
                throw new ResourceException();
            }
        }
    }

    @Override
    public void loadResource() throws ResourceException {
        // ASSETS is the only location, so this switch handles every value.
        switch (mLocation) {
        case ASSETS:
            loadFromStaticAssets();
            break;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams. Neither stream
     * can be reused afterwards.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();

        out.flush();
        out.close();
    }

    private static byte[] inputStreamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

}
