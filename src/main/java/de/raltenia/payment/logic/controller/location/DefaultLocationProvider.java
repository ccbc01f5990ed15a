/*
 * Selects a LocationMethod and fans its updates out to any number of registered listeners. The
 * active method is the override when overrides are allowed and one is set, otherwise the default
 * given at construction. One inner listener is passed to the started method and relays each update
 * to every registered listener. The started method is stopped when the last listener is removed or
 * when a later registration resolves to a different method, while getCurrentLocation polls the
 * current method directly and needs no started method.
 */
package de.raltenia.payment.logic.controller.location;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultLocationProvider implements LocationProvider {

    private boolean mIsOverrideAllowed;
    private Optional<LocationMethod> mOverriddenLocationMethod = Optional.absent();

    /**
     * Copy-on-write, so each dispatch iterates a snapshot and listeners added or removed meanwhile
     * take effect from the next update; duplicates are kept, and each remove drops one occurrence.
     */
    private final List<LocationChangeListener> mLocationChangeListeners
            = new CopyOnWriteArrayList<LocationChangeListener>();

    private LocationMethod mDefaultLocationMethod;

    private LocationMethod mStartedLocationMethod;

    private LocationChangeListener mLocationChangeListener = new LocationChangeListener() {
        @Override
        public void onLocationChanged(double lat, double lon, boolean isMockLocation) {
            for (LocationChangeListener listener : mLocationChangeListeners) {
                listener.onLocationChanged(lat, lon, isMockLocation);
            }
        }
    };

    public DefaultLocationProvider(LocationMethod defaultLocationMethod) {
        mDefaultLocationMethod = defaultLocationMethod;
    }

    /**
     * A null listener is ignored; startListening is called again on every registration even when
     * the method is already running, and a method that differs from the one started earlier is
     * stopped first.
     */
    public void requestLocationUpdatesForListener(LocationChangeListener updateListener) {
        if (updateListener != null) {
            mLocationChangeListeners.add(updateListener);
            LocationMethod method = getCurrentLocationMethod();
            if (mStartedLocationMethod != null && mStartedLocationMethod != method) {
                mStartedLocationMethod.stopListening();
            }
            mStartedLocationMethod = method;
            method.startListening(mLocationChangeListener);
        }
    }

    /**
     * The method that was started is stopped here, even if the override changed since start.
     */
    public void removeLocationUpdateListener(LocationChangeListener updateListener) {
        mLocationChangeListeners.remove(updateListener);
        // Removing a listener that was never added still stops a running method if the list is
        // empty.
        if (mLocationChangeListeners.size() == 0 && mStartedLocationMethod != null) {
            mStartedLocationMethod.stopListening();
            mStartedLocationMethod = null;
        }
    }

    @Override
    public Optional<SimpleLocation> getCurrentLocation() {
        LocationMethod locationMethod = getCurrentLocationMethod();
        double latitude = locationMethod.getLatitude();
        double longitude = locationMethod.getLongitude();
        boolean isMockLocation = locationMethod.isMockLocation();
        // A coordinate of exactly 0 on either axis is treated as no position; for example (0.0,
        // 13.4) yields absent.
        return latitude != 0 && longitude != 0
                ? Optional.of(SimpleLocation.create(latitude, longitude, isMockLocation))
                : Optional.<SimpleLocation>absent();
    }

    /**
     * Overrides current location method with given <tt>method</tt>.
     * The override only takes effect while overrides are allowed.
     *
     * Call this method with <tt>null</tt> to clear the override.
     */
    public void overrideLocationMethod(LocationMethod method) {
        mOverriddenLocationMethod = Optional.fromNullable(method);
    }

    /**
     * Allows/disallows overrides. (Default=disallowed)
     */
    public void setLocationOverrideAllowed(boolean allowed) {
        mIsOverrideAllowed = allowed;
    }

    private LocationMethod getCurrentLocationMethod() {
        return mIsOverrideAllowed && mOverriddenLocationMethod.isPresent() ?
                mOverriddenLocationMethod.get() : mDefaultLocationMethod;
    }
}
