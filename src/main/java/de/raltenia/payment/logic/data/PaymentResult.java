/*
 * Describes how a payment ended and carries that outcome across Android Parcels. ERROR and ABORTED
 * can hold a Detail, which is stored on the enum constant itself, so a detail set by
 * generateErrorStatus or generateAbortedStatus is seen through every reference to that constant
 * until it is set again. toParcelable packs the status ordinal and an optional detail ordinal into
 * a StatusParcelable, and fromParcel reads them back by indexing values(), so both sides depend on
 * the constant order staying the same.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

public enum PaymentResult {
	APPROVED,
	CANCELLED,
	ABORTED,
	REFUNDED,
	DECLINED,
	ERROR,
	DEFAULT, // don't get confused with default in a switch
	ADYEN_TIMEOUT;

	/**
	 * Never returns normally; the return type lets a caller write throw
	 * status.throwOnUnknownSwitchCase() as a switch default.
	 */
	public IllegalArgumentException throwOnUnknownSwitchCase() {
		throw new IllegalArgumentException("Unknown switch case");
	}

	public static PaymentResult fromParcel(Parcel parcel) {
		final StatusParcelable wrapper = parcel.readParcelable(StatusParcelable.class
				.getClassLoader());
		if (wrapper == null) {
			return null;
		}
		// Any stored reason other than -1 yields ERROR with that Detail, whatever status was
		// stored; for example (5, 6) gives ERROR holding UNKNOWN_ERROR.
		PaymentResult status = values()[wrapper.mStatus];
		if (wrapper.mErrorReason != -1) {
			status = generateErrorStatus(Detail.values()[wrapper.mErrorReason]);
		}
		return status;
	}

	public static PaymentResult generateErrorStatus(Detail detail) {
		PaymentResult transErrorStatus = ERROR;
		transErrorStatus.setDetail(detail);
		return transErrorStatus;
	}

	public static PaymentResult generateAbortedStatus(Detail detail) {
		PaymentResult transErrorStatus = ABORTED;
		transErrorStatus.setDetail(detail);
		return transErrorStatus;
	}

	public static Parcelable toParcelable(PaymentResult status) {
		if (status == null) {
			return null;
		}
		final Optional<Detail> errorReason = status.getDetail();
		// For example, ERROR holding UNKNOWN_ERROR is written as (5, 6), while a status without a
		// detail keeps the reason at -1.
		return errorReason.isPresent() ? new StatusParcelable(status.ordinal(),
				errorReason.get().ordinal()) : new StatusParcelable(status.ordinal());
	}

	private Detail mDetail;

	public Optional<Detail> getDetail() {
		return Optional.fromNullable(mDetail);
	}

	private void setDetail(Detail reason) {
		mDetail = reason;
	}

	public enum Detail {
		CANCELLED_BY_USER, ERROR_ALREADY_EXISTS, ERROR_CARD_AUTHORIZATION, ERROR_INVALID_CURRENCY, ERROR_LOW_AMOUNT, ERROR_NO_NETWORK, UNKNOWN_ERROR
	}

	private static class StatusParcelable implements Parcelable {
		/**
		 * -1 marks "no reason", and fromParcel checks for exactly this value.
		 */
		int mErrorReason = -1;
		int mStatus = -1;

		public StatusParcelable(int status) {
			mStatus = status;
		}

		public StatusParcelable(int status, int reason) {
			mStatus = status;
			mErrorReason = reason;
		}

		/**
		 * Reads in the same order that writeToParcel writes, status first and then reason;
		 * changing one side requires changing the other.
		 */
		private StatusParcelable(Parcel in) {
			mStatus = in.readInt();
			mErrorReason = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeInt(mStatus);
			parcel.writeInt(mErrorReason);
		}

		public static final Parcelable.Creator<StatusParcelable> CREATOR = new Creator<StatusParcelable>() {
			@Override
			public StatusParcelable createFromParcel(Parcel parcel) {
				return new StatusParcelable(parcel);
			}

			@Override
			public StatusParcelable[] newArray(int size) {
				return new StatusParcelable[size];
			}
		};
	}
}
