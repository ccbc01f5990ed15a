/*
 * Immutable, parcelable description of an account picture: a thumbnail URI, optional original and
 * preview URIs, and optional raw image bytes. The three-argument create leaves the bytes null, so
 * getImageContent returns absent; the Optional views wrap the nullable package-private getters.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcelable;

import com.google.common.base.Optional;

public abstract class AccountImage implements Parcelable {

    AccountImage() {}

    public abstract Uri thumbnailUrl();

    abstract Uri nullableOriginalUrl();

    abstract Uri nullablePreviewUrl();

    abstract byte[] image();

    public Optional<Uri> originalUrl() {
        return Optional.fromNullable(nullableOriginalUrl());
    }

    public Optional<Uri> previewUrl() {
        return Optional.fromNullable(nullablePreviewUrl());
    }

    public Optional<byte[]> getImageContent() {
        return Optional.fromNullable(image());
    }

    public static AccountImage create(Uri thumbnailUrl, Uri originalUrl, Uri previewUrl) {
        return new AutoParcel_AccountImage(thumbnailUrl, originalUrl, previewUrl, null);
    }

    public static AccountImage create(Uri thumbnailUrl, Uri originalUrl, Uri previewUrl, byte[] image) {
        return new AutoParcel_AccountImage(thumbnailUrl, originalUrl, previewUrl, image);
    }
}
