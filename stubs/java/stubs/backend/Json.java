// Stands in for the app's backend servers, "conny" (PHP) and "fapi" (Java), which can't be had:
// JSON and date helpers. conny writes dates as "yyyy-MM-dd HH:mm:ss" in local time (the app's
// PhpBackendDateDeserializer), fapi as "yyyy-MM-dd'T'HH:mm:ss" in UTC (the app's
// JavaBackendDateSerializer, whose format the fapi date deserializer reads). Null values are left
// out of every answer, as the app's parsers want.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private Json() {
    }

    /** A JSON object built from key, value pairs; null values are left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static JsonObject put(JsonObject object, String key, Object value) {
        JsonElement element = toElement(value);
        if (element != null) {
            object.add(key, element);
        }
        return object;
    }

    static JsonElement toElement(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                JsonElement element = toElement(item);
                if (element != null) {
                    array.add(element);
                }
            }
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    static JsonArray arr(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            JsonElement element = toElement(value);
            if (element != null) {
                array.add(element);
            }
        }
        return array;
    }

    static String str(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        JsonElement element = object.get(key);
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static Long lng(JsonObject object, String key) {
        String value = str(object, key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static boolean bool(JsonObject object, String key, boolean fallback) {
        String value = str(object, key);
        if (value == null) {
            return fallback;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    static JsonObject object(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonObject()
                ? object.getAsJsonObject(key) : null;
    }

    static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonArray()
                ? object.getAsJsonArray(key) : null;
    }

    // --- dates ---------------------------------------------------------------------------------

    /** conny's dates: local time, as the device reads them. */
    static String phpDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(date);
    }

    /** fapi's dates: UTC, no zone suffix. */
    static String javaDate(Date date) {
        if (date == null) {
            return null;
        }
        return utcFormat().format(date);
    }

    /** Reads the app's UTC query dates ("2016-05-01T12:00:00"); null when unreadable. */
    static Date parseJavaDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return utcFormat().parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Now, to the second (the app's dates carry seconds only). */
    static Date now() {
        return new Date(System.currentTimeMillis() / 1000L * 1000L);
    }

    /** Minor units as conny writes amounts: 1234 gives "12.34", 5 gives "0.05". */
    static String decimal(long minor) {
        return new java.math.BigDecimal(minor).movePointLeft(2).toPlainString();
    }

    /** conny's decimal strings back to minor units: "12.34" gives 1234; null when unreadable. */
    static Long minor(String decimal) {
        if (decimal == null || decimal.trim().isEmpty()) {
            return null;
        }
        try {
            return new java.math.BigDecimal(decimal.trim().replace(',', '.')).movePointRight(2)
                    .setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
