/*
 * Checks that the backend date adapter reads timestamps without a zone as UTC whatever the default
 * zone is, and that it reads back what the matching serializer writes. One test changes the JVM
 * default zone, and restoreZone puts it back after each test so that later tests see the original
 * zone.
 */
package de.raltenia.payment.util.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class JavaBackendDateDeserializerTest {

    private final TimeZone mDefaultZone = TimeZone.getDefault();

    private static class Entity {
        Date created;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void readsFapiDateAsUtcWhateverTheDeviceZone() {
        // A zone away from UTC makes any reading in local time come out shifted, so the assertion
        // below would fail.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JavaBackendDateDeserializer()).create();

        Entity entity = gson.fromJson("{\"created\": \"2016-05-01T12:00:00\"}", Entity.class);

        // 2016-05-01T12:00:00Z
        assertEquals(1462104000000L, entity.created.getTime());
    }

    @Test
    public void readsWhatTheJavaBackendSerializerWrites() {
        Date date = new Date(1462104061000L);
        // The serializer's text is fed back unchanged, so any mismatch between the two formats
        // shows up as an unequal Date.
        String text = new JavaBackendDateSerializer().serialize(date);

        assertEquals(date, new JavaBackendDateDeserializer().deserialize(
                new JsonPrimitive(text), Date.class, null));
    }
}
