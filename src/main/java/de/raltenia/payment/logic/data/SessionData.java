/*
 * Immutable session snapshot of VAT data, merchant data, the current account and two providers;
 * AutoParcel generates its concrete class from the abstract accessors. Every instance goes through
 * create, which rejects a master account that does not equal the merchant's master account. The
 * nested lens swaps the account while keeping that rule. SessionVatData holds VAT entries and
 * their labels as immutable copies.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;

import java.util.List;
import java.util.Map;

import org.melnevan.fjava.Lens;


@AutoParcel
public abstract class SessionData {

    //@formatter:off
	public static class SessionDataAccountDataLens extends Lens<SessionData, AccountData> {

		@Override
		public AccountData get(final SessionData pWholeA) {
			return pWholeA.accountData();
		}

		/**
		 * Builds a new session rather than changing the old one. For a master account, the
		 * merchant data is first passed through the MerchantData master-account lens with that
		 * account, because create then requires the merchant's master account to equal it. A
		 * non-master account keeps the old merchant data unchanged.
		 */
		@Override
		public SessionData set(final SessionData pWholeA, final AccountData pPartB) {
			return SessionData.create(pWholeA.vatData(),(pPartB.isMasterAccount())? new MerchantData.MerchantDataMasterAccountDataLens().set(pWholeA.merchantData(), pPartB) : pWholeA.merchantData(), pPartB, pWholeA.paymentOptionsProvider(), pWholeA.credentialsProvider());
		}
	}
    //@formatter:on

    SessionData() {
    }

    public static SessionData create(final SessionVatData pVatData,
                                     final MerchantData pMerchantData,
                                     final AccountData pAccountData,
                                     final PaymentOptionsProvider pPaymentOptionsProvider,
                                     final CredentialsProvider pCredentialsProvider) {

        // Non-master accounts are not compared at all, so they may pair with any merchant data.
        // The comparison uses equals, not identity.
        if (pAccountData.isMasterAccount() && !pAccountData.equals(pMerchantData.masterAccountData())) {
            throw new IllegalArgumentException("Tried to update session data with merchant data of which the master account does"
                    + "n't match the account data to update");
        }

        return new AutoParcel_SessionData(pVatData, pMerchantData, pAccountData, pPaymentOptionsProvider, pCredentialsProvider);
    }

    public abstract MerchantData merchantData();

    public abstract AccountData accountData();

    public abstract PaymentOptionsProvider paymentOptionsProvider();

    public abstract CredentialsProvider credentialsProvider();

    public abstract SessionVatData vatData();

    @AutoParcel
    public static abstract class SessionVatData implements Parcelable {

        /**
         * Guava's copyOf throws NullPointerException on null elements, keys or values, so both
         * inputs must be free of nulls.
         */
        public static SessionVatData create(final List<ProductVat> pVats, final Map<Vat, String> pVatLabelsByVat) {
            return new AutoParcel_SessionData_SessionVatData(ImmutableList.copyOf(pVats), ImmutableMap.copyOf(pVatLabelsByVat));
        }

        SessionVatData() {
        }

        /**
         * Rebuilt from the stored list on each call: duplicates collapse and first-seen order is
         * kept, e.g. [A, B, A] yields {A, B}.
         */
        public ImmutableSet<ProductVat> vats() {
            return ImmutableSet.copyOf(vatsList());
        }

        abstract List<ProductVat> vatsList();

        public ImmutableMap<Vat, String> vatLabelsByVat() {
            return ImmutableMap.copyOf(vatLabelsByVatMap());
        }

        abstract Map<Vat, String> vatLabelsByVatMap();
    }
}
