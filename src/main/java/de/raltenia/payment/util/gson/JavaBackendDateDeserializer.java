package de.raltenia.payment.util.gson;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Implementation of BackendDateDeserializer to convert backend java-api (fapi) datetime strings,
 * e.g. "2016-05-01T12:00:00", into java.util.Date. The times are UTC, the form
 * {@link JavaBackendDateSerializer} writes.
 */
public class JavaBackendDateDeserializer extends BackendDateDeserializer {

    @Override
    public SimpleDateFormat getFormatter() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }
}
