/*
 * Dagger binding that builds JavaBackendDateSerializer through its no-argument constructor.
 */
package de.raltenia.payment.util.gson;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger Injector Helper
 */
public final class JavaBackendDateSerializer$$InjectAdapter extends Binding<JavaBackendDateSerializer> implements Provider<JavaBackendDateSerializer> {

    public JavaBackendDateSerializer$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, which fits get() creating a new
        // instance on every call.
        super("de.raltenia.payment.util.gson.JavaBackendDateSerializer", "members/de.raltenia.payment.util.gson.JavaBackendDateSerializer", false,
                JavaBackendDateSerializer.class);
    }


    @Override
    public JavaBackendDateSerializer get() {
        JavaBackendDateSerializer result = new JavaBackendDateSerializer();
        return result;
    }

}
