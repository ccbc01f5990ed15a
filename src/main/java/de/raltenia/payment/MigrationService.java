/*
 * On each intent it handles, this service checks a stored migration flag and a stored username.
 * When the flag is set and the username is not empty, it starts an external login activity named
 * by an explicit component and passes it the username and the default device MAC address.
 */
package de.raltenia.payment;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

import de.raltenia.payment.commons.PreferencesHelper;

public class MigrationService extends IntentService{


    public MigrationService(){
        super("MigrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(PreferencesHelper.shouldTriggerMigration(this)){
            // The flag is only cleared on this path. If the stored username is empty, the flag
            // stays set and the next intent checks it again.
            if(!PreferencesHelper.getMigrationUsername(this).isEmpty()) {
                Intent sumupResponseIntent = new Intent();
                sumupResponseIntent.setComponent(new ComponentName("com.kaching.merchant", "com.sumup.merchant.ui.Activities.LoginActivity"));
                sumupResponseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sumupResponseIntent.putExtra("username", PreferencesHelper.getMigrationUsername(this));
                sumupResponseIntent.putExtra("mac_address", PreferencesHelper.getDefaultDeviceMacAddress(this));
                // The flag is cleared before the activity starts, so an exception from
                // startActivity does not cause a second launch on a later intent.
                PreferencesHelper.setShouldTriggerMigration(false, this);
                startActivity(sumupResponseIntent);
            }


        }
    }
}
