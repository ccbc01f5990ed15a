/*
 * Turns Android location-manager fixes into a smoothed position and hands it to one
 * LocationListener. startListening picks a provider, registers for updates through a Handler and
 * starts a three-second fallback thread that asks for GPS if no fix has arrived; stopListening
 * unregisters under the same lock the deferred registrations take. Each fix moves the current
 * values into the old ones, recomputes the metres-per-degree factors, runs calculateGpsIgnore
 * against the configured limits and, unless the fix is rejected, filterLocation, whose result is
 * forwarded when both coordinates are non-zero. The GeoTransformation factors are static and so
 * shared by all instances.
 */
package de.raltenia.payment.logic.controller.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import de.raltenia.payment.commons.Log;

class DeviceLocationIdentifier implements GpsStatus.Listener, android.location.LocationListener {

    private static final String TAG = DeviceLocationIdentifier.class.getSimpleName();

    /**
     * Previous fix, copied from the current values before each update; calculateGpsIgnore measures
     * the step and the time difference against it.
     */
    private double mOldLatitude;
    private double mOldLongitude;
    private double mOldAltitude;

    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private double mAccuracy;

    /**
     * Smoothed output; a filtered latitude of exactly 0 means no filtered position yet in
     * filterLocation.
     */
    private double mFilteredLatitude;
    private double mFilteredLongitude;
    private double mFilteredAltitude;
    private double mFilteredAccuracy;

    private long mOldTime;
    private long mTime;
    private boolean mHasLocation;
    /**
     * Volatile because the fallback thread reads it while the caller and stopListening write it.
     */
    private volatile boolean mIsStopped = false;

    private LocationManager mLocationManager;
    private GpsStatus mGpsStatus = null;

    private LocationListener mLocationListener;

    // Angle transformation
    private static class GeoTransformation {

        /**
         * Step in degrees used to sample ground distance; multiplying by INV_TEST_LATITUDE scales
         * the sampled distance up to one full degree.
         */
        static double TEST_LATITUDE = 0.0000001;
        static double INV_TEST_LATITUDE = 1.0 / TEST_LATITUDE;

        public static double METER_PER_DEGREE_LATITUDE;
        public static double METER_PER_DEGREE_LONGITUDE;

        public static double DEGREE_LATITUDE_PER_METER;
        public static double DEGREE_LONGITUDE_PER_METER;

        /**
         * Shared output buffer for Location.distanceBetween, which writes the distance in metres
         * into element 0.
         */
        static float[] sResults = new float[1];

        /**
         * Measures the metres covered by a step of TEST_LATITUDE degrees north and east of the
         * point and scales that to one degree; for example a sampled 0.0111 m gives 111000 m per
         * degree. The longitude factor shrinks toward the poles because the same step covers less
         * ground there. onLocationChanged calls this on each new fix, before calculateGpsIgnore
         * and filterLocation use the factors.
         */
        public static void calculateTransformation(double latitude, double longitude) {
            // latitude
            Location.distanceBetween(latitude, longitude, latitude + TEST_LATITUDE, longitude, sResults);
            METER_PER_DEGREE_LATITUDE = sResults[0] * INV_TEST_LATITUDE;
            DEGREE_LATITUDE_PER_METER = 1.0 / METER_PER_DEGREE_LATITUDE;
            // longitude
            Location.distanceBetween(latitude, longitude, latitude, longitude + TEST_LATITUDE, sResults);
            METER_PER_DEGREE_LONGITUDE = sResults[0] * INV_TEST_LATITUDE;
            DEGREE_LONGITUDE_PER_METER = 1.0 / METER_PER_DEGREE_LONGITUDE;
        }
    }

    /**
     * When true, the altitude difference is left out of the distance, and so also out of the speed
     * check.
     */
    private final boolean mIgnoreGpsAltitude;
    private boolean mGpsIgnore;
    /**
     * Limits in milliseconds, metres and metres per second; a value of 0 turns the matching check
     * off.
     */
    private final int mGpsIgnoreTimeout;
    private final int mGpsIgnoreDistance;
    private final int mGpsIgnoreVelocity;

    /**
     * Diagnostic values and counters; startListening resets only the three ignored counts.
     */
    public double mDebugLastGpsTimeoutValue;
    public double mDebugIgnoredGpsTimeoutValue;
    public int mDebugIgnoredGpsTimeoutCount;
    public double mDebugLastGpsDistanceValue;
    public double mDebugIgnoredGpsDistanceValue;
    public int mDebugIgnoredGpsDistanceCount;
    public double mDebugLastGpsVelocityValue;
    public double mDebugIgnoredGpsVelocityValue;
    public int mDebugIgnoredGpsVelocityCount;
    public int mDebugNotIgnoredGpsCount;

    public DeviceLocationIdentifier(boolean gpsIgnoreAltitude, int gpsIgnoreTimeOut, int gpsIgnoreDistance, int gpsIgnoreVelocity) {
        mIgnoreGpsAltitude = gpsIgnoreAltitude;
        mGpsIgnoreTimeout = gpsIgnoreTimeOut;
        mGpsIgnoreDistance = gpsIgnoreDistance;
        mGpsIgnoreVelocity = gpsIgnoreVelocity;
    }

    /**
     * Sets mGpsIgnore when any enabled limit is exceeded: the age of the fix relative to now, the
     * straight-line step from the old position in metres, or the speed derived from that step and
     * the time between fixes. All three checks run even after one fails, so each debug value stays
     * current. For example, a 300 m step in 10000 ms gives 1000 * 300 / 10000 = 30 m/s, which is
     * rejected when the velocity limit is 20.
     */
    public void calculateGpsIgnore() {
        boolean ignore = false;
        long now;
        // Ignore times
        now = System.currentTimeMillis();
        mDebugLastGpsTimeoutValue = (double) (now - mTime);
        if (mGpsIgnoreTimeout != 0 && mDebugLastGpsTimeoutValue > mGpsIgnoreTimeout) {
            mDebugIgnoredGpsTimeoutCount++;
            mDebugIgnoredGpsTimeoutValue = mDebugLastGpsTimeoutValue;
            ignore = true;
        }
        // Transform meters
        float deltax = (float) (mLongitude - mOldLongitude) * (float) GeoTransformation.METER_PER_DEGREE_LONGITUDE;
        float deltay = (float) (mLatitude - mOldLatitude) * (float) GeoTransformation.METER_PER_DEGREE_LATITUDE;
        float deltaz = (float) (mAltitude - mOldAltitude);
        // Check for distance (ignore values which change more than we can do effectively)
        float distance = deltax * deltax + deltay * deltay;
        if (!mIgnoreGpsAltitude)
            distance += deltaz * deltaz;
        mDebugLastGpsDistanceValue = Math.sqrt(distance);
        if (mGpsIgnoreDistance != 0 && mDebugLastGpsDistanceValue > mGpsIgnoreDistance) {
            mDebugIgnoredGpsDistanceCount++;
            mDebugIgnoredGpsDistanceValue = mDebugLastGpsDistanceValue;
            ignore = true;
        }
        // Check for speed
        float timedelta = mTime - mOldTime;
        mDebugLastGpsVelocityValue = (1000.0 * mDebugLastGpsDistanceValue / (double) timedelta);
        if (mGpsIgnoreVelocity != 0 && mDebugLastGpsVelocityValue > mGpsIgnoreVelocity) {
            mDebugIgnoredGpsVelocityCount++;
            mDebugIgnoredGpsVelocityValue = mDebugLastGpsVelocityValue;
            ignore = true;
        }
        mGpsIgnore = ignore;
        if (!mGpsIgnore) {
            mDebugNotIgnoredGpsCount++;
        }
    }

    // Apply new value to position.
    public void filterLocation() {
        // The first accepted fix seeds the filtered values; a later fix resets the horizontal or
        // the vertical part when it lies outside the mean of the old and the new accuracy radius,
        // and the result is then blended with the new fix.
        if (mFilteredLatitude == 0) {
            mFilteredLongitude = mLongitude;
            mFilteredLatitude = mLatitude;
            mFilteredAltitude = mAltitude;
            mFilteredAccuracy = mAccuracy;
        } else {
            float deltax = (float) (mLongitude - mFilteredLongitude) * (float) GeoTransformation.METER_PER_DEGREE_LONGITUDE;
            float deltay = (float) (mLatitude - mFilteredLatitude) * (float) GeoTransformation.METER_PER_DEGREE_LATITUDE;
            float deltaz = (float) (mAltitude - mFilteredAltitude);

            // We reset values if we have no accuracy which we will not discard
            float radius = (float) (mAccuracy);
            // The radius above was already taken from the reported accuracy, so the 50 m
            // substitute affects only the stored accuracy and the blend weights below.
            if (mAccuracy == 0) {
                // Set accuracy of 50
                mAccuracy = 50;
            }
            // take mean of accuracy values
            radius = ((float) (mFilteredAccuracy) + radius) / 2.0f;
            // check for great change in the values. And distance the two positions
            if (deltax * deltax + deltay * deltay > radius * radius) {
                // reset (but we want to deal with fast moving vehicles, so later maybe check speed)
                mFilteredLongitude = mLongitude;
                mFilteredLatitude = mLatitude;
                mFilteredAccuracy = mAccuracy;
            }
            // check for great change in the z values. And distance the two positions
            if (deltaz > radius || -deltaz > radius) {
                // reset (but we want to deal with fast moving vehicles, so later maybe check speed)
                mFilteredAltitude = mAltitude;
                mFilteredAccuracy = mAccuracy;
            }
            // Blend filtered and new values weighted by accuracy
            float gainfactor = 0.0f;
            mFilteredAccuracy = mAccuracy;
            float weighta = (float) (mFilteredAccuracy) * (1.0f - gainfactor);
            float weightb = (float) (mAccuracy) * (gainfactor);
            float fa = weightb / (weighta + weightb);
            float fb = weighta / (weighta + weightb);
            mFilteredLongitude = fa * mFilteredLongitude + fb * mLongitude;
            mFilteredLatitude = fa * mFilteredLatitude + fb * mLatitude;
            mFilteredAccuracy = fa * mFilteredAccuracy + fb * mAccuracy;
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Refreshes the cached GpsStatus, reusing the previous object; the switch takes no action
        // for any event.
        mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix, which getLastKnownLocation can return, is ignored entirely.
        Log.d(TAG, "onLocationChanged " + location);
        if (location != null) {
            long newtime = location.getTime();
            boolean isMockLocation = false;
            // isFromMockProvider exists from API level 23; on older devices the flag is always
            // false.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                isMockLocation = location.isFromMockProvider();
            }
            // Check if value has changed (different times have changed)
            boolean updateValues = false;
            // A fix counts as new when either time is 0 or the times differ; a repeat with the
            // same timestamp keeps the stored values but still passes through the ignore check and
            // the filter.
            if (mTime == 0 || newtime == 0)
                updateValues = true;
            else if (mTime != newtime)
                updateValues = true;
            if (updateValues) {
                // The old values must be copied before being overwritten, or the step and speed
                // checks would compare a fix with itself.
                mOldLongitude = mLongitude;
                mOldLatitude = mLatitude;
                mOldAltitude = mAltitude;
                mOldTime = mTime;
                mHasLocation = true;
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                mAltitude = location.getAltitude();
                mAccuracy = location.getAccuracy();
                mTime = location.getTime();
                GeoTransformation.calculateTransformation(mLatitude, mLongitude);
            }
            // Filter data from GPS and WiFi
            calculateGpsIgnore();
            if (mGpsIgnore)
                return;
            filterLocation();
            if (mLocationListener != null) {
                // A filtered coordinate of exactly 0 is treated as invalid and not forwarded.
                if (mFilteredLatitude != 0 && mFilteredLongitude != 0)
                    mLocationListener.onNewLocation(mFilteredLatitude,
                            mFilteredLongitude, isMockLocation);
                else
                    Log.d(TAG, "Invalid location detected");
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
        Log.d(TAG, "status is now " + status);
    }

    /**
     * Creates the Handler on the calling thread, so that thread needs a Looper (Handler throws
     * otherwise), and the registration then runs on it.
     */
    private void requestLocationUpdates(String provider) {
        Handler mHandler;
        mHandler = new Handler();
        requestLocationUpdates(provider, mHandler);
    }

    /**
     * Registration is deferred to the handler's thread and checks mIsStopped under the instance
     * lock, so a post still queued when stopListening runs does nothing. Updates are requested at
     * most every 120000 ms or 500 m, and the provider's last known fix is delivered straight away.
     * An IllegalArgumentException from the location manager is swallowed, so a provider it rejects
     * is skipped silently.
     */
    private void requestLocationUpdates(final String provider, Handler mHandler) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (DeviceLocationIdentifier.this) {
                    if (mIsStopped)
                        return;
                    try {
                        mLocationManager.requestLocationUpdates(provider, 120000, 500, DeviceLocationIdentifier.this);
                        onLocationChanged(mLocationManager.getLastKnownLocation(provider));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        });
    }

    public void setLocationListener(LocationListener locationListener) {
        mLocationListener = locationListener;
    }

    /**
     * Must be called on a Looper thread because it creates Handlers; it clears the stop flag so
     * that a restart after stopListening registers again.
     */
    public void startListening(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mIsStopped = false;

        mDebugIgnoredGpsTimeoutCount = 0;
        mDebugIgnoredGpsDistanceCount = 0;
        mDebugIgnoredGpsVelocityCount = 0;
        mLocationManager.addGpsStatusListener(this);
        // get a location from the first non-passive provider with a last known location
        for (String provider : mLocationManager.getProviders(true)) {
            if (!mLocationManager.getProvider(LocationManager.PASSIVE_PROVIDER).getName().equals(provider)
                    && mLocationManager.getLastKnownLocation(provider) != null) {
                onLocationChanged(mLocationManager.getLastKnownLocation(provider));
                requestLocationUpdates(provider);
                return;
            }
        }
        // request network location updates immediately
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
        // if no location was retrieved in three seconds assume some GPS settings are not activated
        // now, so request final location update from GPS provider
        final Handler mHandler = new Handler();
        // After three seconds, if still running and no fix has arrived, GPS updates are requested
        // through the Handler created above on the caller's thread; an interruption only cuts the
        // wait short.
        Thread mThread = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                }
                if (!mIsStopped) {
                    if (!mHasLocation) {
                        requestLocationUpdates(LocationManager.GPS_PROVIDER, mHandler);
                    }
                }
            }
        };
        mThread.start();
    }

    /**
     * Removes this instance from both the GPS status and the update registrations.
     */
    public void stopListening() {
        synchronized (this) {
            // Set together with unregistering so a pending registration does not register again.
            mIsStopped = true;
            // also remove the additional network location listener if activated
            if (mLocationManager != null) {
                mLocationManager.removeGpsStatusListener(this);
                mLocationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Receives the filtered position and the mock flag of the fix that produced it.
     */
    public interface LocationListener {
        void onNewLocation(final double latitude, final double longitude,
                           boolean isMockLocation);
    }
}
