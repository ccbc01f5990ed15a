/*
 * An immutable, parcelable value describing the API request behind a detail screen: the
 * transaction's external id, whether only a refund is allowed, and an optional email.
 */
package de.raltenia.payment.ui.history;

import android.os.Parcelable;

import com.google.common.base.Optional;

public abstract class ApiSalesHistoryDetailInfo implements Parcelable {
    public static ApiSalesHistoryDetailInfo create(String externalId, boolean isRefundOnly, String nullableEmail) {
        return new AutoParcel_ApiSalesHistoryDetailInfo(externalId, isRefundOnly, nullableEmail);
    }

    public abstract String externalId();
    public abstract boolean isRefundOnly();

    /**
     * Wraps the nullable field so that callers get Optional.absent() when no email was given.
     */
    public Optional<String> email() {
        return Optional.fromNullable(nullableEmail());
    }

    abstract String nullableEmail();
}
