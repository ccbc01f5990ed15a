package de.raltenia.payment.injection.qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the OkHttp client that keeps an HTTP response cache on disk; the unqualified client has
 * none.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheEnabled {
}
