/*
 * Static helpers that build a Gson from the parse module's defaults, add non-empty map entries,
 * and check the current thread, Bluetooth hardware and whether any activity can handle an intent.
 */
package de.raltenia.payment.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.Gson;

import de.raltenia.payment.injection.ParseModule;

import java.util.List;
import java.util.Map;

public class GeneralUtilities {

  @SuppressWarnings("unused")
  private static String LOG_TAG = GeneralUtilities.class.getSimpleName();

  public static Gson createGSON() {
    return new ParseModule().createDefaultGsonBuilder().create();
  }

  public static void putIfNotNull(Map<String, String> map, String key, String value) {
    // Null and empty values are skipped, leaving any existing entry untouched.
    if (value != null && !value.equals("")) {
      map.put(key, value);
    }
  }

  @SuppressWarnings("deprecation")
  public static boolean isCurrentThreadUiThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }
  
  public static boolean isBluetoothSupported(){
    return (BluetoothAdapter.getDefaultAdapter() != null);
  }

  public static boolean isIntentTypeSupported(Context ctx, Intent intent){
    // MATCH_DEFAULT_ONLY limits results to activities in the default category, the ones
    // startActivity can resolve.
    List<ResolveInfo> l = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);    
    
    return (l.size()>0);
  }

}
