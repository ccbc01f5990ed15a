package de.raltenia.payment.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EventTrackingAuthenticatorService extends Service {
    private EventTrackingAuthenticator mAuthenticator;
        
    private void injectMembers() {
        mAuthenticator = new EventTrackingAuthenticator(this.getResources(), this);
    }
    
    @Override
    public void onCreate() {
        // onCreate runs before onBind, so the authenticator exists when its binder is requested.
        injectMembers();
    }

    @Override
    public IBinder onBind(Intent intent) {
        /**
         * When the system is bound to this Service to make the RPC call,
         * return the authenticator's IBinder
         */
        return mAuthenticator.getIBinder();
    }
}
