/*
 * Turns product basket items into VatCalculationData and hands them to a VatHelper built around
 * the injected VatCalculator, which does the gross and per-rate VAT sums. Each item's net quantity
 * is its added minus voided quantity, priced at the variant's gross price and standard VAT rate.
 * The collections passed on are lazy Guava views, so filtering and conversion run while VatHelper
 * iterates them.
 */
package de.raltenia.payment.ui.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.ProductBasketState.ProductBasketStateItem;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.util.VatHelper.VatCalculationData;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

public class BasketVatHelper {

  private VatHelper mVatHelper;

  @Inject
  public BasketVatHelper(VatCalculator vatCalculator) {
    mVatHelper =  new VatHelper(vatCalculator);
  }

  /**
   * Builds one line with the voided quantity instead of the net one, so the VatHelper sum covers
   * only what was removed from the basket.
   */
  public long calculateItemVoidedGrossAmount(ProductBasketStateItem basketItem) {
    final ProductVariant variant = basketItem.variant();
    return mVatHelper.calculateItemGrossAmount(
      VatHelper.VatCalculationData.create(
          variant.getGrossPrice(),
          Vat.create(variant.getVatRate(), null),
          basketItem.voidedQuantity()
      ));
  }

  public long calculateItemsTotalGrossAmount(
      Collection<ProductBasketStateItem> basketItems) {
    Collection<VatCalculationData> toCalculationItemList = toCalculationItemList(basketItems);
    return mVatHelper.calculateItemsTotalGrossAmount(toCalculationItemList);
  }

  /**
   * Drops to-go items before grouping, so the map holds amounts per Vat only for items whose
   * variant has no to-go value.
   */
  public ImmutableMap<Vat, Long> calculateEachVatWithoutToGo(
      Collection<ProductBasketStateItem> basketItems) {
    final Collection<ProductBasketStateItem> filteredItems = filterToGoItems(basketItems);
    Collection<VatCalculationData> toCalculationItemList = toCalculationItemList(
        filteredItems);
    return mVatHelper.calculateEachVatTotalAmount(toCalculationItemList);
  }

  public String vatAsString(Vat vat) {
    return mVatHelper.vatAsString(vat);
  }

  private Collection<ProductBasketStateItem> filterToGoItems(
      Collection<ProductBasketStateItem> basketItems) {
    return Collections2.filter(basketItems,
        new Predicate<ProductBasketStateItem>() {
          @Override
          public boolean apply(ProductBasketStateItem input) {
            // Null items are dropped here, as well as variants flagged as to-go.
            return input != null && !input.variant().hasToGoValue();
          }
        });
  }

  private Collection<VatCalculationData> toCalculationItemList(
      Collection<ProductBasketStateItem> basketItems) {
    return transformIntoCalculationDataList(basketItems, false);
  }

  private Collection<VatCalculationData> transformIntoCalculationDataList(
      Collection<ProductBasketStateItem> basketItems, final boolean isToGo) {
    return Collections2.transform(basketItems, new Function<ProductBasketStateItem, VatCalculationData>() {
      @Override
      public VatCalculationData apply(ProductBasketStateItem input) {
        if (input != null) {
          final ProductVariant variant = input.variant();
          // With isToGo set, the variant's to-go rate is used, falling back to its standard rate
          // when absent; the only caller passes false, so the standard rate applies.
          final int vatRate = isToGo ? (Integer) variant.getToGoVatRate().or(variant.getVatRate()): variant.getVatRate();
          return toCalculationItem(input, Vat.create(vatRate, null));
        }
        return null;
      }
    });
  }

  /**
   * Quantity is added minus voided; for example, added 3 and voided 1 gives 2, and it goes
   * negative if more were voided than added.
   */
  private VatCalculationData toCalculationItem(ProductBasketStateItem basketItem, Vat vat) {
    final ProductVariant variant = basketItem.variant();
    return VatHelper.VatCalculationData.create(
        variant.getGrossPrice(),
        vat,
        basketItem.addedQuantity() - basketItem.voidedQuantity()
    );
  }

  /**
   * Returns the first key, in the map's insertion order, whose rate equals vatRate; the label
   * strings are not read. A null vatRate or no match gives null.
   */
  public static Vat getLabelFromRate(Integer vatRate, ImmutableMap<Vat, String> vatSessionData) {
    if (vatRate != null) {
      for (Map.Entry<Vat, String> vatLabel : vatSessionData.entrySet()) {
        if (vatLabel.getKey().rate() == vatRate) {
          return vatLabel.getKey();
        }
      }
    }
    return null;
  }
}
