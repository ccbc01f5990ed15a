/*
 * Callback receiving a position update, with a flag telling whether the fix came from a mock
 * provider.
 */
package de.raltenia.payment.logic.controller.location;

public interface LocationChangeListener {
    void onLocationChanged(double lat, double lon, boolean isMockLocation);
}
