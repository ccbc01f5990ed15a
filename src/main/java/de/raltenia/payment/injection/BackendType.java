/*
 * Classifies a server URI by its first path segment. "fapi" means JAVA, any other segment means
 * PHP, and a URI with no path segments is rejected.
 */
package de.raltenia.payment.injection;

import android.net.Uri;

import java.util.List;

public enum BackendType {
    JAVA,
    PHP;

    public static BackendType fromUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("URI path is empty: " + uri);
        }
        // For example, a path "/fapi/v1" gives JAVA and "/api/v1" gives PHP; the comparison is
        // case-sensitive.
        return (segments.get(0).equals("fapi")) ? BackendType.JAVA : BackendType.PHP;
    }

    public static BackendType fromUri(String uri) {
        return fromUri(Uri.parse(uri));
    }

    /**
     * Returns the error rather than throwing it, so a caller can write throw
     * newUnsupportedBackendType(type).
     */
    public static AssertionError newUnsupportedBackendType(BackendType backendType) {
        return new AssertionError("Unsupported backend type: " + backendType.name());
    }

}
