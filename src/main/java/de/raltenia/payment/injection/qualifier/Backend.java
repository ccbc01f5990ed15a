package de.raltenia.payment.injection.qualifier;

import de.raltenia.payment.injection.BackendType;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Tells the bindings of the two backends apart: the Java backend (fapi) and the PHP backend
 * (conny) each get their own Gson builder, date deserializer and Retrofit adapter factory.
 *
 * <p>The checked-in Dagger adapters name these bindings by the text
 * {@code @de.raltenia.payment.injection.qualifier.Backend(value=JAVA)} (or {@code PHP}); only
 * Dagger's reflective fallback would build a key from the annotation at run time.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Backend {
    BackendType value();
}
