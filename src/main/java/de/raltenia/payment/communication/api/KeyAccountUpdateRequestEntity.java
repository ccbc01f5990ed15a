/*
 * Carries the fields of an account update, keyed by the backend's parameter names. The Builder
 * collects optional values through chained setters and, in buildFieldMap, returns an immutable map
 * holding only the values that were set; it does not create an entity instance. The same constants
 * name the entity's JSON fields and the map keys, so both forms use identical parameter names.
 */
package de.raltenia.payment.communication.api;

import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.util.GsonSerializable;

import java.util.Map;

@GsonSerializable
public class KeyAccountUpdateRequestEntity {

    /**
     * These names are shared by the SerializedName annotations and by buildFieldMap, so changing
     * one here changes both.
     */
    public static final String PARAM_NAME_FIRST_NAME = "account_firstname";
    public static final String PARAM_NAME_LAST_NAME = "account_lastname";
    public static final String PARAM_NAME_EMAIL = "account_email";
    public static final String PARAM_NAME_OLD_PASSWORD = "account_password";
    public static final String PARAM_NAME_NEW_PASSWORD = "account_new_password";
    public static final String PARAM_NAME_BIRTH_DATE = "account_birthday";
    public static final String PARAM_NAME_AVATAR = "account_avatar";

    @SerializedName(PARAM_NAME_FIRST_NAME)
    private final String mFirstName;
    @SerializedName(PARAM_NAME_LAST_NAME)
    private final String mLastName;
    @SerializedName(PARAM_NAME_EMAIL)
    private final String mEmail;
    @SerializedName(PARAM_NAME_NEW_PASSWORD)
    private final String mNewPassword;
    @SerializedName(PARAM_NAME_OLD_PASSWORD)
    private final String mOldPassword;
    @SerializedName(PARAM_NAME_BIRTH_DATE)
    private final String mBirthday;
    /**
     * The avatar is kept as a TypedNamedByteArray object rather than a string and goes into the
     * field map unchanged.
     */
    @SerializedName(PARAM_NAME_AVATAR)
    private final TypedNamedByteArray mImage;

    private KeyAccountUpdateRequestEntity(String firstName,
                                          String lastName,
                                          String email,
                                          String newPassword,
                                          String oldPassword,
                                          String birthday,
                                          TypedNamedByteArray image) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        mBirthday = birthday;
        mImage = image;
    }

    /**
     * Every field starts null and stays null unless its setter is called; each setter returns this
     * for chaining, and a later call to the same setter replaces the earlier value.
     */
    public static class Builder {

        private String mFirstName;
        private String mLastName;
        private String mEmail;
        private String mNewPassword;
        private String mOldPassword;
        private String mBirthday;
        private TypedNamedByteArray mImage;

        public Builder firstName(String firstName) {
            this.mFirstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.mLastName = lastName;
            return this;
        }

        public Builder email(String email) {
            this.mEmail = email;
            return this;
        }

        public Builder newPassword(String newPassword) {
            this.mNewPassword = newPassword;
            return this;
        }

        /**
         * Stores its argument as the old password, which is sent under PARAM_NAME_OLD_PASSWORD.
         */
        public Builder oldPassword(String newPassword) {
            this.mOldPassword = newPassword;
            return this;
        }

        public Builder birthday(String birthday) {
            this.mBirthday = birthday;
            return this;
        }

        public Builder image(TypedNamedByteArray image) {
            this.mImage = image;
            return this;
        }

        /**
         * Adds each set value under its parameter name in a fixed order, which the ImmutableMap
         * keeps when iterating. For example, with only firstName and email set, the map has two
         * entries, account_firstname then account_email; with nothing set, it is empty. Each key
         * is put at most once, so build never sees a duplicate key.
         */
        public Map<String, Object> buildFieldMap() {
            ImmutableMap.Builder<String, Object> mapBuilder = new ImmutableMap.Builder<>();

            putIfNotNull(mapBuilder, PARAM_NAME_FIRST_NAME, mFirstName);
            putIfNotNull(mapBuilder, PARAM_NAME_LAST_NAME, mLastName);
            putIfNotNull(mapBuilder, PARAM_NAME_EMAIL, mEmail);
            putIfNotNull(mapBuilder, PARAM_NAME_NEW_PASSWORD, mNewPassword);
            putIfNotNull(mapBuilder, PARAM_NAME_OLD_PASSWORD, mOldPassword);
            putIfNotNull(mapBuilder, PARAM_NAME_BIRTH_DATE, mBirthday);
            putIfNotNull(mapBuilder, PARAM_NAME_AVATAR, mImage);

            return mapBuilder.build();
        }

        /**
         * ImmutableMap rejects null values, so unset fields are skipped here rather than put; a
         * skipped key is absent from the map, not mapped to null.
         */
        private void putIfNotNull(ImmutableMap.Builder<String, Object> mapBuilder, String paramName, Object paramValue) {
            if (paramValue != null) {
                mapBuilder.put(paramName, paramValue);
            }
        }
    }
}
