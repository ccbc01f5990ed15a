/*
 * Immutable, parcelable bundle of what an account activation sends: backend token, email,
 * birthday, new and old passwords, plus optional names and image. create wraps the three nullable
 * inputs in Optional and passes everything to AutoParcel_AccountActivationData, whose constructor
 * throws NullPointerException for any other null argument.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.TypedNamedByteArray;

public abstract class AccountActivationData implements Parcelable {
    public abstract String backendApiToken();

    public abstract String email();

    public abstract Optional<String> firstName();

    public abstract Optional<String> lastName();

    public abstract String birthday();

    public abstract String newPassword();

    public abstract String oldPassword();

    public abstract Optional<TypedNamedByteArray> image();

    public static AccountActivationData create(String backendApiToken, String email, String firstName, String lastName,
            String birthday, String newPassword, String oldPassword, TypedNamedByteArray image) {
        return new AutoParcel_AccountActivationData(backendApiToken, email, Optional.fromNullable(firstName),
                Optional.fromNullable(lastName), birthday, newPassword, oldPassword, Optional.fromNullable(image));
    }
}
