/*
 * Computes gross, net and VAT totals for line items, each a VatCalculationData holding a unit
 * gross price, a quantity and a Vat. Item gross is quantity times unit price. The VAT and net
 * totals first sum item gross per Vat in a HashMap, then call the VatCalculator once for each
 * distinct Vat and add up the results. The per-rate maps are returned as immutable copies, and
 * vatAsString turns a Vat's rate into a percent label.
 */
package de.raltenia.payment.ui.util;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;

import java.util.Collection;
import java.util.Map;

/**
 * Helper class for VAT calculations
 */
class VatHelper {

    private final VatCalculator mVatCalculator;

    public VatHelper(VatCalculator vatCalculator) {
        mVatCalculator = vatCalculator;
    }

    /**
     * Items that share a Vat are merged before the calculator runs: for items 2×500 and 1×300 at
     * one rate, it is called once with 1300 rather than once per item. Grouping follows Vat's
     * equals and hashCode, and an empty collection returns 0.
     */
    public long calculateItemsTotalVatAmount(Collection<VatCalculationData> items) {
        Map<Vat, Long> grossAmounts = Maps.newHashMap();

        for (VatCalculationData item : items) {
            Vat itemVat = item.vat();
            long previousGrossAmount =
                    grossAmounts.containsKey(itemVat) ? grossAmounts.get(itemVat) : 0;
            grossAmounts.put(itemVat, previousGrossAmount + calculateItemGrossAmount(item));
        }

        long totalVatAmount = 0l;
        for (Map.Entry<Vat, Long> entry : grossAmounts.entrySet()) {
            totalVatAmount += mVatCalculator.calculateVatAmount(entry.getValue(), entry.getKey());
        }
        return totalVatAmount;
    }

    public long calculateItemGrossAmount(VatCalculationData item) {
        long singleItemGross = item.grossPriceInteger();
        return item.quantity() * singleItemGross;
    }

    /**
     * Uses the same per-Vat grouping as the VAT total, but passes each rate's summed gross to
     * calculateNetPrice instead.
     */
    public long calculateItemsTotalNetAmount(Collection<VatCalculationData> items) {
        long totalNetAmount = 0l;

        Map<Vat, Long> grossAmounts = Maps.newHashMap();

        for (VatCalculationData item : items) {
            Vat itemVat = item.vat();
            long previousGrossAmount =
                    grossAmounts.containsKey(itemVat) ? grossAmounts.get(itemVat) : 0;
            grossAmounts.put(itemVat, previousGrossAmount + calculateItemGrossAmount(item));
        }

        for (Map.Entry<Vat, Long> entry : grossAmounts.entrySet()) {
            totalNetAmount += mVatCalculator.calculateNetPrice(entry.getValue(), entry.getKey());
        }

        return totalNetAmount;
    }

    /**
     * Sums item gross amounts with no calculator call, so the rate plays no part here.
     */
    public long calculateItemsTotalGrossAmount(Collection<VatCalculationData> items) {
        long totalGrossAmount = 0l;

        for (VatCalculationData item : items) {
            totalGrossAmount += calculateItemGrossAmount(item);
        }

        return totalGrossAmount;
    }

    public ImmutableMap<Vat, Long> calculateEachVatTotalAmount(Collection<VatCalculationData> items) {
        Map<Vat, Long> grossAmounts = Maps.newHashMap();

        for (VatCalculationData item : items) {
            Vat itemVat = item.vat();
            long previousGrossAmount =
                    grossAmounts.containsKey(itemVat) ? grossAmounts.get(itemVat) : 0;
            grossAmounts.put(itemVat, previousGrossAmount + calculateItemGrossAmount(item));
        }

        Map<Vat, Long> vatAmounts = Maps.newHashMap();

        for (Map.Entry<Vat, Long> entry : grossAmounts.entrySet()) {
            long vatAmount = mVatCalculator.calculateVatAmount(entry.getValue(), entry.getKey());
            vatAmounts.put(entry.getKey(), vatAmount);
        }

        return ImmutableMap.copyOf(vatAmounts);
    }

    /**
     * Sums item gross per Vat without calling the calculator; for items 2×500 and 1×300 at one
     * rate, the map holds that Vat with 1300.
     */
    public ImmutableMap<Vat, Long> calculateEachVatGrossAmount(Collection<VatCalculationData> items) {
        Map<Vat, Long> vatAmounts = Maps.newHashMap();

        for (VatCalculationData item : items) {
            Vat itemVat = item.vat();
            long itemVatAmount = calculateItemGrossAmount(item);

            vatAmounts.put(itemVat,
                    itemVatAmount + (vatAmounts.containsKey(itemVat) ? vatAmounts.get(itemVat) : 0));
        }

        return ImmutableMap.copyOf(vatAmounts);
    }

    public String vatAsString(Vat vat) {
        // The rate is divided by 100, and a whole result drops its decimals: a rate of 1900 gives
        // 19.0 and the label 19%, while a rate of 750 gives 7.5 and 7.5%.
        float vatFraction = vat.rate() / 100f;
        String vatAmountString = String.format("%s%%", (int) vatFraction == vatFraction
                ? "" + (int) vatFraction
                : "" + vatFraction);

        return vatAmountString;
    }

    /**
     * Data object for simpler data processing in VatHelper
     */
    public static abstract class VatCalculationData {

        public abstract long quantity();

        public abstract Vat vat();

        public abstract long grossPriceInteger();

        /**
         * Quantity is taken as an int and widened to long; arguments go in the order gross price,
         * Vat, quantity.
         */
        public static VatCalculationData create(long grossPriceInteger, Vat vat, int quantity) {
            return new AutoParcel_VatHelper_VatCalculationData(grossPriceInteger, vat, quantity);
        }

    }
}
