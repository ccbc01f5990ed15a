// Stand-in for the SOAP mapping library's SoapVersion annotation (org.adyen.mvesoap), which no
// registry serves. It only marks in which protocol versions a field is sent; nothing here reads it.
package org.adyen.mvesoap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SoapVersion {
    /** First protocol version that carries the field. */
    int addedInVersion() default 0;

    /** First protocol version that no longer carries the field. */
    int removedInVersion() default Integer.MAX_VALUE;
}
