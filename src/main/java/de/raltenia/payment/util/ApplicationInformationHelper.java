package de.raltenia.payment.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import de.talnetec.androidphone.R;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Values come from the injected resources and package info, or are read from the platform on every
 * call.
 */
public class ApplicationInformationHelper {
  private final Resources mApplicationResources;
  private final PackageInfo mPackageInfo;

  @Inject
  public ApplicationInformationHelper(
	      final Resources applicationResources,
	      final PackageInfo packageInfo) {
	    mApplicationResources = applicationResources;
	    mPackageInfo = packageInfo;
	  }

  /**
   * Constructs an ApplicationInformationHelper with the @Inject constructor
   */
  public ApplicationInformationHelper(final Context applicationContext)
      throws PackageManager.NameNotFoundException {
    // Flags 0 request no extra package details, since only versionName is read. Throws
    // NameNotFoundException when the package lookup fails.
    this(applicationContext.getResources(), applicationContext.getPackageManager()
        .getPackageInfo(applicationContext.getPackageName(), 0));
  }

  public String getVersionString() {
    // Null when the manifest declares no versionName.
    return mPackageInfo.versionName;
  }

  /**
   * Returns the Raltenia API version number.
   */
  public String getApiVersionString(){
    return mApplicationResources.getString(R.string.apiVersion);
  }

  /**
   * Returns the Raltenia Device Identifier for the Device 
   * (should be a string of the form "OEM/Model").
   *
   * @return the device identifier
   */
  public String getTalnetecDeviceTypeIdentifier() {
    // Example: manufacturer "acme" and model "X1" give "acme/X1".
    return Build.MANUFACTURER + "/" + Build.MODEL;
  }

  /**
   * Return the ISO 639 language code (2 letters).
   * @return Device's language
   */
  public String getLanguage()  {
    // Read on every call, so a later change of the default locale is picked up.
    return Locale.getDefault().getLanguage();
  }
}
