/*
 * Adapts DeviceLocationIdentifier to LocationMethod: it registers itself as the identifier's
 * listener, caches each position delivered and forwards it to the single listener given to
 * startListening. The identifier is built with altitude ignored and all three limits set to 0, so
 * none of its timeout, distance or speed checks ever rejects a fix.
 */
package de.raltenia.payment.logic.controller.location;

import android.content.Context;

public class BasicLocationMethod
        implements DeviceLocationIdentifier.LocationListener, LocationMethod {

    private Context mContext;

    private LocationChangeListener mLocationChangeListener;

    private final DeviceLocationIdentifier mDeviceLocationIdentifier;

    /**
     * Last delivered values; they read 0 and false until the first fix and keep their values after
     * stopListening.
     */
    private double mLatitude;
    private double mLongitude;
    private boolean mIsMockLocation;

    public BasicLocationMethod(Context context) {
        mContext = context;
        mDeviceLocationIdentifier = new DeviceLocationIdentifier(true, 0, 0, 0);
        mDeviceLocationIdentifier.setLocationListener(this);
    }

    @Override
    public void onNewLocation(double lat, double lon, boolean isMockLocation) {
        mLatitude = lat;
        mLongitude = lon;
        mIsMockLocation = isMockLocation;
        if (mLocationChangeListener != null) {
            mLocationChangeListener.onLocationChanged(lat, lon, isMockLocation);
        }
    }

    @Override
    public synchronized void startListening(LocationChangeListener listener) {
        mLocationChangeListener = listener;
        mDeviceLocationIdentifier.startListening(mContext);
    }

    @Override
    public synchronized void stopListening() {
        mDeviceLocationIdentifier.stopListening();
        // Cleared only after stopping, so a late callback still updates the cache but reaches no
        // listener.
        mLocationChangeListener = null;
    }

    @Override
    public boolean isMockLocation() {
        return mIsMockLocation;
    }

    @Override
    public double getLatitude() {

        return mLatitude;
    }

    @Override
    public double getLongitude() {

        return mLongitude;
    }
}
