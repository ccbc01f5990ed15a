/*
 * Source of a position that can be polled through its getters, or started and stopped to push
 * updates to one listener.
 */
package de.raltenia.payment.logic.controller.location;

public interface LocationMethod {

    double getLatitude();

    double getLongitude();

    void startListening(LocationChangeListener listener);

    void stopListening();

    boolean isMockLocation();
}
