/*
 * No-op LocationChangeListener that subclasses can extend, overriding only the callback they need.
 */
package de.raltenia.payment.logic.controller.location;

public class LocationChangeAdapter implements LocationChangeListener {
    @Override
    public void onLocationChanged(double lat, double lon, boolean isMockLocation) {

    }
}
