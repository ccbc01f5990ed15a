// Stand-in for the payment terminal SDK's Text helper (com.adyen.util), an SDK no registry serves.
package com.adyen.util;

public class Text {

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }
}
