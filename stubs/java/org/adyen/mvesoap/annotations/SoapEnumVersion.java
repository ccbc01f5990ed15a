// Stand-in for the SOAP mapping library's SoapEnumVersion annotation (org.adyen.mvesoap), which no
// registry serves: an enum constant ("in") added in a protocol version, and the constant sent to
// older clients instead ("beforeAdded").
package org.adyen.mvesoap.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SoapEnumVersion {
    int addedInVersion();

    String in();

    String beforeAdded();
}
