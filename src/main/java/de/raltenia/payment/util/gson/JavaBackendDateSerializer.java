/*
 * Writes Dates as text in a fixed UTC pattern without milliseconds or a zone suffix, either as a
 * Gson JsonPrimitive or as a plain String. Both paths return null for a null Date and share one
 * static formatter.
 */
package de.raltenia.payment.util.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Serializer to convert a Date into a UTC datetime string.
 */
public class JavaBackendDateSerializer implements JsonSerializer<Date> {

    /**
     * Shared by every instance, so all access goes through format(), which locks on it because
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    static {
        // Set once when the class loads; for example, new Date(0) formats as 1970-01-01T00:00:00
        // whatever the device's zone.
        FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Inject
    public JavaBackendDateSerializer() {

    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Date yields a null element rather than a JsonPrimitive.
        return src == null ? null : new JsonPrimitive(format(src));
    }

    public String serialize(Date src) {
        return src == null ? null : format(src);

    }

    private static String format(Date src) {
        synchronized (FORMATTER) {
            return FORMATTER.format(src);
        }
    }
}
