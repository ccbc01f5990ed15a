/*
 * Static helpers around Android system settings: checks for mock locations and enabled location
 * providers, a dialog offering the Wi-Fi settings after a network error, and shortcuts that open
 * the Bluetooth, location and app detail settings screens. The openers start a system settings
 * activity through the given context or its application context.
 */
package de.raltenia.payment.ui.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;
import de.talnetec.androidphone.R;

import java.util.List;

public class SettingsUtils {
    @SuppressWarnings("ResourceType")
    public static boolean isLocationSpoofing(Context context) {
        // When the resource flag allows fake locations, the check is skipped and false is
        // returned; otherwise only the secure setting value 1 counts as spoofing, so a null value
        // yields false.
        if (!context.getResources().getBoolean(R.bool.fake_locations_allowed)) {
            return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        } else {
            return false;
        }
    }

    public static boolean isLocationServiceAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Only enabled providers are listed; true needs GPS or network among them, so the passive
        // provider alone gives false.
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return false;
        }
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider)
                    || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                return true;
            }
        }
        return false;
    }

    public static NotificationFragment getNetworkSettingsDialog(final Context context) {
        String title = context.getString(R.string.network_error);
        String text = context.getString(R.string.toast_network_unavailable);
        String cancel = context.getString(R.string.cancel);
        String settings = context.getString(R.string.button_settings);
        NotificationFragment frag = NotificationFragment.newInstance(
                NotificationFragment.Type.CUSTOM, title, text);
        frag.setPositiveLabel(settings);
        frag.setNegativeLabel(cancel);
        frag.setCancelable(true);
        frag.setPositiveAction(new DialogActionListener() {
            @Override
            public void onAction() {
                final Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The new-task flag lets the given context start the activity even when it is not
                // an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        // The cancel listener runs no code of its own.
        frag.setNegativeAction(new DialogActionListener() {
            @Override
            public void onAction() {
            }
        });
        return frag;
    }

    public static void openBluetoothSettings(Context context) {
        Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts from the application context, which is not an Activity and so needs the new-task
        // flag added above.
        Context application = context.getApplicationContext();
        application.startActivity(i);
    }

    public static void openLocationSettings(Context context){
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // No new-task flag is set here, so the caller passes an Activity context.
        context.startActivity(i);
    }

    public static void openSystemSettingsForApp(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's name makes the details screen show this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
