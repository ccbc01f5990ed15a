/*
 * Turns a JSON string into a Date by parsing it with the pattern a subclass returns from
 * getFormatter(). The formatter is fetched anew for each value, and any parse failure is logged
 * and rethrown as a JsonParseException, which subclasses can catch to try another format.
 */
package de.raltenia.payment.util.gson;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Deserializer to convert DateTime related strings into the corresponding Date type, using the format given by
 * {@link #getFormatter()}.
 */

public abstract class BackendDateDeserializer implements JsonDeserializer<Date> {

    private static String LOG_TAG = BackendDateDeserializer.class.getSimpleName();

    /**
     * Called once per deserialize call; the returned formatter decides both the accepted pattern
     * and the time zone.
     */
    public abstract SimpleDateFormat getFormatter();

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String date = json.getAsString();

        SimpleDateFormat formatter = getFormatter();
        try {
            // DateFormat.parse(String) reads from the start of the text and does not require all
            // of it to match; it throws only when the start does not match.
            return formatter.parse(date);
        } catch (ParseException dateParseException) {
            Log.d(LOG_TAG, "Failed to parse Date", dateParseException);
            // Wrapping in JsonParseException keeps the failure within Gson's declared exception
            // type, which is the type PhpBackendDateDeserializer catches to fall back.
            throw new JsonParseException("Invalid date format", dateParseException);
        }
    }
}
