// Stand-in for the payment terminal SDK's build configuration (com.adyen.library), an SDK no
// registry serves: the app sets DEBUG after registering the library.
package com.adyen.library;

public class AdyenBuildConfig {
    public static boolean DEBUG = false;
}
