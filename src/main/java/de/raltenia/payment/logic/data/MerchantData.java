/*
 * Abstract immutable merchant profile. create first derives the display name and then builds the
 * AutoParcel_MerchantData implementation with all other arguments unchanged. The concrete
 * accessors wrap nullable fields in Optional and derive further values from the stored fields: a
 * street line, the currency from the payment country, a deduplicated set of payment options and
 * the surcharge rate. The lens swaps the master account by calling create again, so the display
 * name is derived anew.
 */
package de.raltenia.payment.logic.data;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.raltenia.payment.logic.data.payment.PaymentOption;
import de.raltenia.payment.util.L8nUtilities;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.melnevan.fjava.Lens;

public abstract class MerchantData {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    MerchantData() {
    }

    public static MerchantData create(final AccountData masterAccountData,
                                      final String displayNameString,
                                      final String vatId,
                                      final String companyNameString,
                                      final boolean isPrivatePerson,
                                      final String paymentCountry,
                                      final String city,
                                      final String street,
                                      final String streetNumber,
                                      final String zipCode,
                                      final List<PaymentOption> paymentOptions,
                                      final boolean isRegisterEnabled,
                                      final boolean isPartialRefundsEnabled,
                                      final boolean isQRPrintEnabled,
                                      final boolean isQRSearchEnabled,
                                      final TransactionConfiguration transactionConfiguration,
                                      final boolean isDHLAccountEnabled,
                                      final boolean isOtpEnabled) {
        // The stored display name is computed here from the account's names and the two name
        // strings, not taken directly from displayNameString.
        final String displayName = createDisplayName(isPrivatePerson,
                masterAccountData.firstName(),
                masterAccountData.lastName(),
                displayNameString,
                companyNameString);
        return new AutoParcel_MerchantData(
                masterAccountData,
                vatId,
                companyNameString,
                displayName,
                isPrivatePerson,
                paymentCountry,
                city,
                street,
                streetNumber,
                zipCode,
                paymentOptions,
                isRegisterEnabled,
                isPartialRefundsEnabled,
                isQRPrintEnabled,
                isQRSearchEnabled,
                transactionConfiguration,
                isDHLAccountEnabled,
                isOtpEnabled);
    }

    private static String createDisplayName(final boolean isPrivatePerson,
                                            final String firstName,
                                            final String lastName,
                                            final String displayNameString,
                                            final String companyNameString) {
        // For a private person, both the first and the last name must be non-empty, or an
        // IllegalArgumentException is thrown; business merchants skip this check.
        Preconditions.checkArgument(
                !isPrivatePerson || (!Strings.isNullOrEmpty(firstName) && !Strings.isNullOrEmpty(lastName)),
                "A non-null first and last name must be supplied for private person merchants; firstname was '"
                        + firstName + "' and lastname was '" + lastName + "'");
        final String displayName;
        // Examples: a private person "Anna"/"Berg" gets "Anna Berg", and displayNameString is
        // ignored; a business with an empty displayNameString and company "Foo" gets "Foo"; with a
        // null company it gets "".
        if (isPrivatePerson) {
            displayName = firstName + " " + lastName;
        } else if (Strings.isNullOrEmpty(displayNameString)) {
            displayName = Strings.nullToEmpty(companyNameString);
        } else {
            displayName = displayNameString;
        }
        return displayName;
    }

    public abstract AccountData masterAccountData();

    public abstract String displayName();

    /**
     * Nullable storage; callers use the Optional returned by vatId().
     */
    abstract String nullableVatId();

    public abstract String companyName();

    public abstract boolean isPrivatePerson();

    public abstract String paymentCountry();

    public abstract String city();

    public abstract String street();

    public abstract String streetNumber();

    public abstract String zipCode();

    public abstract boolean isRegisterEnabled();

    public abstract boolean isPartialRefundsEnabled();

    public abstract boolean isQRPrintEnabled();

    public abstract boolean isQRSearchEnabled();

    abstract List<PaymentOption> listPaymentOptions();

    abstract TransactionConfiguration nullableTransactionConfiguration();

    public abstract boolean isDHLAccountEnabled();

    public abstract boolean isOtpEnabled();

    public Optional<TransactionConfiguration> getTransactionConfiguration() {
        return Optional.fromNullable(nullableTransactionConfiguration());
    }

    public Optional<String> vatId() {
        return Optional.fromNullable(nullableVatId());
    }

    public String displayStreet() {
        final StringBuilder builder = new StringBuilder();
        builder.append(street());
        // The number is appended after a single space only when it is non-empty, so "Main St" plus
        // "5" gives "Main St 5" and "Main St" alone stays "Main St".
        if (!Strings.isNullOrEmpty(streetNumber())) {
            builder.append(" ").append(streetNumber());
        }
        return builder.toString();
    }

    public Currency currency() {
        // The currency follows the payment country through a locale lookup in L8nUtilities, not
        // any field of its own.
        final Locale locale = L8nUtilities.localeFromCountry(paymentCountry());
        return L8nUtilities.currencyFromLocale(locale);
    }

    public ImmutableSet<PaymentOption> paymentOptions() {
        // Guava's copyOf drops duplicate options, keeps the order in which each first appears and
        // throws on null elements.
        return ImmutableSet.copyOf(listPaymentOptions());
    }

    public int surchargeRate() {
        // Stays 0 when there is no transaction configuration or the configuration has no surcharge
        // rate.
        int tipPercent = 0;

        final Optional<TransactionConfiguration> config = getTransactionConfiguration();
        if (config.isPresent()) {
            tipPercent = config.get().getSurchargeRate().or(0);
        }

        return tipPercent;
    }

    public static class MerchantDataMasterAccountDataLens extends Lens<MerchantData, AccountData> {
        @Override
        public AccountData get(final MerchantData merchantData) {
            return merchantData.masterAccountData();
        }

        @Override
        public MerchantData set(final MerchantData merchantData, final AccountData masterAccountData) {
            // Rebuilds through create, so the old display name is passed in as displayNameString:
            // a private person's name is recomputed from the new account, while a business keeps a
            // non-empty existing name. The options go through the deduplicated set, so repeated
            // options in the source list do not survive.
            return create(
                    masterAccountData,
                    merchantData.displayName(),
                    merchantData.vatId().orNull(),
                    merchantData.companyName(),
                    merchantData.isPrivatePerson(),
                    merchantData.paymentCountry(),
                    merchantData.city(),
                    merchantData.street(),
                    merchantData.streetNumber(),
                    merchantData.zipCode(),
                    merchantData.paymentOptions().asList(),
                    merchantData.isRegisterEnabled(),
                    merchantData.isPartialRefundsEnabled(),
                    merchantData.isQRPrintEnabled(),
                    merchantData.isQRSearchEnabled(),
                    merchantData.getTransactionConfiguration().orNull(),
                    merchantData.isDHLAccountEnabled(),
                    merchantData.isOtpEnabled());
        }
    }
}
