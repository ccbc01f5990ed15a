package de.raltenia.payment.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Resource interface provides the functionality for different kinds of resources.
 * Resources have to be loaded with {@link de.raltenia.payment.resources.Resource#loadResource()} before they can be read.
 *
 * @param <T> the generic type the resource parser transforms the file to
 */
public interface Resource<T> {

    /**
     * Load resource to generate a parsed object which can be retrieved.
     *
     * @throws ResourceException if the resource load fails
     */
    public void loadResource() throws ResourceException;

    /**
     * Simple interface for a {@link de.raltenia.payment.resources.Resource} parser.
     * Implement this interface to transform a given resource to an object with generic type T.
     *
     * @param <T> the generic type the resource parser transforms the file to
     */
    public interface ResourceParser<T> {

        /**
         * Transforms an input stream to an object with generic type T
         *
         * @param inputStream the input stream
         * @return T (the type of the output)
         * @throws IOException if the parsing fails.
         */
        public T parse(InputStream inputStream) throws IOException;
    }
}
