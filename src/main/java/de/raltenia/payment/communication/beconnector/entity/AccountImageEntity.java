/*
 * Avatar image URLs read by Gson and converted into an AccountImage of parsed Uris.
 */
package de.raltenia.payment.communication.beconnector.entity;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.util.GsonSerializable;

import java.net.MalformedURLException;

@GsonSerializable
public class AccountImageEntity {

  @SerializedName("original")
  String mOriginal;
  @SerializedName("thumb")
  String mThumb;
  @SerializedName("preview")
  String mPreview;

  /**
   * Thumb is parsed without a null check, so it must be present; original and preview become null
   * when they are missing.
   */
  public AccountImage toAccountImage() throws MalformedURLException {
    return AccountImage.create(
        Uri.parse(mThumb),
        mOriginal != null ? Uri.parse(mOriginal) : null,
        mPreview != null ? Uri.parse(mPreview) : null
    );
  }

}
