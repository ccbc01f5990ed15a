/*
 * Splits a gross price, given in whole integer units, into its net part and its VAT part, using a
 * rate stored as an integer scaled by 10000. Both public operations accept either a Vat, whose
 * rate() is used, or the raw rate. The VAT amount is derived as gross minus the rounded net.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import de.raltenia.payment.logic.data.Vat;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.inject.Inject;

public class VatCalculator {
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_EVEN;

    @Inject
    public VatCalculator() {
    }

    public long calculateNetPrice(final long grossPriceInteger, final Vat vat) {
        return calculateNetPrice(grossPriceInteger, vat.rate());
    }

    public long calculateNetPrice(final long grossPriceInteger, final int rawVatRate) {
        final BigDecimal vatAsFraction = getVatAsFraction(rawVatRate);
        final BigDecimal grossFraction = vatAsFraction.add(BigDecimal.valueOf(1));
        // Rounds to a whole unit with banker's rounding, e.g. gross 1000 at raw rate 1900 gives
        // 1000 / 1.19 = 840.34, so 840.
        final BigDecimal priceDecimal = BigDecimal.valueOf(grossPriceInteger).divide(grossFraction, 0, ROUNDING_MODE);
        return priceDecimal.longValue();
    }

    public long calculateVatAmount(final long grossPriceInteger, final Vat vat) {
        return calculateVatAmount(grossPriceInteger, vat.rate());
    }


    public long calculateVatAmount(long grossPriceInteger, int rawVatRate) {
        final long netPrice = calculateNetPrice(grossPriceInteger, rawVatRate);
        // Gross minus rounded net, e.g. 1000 - 840 = 160; a net of zero, as for a zero gross,
        // yields zero VAT.
        return netPrice != 0 ? grossPriceInteger - netPrice : 0;
    }

    // The raw rate is scaled by 10000, e.g. 1900 becomes 0.19.
    private BigDecimal getVatAsFraction(final int vat) {
        // Dividing by a power of ten always terminates, so this divide without a scale cannot
        // throw.
        return BigDecimal.valueOf(vat).divide(BigDecimal.valueOf(10000L));
    }

}
