/*
 * Holds fixed format and log-tag strings plus four service endpoint URLs for each server
 * environment, and picks the endpoint that matches the library's current server mode. Each
 * getPsp*Url method asks the library singleton for its server mode. It maps DEV, BETA and TEST to
 * the constant of the same name in the matching nested class. Any other mode, or a
 * NotYetRegisteredException from the lookup, leaves the top-level live constant in place. The two
 * host-name helpers run the register or sync URL through Uri to pull out only its host.
 */
package com.adyen.adyenpos.generic;

import android.net.Uri;

import com.adyen.library.exceptions.NotYetRegisteredException;
import com.adyen.library.real.LibraryReal;

public class Constants {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String UTF8 = "UTF8";
    /**
     * Put in front of a class's simple name to make its log tag; StaffManagementDAO, for example,
     * logs under this prefix followed by "StaffManagementDAO".
     */
    public static final String LOG_TAG_PREFIX = "adyen-lib-";

    public static final int DEVICE_TIMEOUT = 60;


    /**
     * Takes the host of the registration endpoint for the current mode. The null check guards the
     * parse, and Uri.getHost itself returns null for a URL that has no host part.
     */
    public static String getCaHostName() {
        String hostName = null;

        String urlString = getPspRegisterUrl();
        if (urlString != null)
            hostName = Uri.parse(urlString).getHost();

        return hostName;
    }

    /**
     * Works like getCaHostName, but reads the sync endpoint, so the host changes when the server
     * mode changes.
     */
    public static String getPalHostName() {
        String hostName = null;

        String urlString = getPspSyncUrl();
        if (urlString != null)
            hostName = Uri.parse(urlString).getHost();

        return hostName;
    }

    /**
     * The endpoint set chosen when the server mode is TEST; each nested class repeats the four
     * top-level constant names, so the getters can swap one set for another field by field.
     */
    public class Test {
        public static final String PSP_REGISTER_URL = "https://ca-test.adyen.com/ca/servlet/soap/PosRegistration/v3";
        public static final String PSP_SYNC_URL = "https://pos-sync-test.adyen.com/pal/servlet/soap/PosRegisterSync/v4";
        public static final String PSP_PAYMENT_URL = "https://pal-test.adyen.com/pal/servlet/soap/Payment";
        public static final String PSP_POS_URL = "https://pos-test.adyen.com/pal/servlet/soap/Pos";
    }

    public class Beta {
        public static final String PSP_REGISTER_URL = "https://ca-beta.adyen.com/ca/servlet/soap/PosRegistration/v3";
        public static final String PSP_SYNC_URL = "https://pal-beta.adyen.com/pal/servlet/soap/PosRegisterSync/v4";
        public static final String PSP_PAYMENT_URL = "https://pal-beta.adyen.com/pal/servlet/soap/Payment";
        public static final String PSP_POS_URL = "https://pal-beta.adyen.com/pal/servlet/soap/Pos";
    }

    public class Dev {
        public static final String PSP_REGISTER_URL = "https://posdev.is.adyen.com/ca/servlet/soap/PosRegistration/v3";
        public static final String PSP_SYNC_URL = "https://posdev.is.adyen.com/pal/servlet/soap/PosRegisterSync/v4";
        public static final String PSP_PAYMENT_URL = "https://posdev.is.adyen.com/pal/servlet/soap/Payment";
        public static final String PSP_POS_URL = "https://posdev.is.adyen.com/pal/servlet/soap/Pos";
    }

    /**
     * The fallback endpoint set, used for any mode not matched in the switches and whenever the
     * library is not yet registered.
     */
    public static final String PSP_REGISTER_URL = "https://ca-live.adyen.com/ca/servlet/soap/PosRegistration/v3";
    public static final String PSP_SYNC_URL = "https://pos-sync-live.adyen.com/pal/servlet/soap/PosRegisterSync/v4";
    public static final String PSP_PAYMENT_URL = "https://pal-live.adyen.com/pal/servlet/soap/Payment";
    public static final String PSP_POS_URL = "https://pos-live.adyen.com/pal/servlet/soap/Pos";

    public static String getPspSyncUrl() {
        // Set before the try, so that an exception from the mode lookup leaves the live default as
        // the result.
        String url = PSP_SYNC_URL;

        // The catch is empty, so an unregistered library gets the live URL instead of an error.
        try {
            // For example, mode BETA yields Beta.PSP_SYNC_URL, and a mode other than DEV, BETA or
            // TEST goes to the default branch and keeps PSP_SYNC_URL.
            switch (LibraryReal.getLib().getServerMode()) {
                case DEV:
                    url = Dev.PSP_SYNC_URL;
                    break;
                case BETA:
                    url = Beta.PSP_SYNC_URL;
                    break;
                case TEST:
                    url = Test.PSP_SYNC_URL;
                    break;
                default:
                    url = PSP_SYNC_URL;
                    break;
            }
        } catch (NotYetRegisteredException e) {
        }

        return url;
    }

    /**
     * Same lookup as getPspSyncUrl, applied to the registration endpoints; getCaHostName depends
     * on its result.
     */
    public static String getPspRegisterUrl() {
        String url = PSP_REGISTER_URL;

        try {
            switch (LibraryReal.getLib().getServerMode()) {
                case DEV:
                    url = Dev.PSP_REGISTER_URL;
                    break;
                case BETA:
                    url = Beta.PSP_REGISTER_URL;
                    break;
                case TEST:
                    url = Test.PSP_REGISTER_URL;
                    break;
                default:
                    url = PSP_REGISTER_URL;
                    break;
            }
        } catch (NotYetRegisteredException e) {
        }

        return url;
    }

    /**
     * Same mode-to-constant mapping for the POS endpoints, with the live URL as the fallback.
     */
    public static String getPspPosUrl(){
        String url = PSP_POS_URL;

        try {
            switch (LibraryReal.getLib().getServerMode()) {
                case DEV:
                    url = Dev.PSP_POS_URL;
                    break;
                case BETA:
                    url = Beta.PSP_POS_URL;
                    break;
                case TEST:
                    url = Test.PSP_POS_URL;
                    break;
                default:
                    url = PSP_POS_URL;
                    break;
            }
        } catch (NotYetRegisteredException e) {
        }

        return url;
    }

    /**
     * Same mode-to-constant mapping for the payment endpoints; a NotYetRegisteredException again
     * leaves the live URL.
     */
    public static String getPspPaymentUrl() {
        String url = PSP_PAYMENT_URL;

        try {
            switch (LibraryReal.getLib().getServerMode()) {
                case DEV:
                    url = Dev.PSP_PAYMENT_URL;
                    break;
                case BETA:
                    url = Beta.PSP_PAYMENT_URL;
                    break;
                case TEST:
                    url = Test.PSP_PAYMENT_URL;
                    break;
                default:
                    url = PSP_PAYMENT_URL;
                    break;
            }
        } catch (NotYetRegisteredException e) {
        }

        return url;
    }
}
