package de.raltenia.payment.communication.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service needed to make our Sync Adapter work on Android systems. This one actually relies on a
 * static instance of the Sync Adapter.
 */
public class EventTrackingSyncService extends Service {
    
    /**
     * One adapter is shared by all service instances in the process. It is built with the
     * application context.
     */
    private static EventTrackingSyncAdapter sSyncAdapter = null;
    protected EventTrackingSyncAdapter mSyncAdapter;

    // Lock held by this instance while the shared adapter is created or fetched.
    private final Object sSyncAdapterLock = new Object();
    
    private void injectMembers(Context context) {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new EventTrackingSyncAdapter(context.getApplicationContext(), true);
            }
            mSyncAdapter = sSyncAdapter;
        }
    }

    @Override
    public void onCreate() {
        injectMembers(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Hands the shared adapter's binder to the sync framework. This relies on onCreate having
        // already set mSyncAdapter.
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
