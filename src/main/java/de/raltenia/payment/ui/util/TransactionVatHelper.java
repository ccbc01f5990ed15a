/*
 * Adapts purchase order items to VatCalculationData and delegates every total, VAT, net, gross and
 * per-rate sum to a VatHelper built around the injected VatCalculator. Each public method wraps
 * the items in a lazy Guava transform view, so conversion happens while VatHelper iterates and
 * reflects the current contents of the passed collection. Price and Vat come from each item's
 * item() data.
 */
package de.raltenia.payment.ui.util;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.logic.data.TransactionPurchaseOrderData.TransactionPurchaseOrderItemData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.util.VatHelper.VatCalculationData;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class TransactionVatHelper {

  private VatHelper mVatHelper;

  @Inject
  public TransactionVatHelper(VatCalculator vatCalculator) {
    mVatHelper =  new VatHelper(vatCalculator);
  }

  public long calculateItemsTotalVatAmount(
      List<TransactionPurchaseOrderItemData> orderItems) {
    return mVatHelper.calculateItemsTotalVatAmount(toCalculationItemList(orderItems));
  }

  public long calculateItemsTotalNetAmount(
      Collection<TransactionPurchaseOrderItemData> orderItems) {
    return mVatHelper.calculateItemsTotalNetAmount(toCalculationItemList(orderItems));
  }

  public long calculateItemsTotalGrossAmount(
      Collection<TransactionPurchaseOrderItemData> orderItems) {
    return mVatHelper.calculateItemsTotalGrossAmount(toCalculationItemList(orderItems));
  }

  public ImmutableMap<Vat, Long> calculateEachVatTotalAmount(
      Collection<TransactionPurchaseOrderItemData> orderItems) {
    return mVatHelper.calculateEachVatTotalAmount(toCalculationItemList(orderItems));
  }

  public ImmutableMap<Vat, Long> calculateEachVatGrossAmount(
      Collection<TransactionPurchaseOrderItemData> orderItems) {
    return mVatHelper.calculateEachVatGrossAmount(toCalculationItemList(orderItems));
  }

  private Collection<VatCalculationData> toCalculationItemList(
      Collection<TransactionPurchaseOrderItemData> orderItems) {
    return Collections2.transform(orderItems,
        new Function<TransactionPurchaseOrderItemData, VatCalculationData>() {
          @Override
          public VatCalculationData apply(TransactionPurchaseOrderItemData input) {
            // Null entries are kept as null elements rather than removed, so the view has the same
            // size as the input.
            return input == null ? null : toCalculationItem(input);
          }
        });
  }

  private VatCalculationData toCalculationItem(TransactionPurchaseOrderItemData orderItem) {
    // Quantity is net of voids; for example, added 5 and voided 2 gives 3, and voiding more than
    // was added makes it negative.
    return VatCalculationData.create(
        orderItem.item().grossPriceInteger(),
        orderItem.item().vat(),
        orderItem.addedQuantity() - orderItem.voidedQuantity());
  }
}
