/*
 * Configures Gson for parsing backend responses and exposes it through Dagger provider methods. A
 * plain builder gets lenient adapters for float, double, int and long, an adapter for Uri, and a
 * factory for Guava Optional. The number adapters read each value through its string form, and an
 * empty string means zero. The JAVA and PHP variants take that builder and add a backend-specific
 * Date deserializer to it. The adapters are held in fields, so every builder made by one module
 * instance shares the same adapter objects.
 */
package de.raltenia.payment.injection;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import dagger.Provides;

import de.raltenia.payment.injection.qualifier.Backend;
import de.raltenia.payment.util.gson.BackendDateDeserializer;
import de.raltenia.payment.util.gson.JavaBackendDateDeserializer;
import de.raltenia.payment.util.gson.PhpBackendDateDeserializer;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * library=true allows the graph to leave some of these bindings unused.
 */
@dagger.Module(library = true)
public class ParseModule {

    /**
     * nextString accepts both a JSON number and a JSON string, so 12.5 and "12.5" both give 12.5,
     * and "" gives 0.0. Text that is not a number throws NumberFormatException. nullSafe() turns
     * JSON null into null on read and writes null as JSON null, so read and write never see null.
     */
    private final TypeAdapter<Double> mDoubleTypeAdapter = new TypeAdapter<Double>() {
        @Override
        public Double read(final JsonReader in) throws IOException {
            final String doubleAsString = in.nextString();
            return (TextUtils.isEmpty(doubleAsString) ? 0.0 : Double.valueOf(doubleAsString));
        }

        @Override
        public void write(final JsonWriter out, final Double value) throws IOException {
            out.value(value);
        }
    }.nullSafe();
    /**
     * Works like the double adapter: "" gives 0.0f and "1.25" gives 1.25f.
     */
    private final TypeAdapter<Float> mFloatTypeAdapter = new TypeAdapter<Float>() {
        @Override
        public Float read(final JsonReader in) throws IOException {
            final String floatAsString = in.nextString();
            return (TextUtils.isEmpty(floatAsString) ? 0.0f : Float.valueOf(floatAsString));
        }

        @Override
        public void write(final JsonWriter out, final Float value) throws IOException {
            out.value(value);
        }
    }.nullSafe();

    /**
     * Int parsing is strict: "7" gives 7 and "" gives 0, but "7.0" or a value beyond the int range
     * throws NumberFormatException.
     */
    private final TypeAdapter<Integer> mIntTypeAdapter = new TypeAdapter<Integer>() {
        @Override
        public Integer read(final JsonReader in) throws IOException {
            final String intAsString = in.nextString();
            return (TextUtils.isEmpty(intAsString) ? 0 : Integer.valueOf(intAsString));
        }

        @Override
        public void write(final JsonWriter out, final Integer value) throws IOException {
            out.value(value);
        }
    }.nullSafe();

    /**
     * Same rules through Long.valueOf: "" gives 0L and any whole number within the long range is
     * accepted.
     */
    private final TypeAdapter<Long> mLongTypeAdapter = new TypeAdapter<Long>() {
        @Override
        public Long read(final JsonReader in) throws IOException {
            final String intAsString = in.nextString();
            return (TextUtils.isEmpty(intAsString) ? 0L : Long.valueOf(intAsString));
        }

        @Override
        public void write(final JsonWriter out, final Long value) throws IOException {
            out.value(value);
        }
    }.nullSafe();

    /**
     * Passes the string unchanged to Uri.parse and writes Uri.toString back; null is handled by
     * nullSafe.
     */
    private final TypeAdapter<Uri> mUriTypeAdapter = new TypeAdapter<Uri>() {
        @Override
        public Uri read(final JsonReader jsonReader) throws IOException {
            Uri uri = Uri.parse(jsonReader.nextString());
            return uri;
        }

        @Override
        public void write(final JsonWriter jsonWriter, final Uri uri) throws IOException {
            jsonWriter.value(uri.toString());
        }
    }.nullSafe();

    /**
     * One factory instance is registered on every default builder this module creates.
     */
    private final TypeAdapterFactory mOptionalAdapterFactory = new OptionalTypeAdapterFactory();

    @Provides
    @Backend(BackendType.JAVA)
    public GsonBuilder createJavaTalnetecBackendEntityGsonBuilder(final GsonBuilder defaultGsonBuilder,
                                                                  @Backend(BackendType.JAVA) final BackendDateDeserializer dateDeserializer) {

        // registerTypeAdapter returns the builder it was called on, so this modifies and returns
        // the injected default builder rather than a copy.
        return defaultGsonBuilder.registerTypeAdapter(Date.class, dateDeserializer);
    }

    @Provides
    @Backend(BackendType.PHP)
    public GsonBuilder createPhpTalnetecBackendEntityGsonBuilder(final GsonBuilder defaultGsonBuilder,
                                                                 @Backend(BackendType.PHP) final BackendDateDeserializer dateDeserializer) {

        // Identical to the Java variant; only the qualified deserializer it receives differs.
        return defaultGsonBuilder.registerTypeAdapter(Date.class, dateDeserializer);
    }

    @Provides
    public GsonBuilder createDefaultGsonBuilder() {
        // A new builder on each call, so the Date registrations the backend variants add do not
        // leak into other builders.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Primitive and boxed classes are separate Gson keys, so each number adapter is registered
        // twice to cover both int and Integer fields and the like.
        gsonBuilder.registerTypeAdapter(Float.TYPE, mFloatTypeAdapter) //primitive type
                .registerTypeAdapter(Float.class, mFloatTypeAdapter)    //boxed type
                .registerTypeAdapter(Double.TYPE, mDoubleTypeAdapter) //primitive type
                .registerTypeAdapter(Double.class, mDoubleTypeAdapter)    //boxed type
                .registerTypeAdapter(Integer.TYPE, mIntTypeAdapter) //primitive type
                .registerTypeAdapter(Integer.class, mIntTypeAdapter)    //boxed type
                .registerTypeAdapter(Long.TYPE, mLongTypeAdapter) //primitive type
                .registerTypeAdapter(Long.class, mLongTypeAdapter)    //boxed type
                .registerTypeAdapterFactory(mOptionalAdapterFactory)
                .registerTypeAdapter(Uri.class, mUriTypeAdapter);
        return gsonBuilder;
    }

    @Provides
    @Backend(BackendType.JAVA)
    BackendDateDeserializer provideJavaBackendDateDeserializer() {
        return new JavaBackendDateDeserializer();
    }

    @Provides
    @Backend(BackendType.PHP)
    BackendDateDeserializer providePhpBackendDateDeserializer() {
        return new PhpBackendDateDeserializer();
    }

    private static class OptionalTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            final Type type = typeToken.getType();

            TypeAdapter<?> optionalAdapter = null;
            // Every other type falls through to return null, and so does a raw Optional without a
            // type argument; the null tells Gson this factory does not handle the type.
            if (typeToken.getRawType() == Optional.class && type instanceof ParameterizedType) {
                // For Optional<Integer> the element type is Integer, so its adapter is the int
                // adapter registered on the same builder.
                final Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                final TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));
                optionalAdapter = newOptionalAdapter(elementAdapter);
            }
            return (TypeAdapter<T>) optionalAdapter;
        }

        private <E> TypeAdapter<Optional<E>> newOptionalAdapter(final TypeAdapter<E> elementAdapter) {
            return new TypeAdapter<Optional<E>>() {
                @Override
                public void write(final JsonWriter out, final Optional<E> value) throws IOException {
                    // Absent and null Optionals both write JSON null, so after a round trip a null
                    // field comes back as absent.
                    if (value == null || !value.isPresent()) {
                        out.nullValue();
                    } else {
                        elementAdapter.write(out, value.get());
                    }
                }

                @Override
                public Optional<E> read(final JsonReader in) throws IOException {
                    // A JSON null is consumed and becomes absent; anything else goes to the
                    // element adapter, so "" in an Optional<Integer> becomes Optional.of(0).
                    if(in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return Optional.absent();
                    }
                    return Optional.of(elementAdapter.read(in));
                }
            };
        }
    }
}
