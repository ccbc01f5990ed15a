/*
 * Holds one account's profile and permission flags as an immutable, parcelable value, with
 * Optional views over the fields that may be null. The factory create checks that a master account
 * can refund before building AutoParcel_AccountData, and the Builder and both lenses go through
 * it. The lenses give functional get/set over the avatar and the PIN flag: set copies every other
 * field into a new instance instead of mutating. formattedName is what AccountDataComparator sorts
 * on.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.melnevan.fjava.Lens;

public abstract class AccountData implements Parcelable {

    /**
     * Package-private, so subclasses such as AutoParcel_AccountData can only be declared in this
     * package.
     */
    AccountData() {}

    /**
     * Registration states, each with two fixed flags: login enabled, then transactions enabled.
     * Only SUCCESSFUL enables both; UNKNOWN, REGISTERED, INVESTIGATION, SUSPENDED, BLOCKED and
     * CLOSED enable neither.
     */
    public enum RegisteringState {
        UNKNOWN(false, false),
        REGISTERING(true, false),
        REGISTERED(false, false),
        CONFIRMED(true, false),
        PENDING(true, false),
        INCOMPLETE(true, false),
        SUCCESSFUL(true, true),
        INVESTIGATION(false, false),
        SUSPENDED(false, false),
        BLOCKED(false, false),
        CLOSED(false, false);

        private final boolean mLoginEnabled;
        private final boolean mTransactionEnabled;

        RegisteringState(boolean isLoginEnabled, boolean isTransactionEnabled) {
            mLoginEnabled = isLoginEnabled;
            mTransactionEnabled = isTransactionEnabled;
        }
    }

    public abstract boolean isMasterAccount();

    public abstract String id();

    public abstract RegisteringState registeringState();

    /**
     * Package-private nullable getters like this one back the public Optional accessors below;
     * null means the value is absent.
     */
    abstract String nullableLoginName();

    public abstract String email();

    public abstract String firstName();

    public abstract String lastName();

    abstract String nullableBirthDay();

    abstract AccountImage nullableAccountImage();

    abstract String nullableLanguage();

    public abstract boolean hasPinCode();

    public abstract boolean canRefund();

    public abstract boolean isBlockedByMaster();

    public abstract boolean isAccountOtpEnabled();

    /**
     * Returned as a plain String, yet the implementing constructor accepts null here, so callers
     * must handle null.
     */
    public abstract String externalId();

    public abstract boolean isTcAccepted();

    public Optional<AccountImage> accountImage() {
        return Optional.fromNullable(nullableAccountImage());
    }

    public Optional<String> birthDay() {
        return Optional.fromNullable(nullableBirthDay());
    }

    public Optional<String> loginName() {
        return Optional.fromNullable(nullableLoginName());
    }

    public Optional<String> language() {
        return Optional.fromNullable(nullableLanguage());
    }

    /**
     * Empty names become null and are skipped, so no stray space appears: "Ana" and "" give "Ana",
     * and two empty names give "".
     */
    public String formattedName() {
        return Joiner.on(" ").skipNulls().join(Strings.emptyToNull(firstName()), Strings.emptyToNull(lastName()));
    }

    public static AccountData create(boolean isMasterAccount, String id, RegisteringState registeringState,
            String loginName, String email, String firstName, String lastName, String birthDay,
            AccountImage accountImage, String language, boolean hasPinCode, boolean canRefund,
            boolean isBlockedByMaster, boolean isAccountOtpEnabled, String externalId, boolean isTcAccepted) {

        // A master account must be able to refund: isMasterAccount true with canRefund false
        // throws IllegalArgumentException, while every non-master combination passes. Null checks
        // on required fields follow in the AutoParcel_AccountData constructor.
        Preconditions.checkArgument(isMasterAccount == false || canRefund == true,
            "Can't create a master account data with \"canRefund\" value being false");

        return new AutoParcel_AccountData(isMasterAccount, id, registeringState, loginName, email, firstName, lastName,
                birthDay, accountImage, language, hasPinCode, canRefund, isBlockedByMaster, isAccountOtpEnabled,
                externalId, isTcAccepted);
    }

    /**
     * Mutable collector that calls create on build. Login name, birthday, language and the PIN
     * flag have no setters and stay null or false, and the registering state stays UNKNOWN.
     */
    public static class Builder {

        private boolean mIsMasterAccount;
        private String mId;
        private RegisteringState mRegisteringState = RegisteringState.UNKNOWN;
        private String mLoginName;
        private String mEmail;
        private String mFirstName;
        private String mLastName;
        private String mBirthDay;
        private AccountImage mAccountImage;
        private String mLanguage;
        private boolean mHasPinCode;
        private boolean mCanRefund;
        private boolean mIsBlockedByMaster;
        private boolean mIsAccountOtpEnabled;
        private String mExternalId;

        public Builder firstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        public Builder id(String id) {
            mId = id;
            return this;
        }

        public Builder email(String email) {
            mEmail = email;
            return this;
        }

        public Builder canRefund(boolean canRefund) {
            mCanRefund = canRefund;
            return this;
        }

        public Builder accountImage(AccountImage accountImage) {
            mAccountImage = accountImage;
            return this;
        }

        public Builder isMasterAccount(boolean isMasterAccount) {
            mIsMasterAccount = isMasterAccount;
            return this;
        }

        public Builder isBlockedByMaster(boolean isBlockedByMaster) {
            mIsBlockedByMaster = isBlockedByMaster;
            return this;
        }

        public Builder isAccountOtpEnabled(boolean isAccountOtpEnabled) {
            mIsAccountOtpEnabled = isAccountOtpEnabled;
            return this;
        }

        public Builder externalId(String externalId) {
            mExternalId = externalId;
            return this;
        }

        /**
         * Master and refund both default to false, which passes the check in create; id, email,
         * firstName and lastName must be set or the constructor throws NullPointerException. Terms
         * acceptance is always passed as false.
         */
        public AccountData build() {

            return AccountData.create(mIsMasterAccount, mId, mRegisteringState, mLoginName, mEmail, mFirstName,
                mLastName, mBirthDay, mAccountImage, mLanguage, mHasPinCode, mCanRefund, mIsBlockedByMaster,
                mIsAccountOtpEnabled, mExternalId, false);
        }
    }

    /**
     * Writes the avatar by rebuilding through create with every other field copied;
     * Optional.absent() clears the image. Any field added to AccountData must be copied here and
     * in the PIN lens too.
     */
    public static class AccountAvatarLens extends Lens<AccountData, Optional<AccountImage>> {
        @Override
        public Optional<AccountImage> get(AccountData accountData) {
            return accountData.accountImage();
        }

        @Override
        public AccountData set(AccountData accountData, Optional<AccountImage> accountImage) {
            return AccountData.create(accountData.isMasterAccount(), accountData.id(),
                accountData.registeringState(), accountData.loginName().orNull(),
                accountData.email(), accountData.firstName(), accountData.lastName(),
                accountData.birthDay().orNull(), accountImage.orNull(),
                accountData.language().orNull(), accountData.hasPinCode(), accountData.canRefund(),
                accountData.isBlockedByMaster(), accountData.isAccountOtpEnabled(),
                accountData.externalId(), accountData.isTcAccepted());
        }
    }

    /**
     * Same copy-on-set pattern for the PIN flag; a null Boolean would throw when unboxed for
     * create.
     */
    public static class AccountHasPinCodeLens extends Lens<AccountData, Boolean> {
        @Override
        public Boolean get(AccountData accountData) {
            return accountData.hasPinCode();
        }

        @Override
        public AccountData set(AccountData accountData, Boolean hasPinCode) {
            return AccountData.create(accountData.isMasterAccount(), accountData.id(),
                accountData.registeringState(), accountData.loginName().orNull(),
                accountData.email(), accountData.firstName(), accountData.lastName(),
                accountData.birthDay().orNull(), accountData.accountImage().orNull(),
                accountData.language().orNull(), hasPinCode, accountData.canRefund(),
                accountData.isBlockedByMaster(), accountData.isAccountOtpEnabled(),
                accountData.externalId(), accountData.isTcAccepted());
        }
    }
}
