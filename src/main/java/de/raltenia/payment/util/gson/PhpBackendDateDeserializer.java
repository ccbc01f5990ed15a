/*
 * Parses dates in the space-separated PHP pattern first, and on failure hands the same JSON
 * element to a JavaBackendDateDeserializer. The PHP pattern gets no explicit time zone, so it
 * reads values in the device's default zone.
 */
package de.raltenia.payment.util.gson;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of BackendDateDeserializer to convert backend php-api datetime strings into java.util.Date,
 * falling back to the Java backend format.
 */

public class PhpBackendDateDeserializer extends BackendDateDeserializer {

    private static final String LOG_TAG = PhpBackendDateDeserializer.class.getSimpleName();

    /**
     * Created with this instance and used only as the fallback in deserialize.
     */
    private final JavaBackendDateDeserializer mJavaBackendDateDeserializer = new JavaBackendDateDeserializer();

    @Override
    public SimpleDateFormat getFormatter() {
        // A new formatter per call means no formatter state is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Date date;
        try {
            // Only a JsonParseException leads to the fallback; if the fallback also fails, its
            // exception reaches the caller.
            date = super.deserialize(json, typeOfT, context);
        } catch (JsonParseException ex) {
            Log.d(LOG_TAG, "Failed to parse Date as PHP-formatted - will try again as Java-formatted", ex);
            date = mJavaBackendDateDeserializer.deserialize(json, typeOfT, context);
        }
        return date;
    }
}
