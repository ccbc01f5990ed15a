package de.raltenia.payment.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to open a InputStream object.
 */
public interface InputStreamCapsule {

    /**
     * Implementations here open a new stream on every call, and the caller closes it.
     */
    InputStream open() throws IOException;
}
