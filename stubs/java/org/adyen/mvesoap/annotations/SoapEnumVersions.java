// Stand-in for the SOAP mapping library's SoapEnumVersions annotation (org.adyen.mvesoap), which no
// registry serves: the list of SoapEnumVersion entries of an enum type.
package org.adyen.mvesoap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SoapEnumVersions {
    SoapEnumVersion[] values();
}
