/*
 * LocationMethod that always reports the coordinates given at construction, never flagged as mock.
 * startListening delivers them once, synchronously, to the listener, which must therefore be
 * non-null; stopListening has nothing to undo.
 */
package de.raltenia.payment.logic.controller.location;

public final class FixedLocationMethod implements LocationMethod {

    private double mLatitude;
    private double mLongtitude;

    public FixedLocationMethod(double latitude, double longtitude) {
        mLatitude = latitude;
        mLongtitude = longtitude;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongtitude;
    }

    @Override
    public void startListening(LocationChangeListener listener) {
        listener.onLocationChanged(mLatitude, mLongtitude, false);
    }

    @Override
    public void stopListening() {

    }

    @Override
    public boolean isMockLocation() {
        return false;
    }
}
