/*
 * Holds the basket shown in the UI as counts per product variant, kept in parallel with
 * timestamped action logs. Additions and voids go into separate multisets, and the net count of a
 * variant is the added count minus the voided count. Temporary counts sit in their own map and do
 * not change the net counts. Every mutating call except silentRemoveTemporaryCount notifies the
 * registered observers with an action and the variant's product and variant ids. The public add
 * methods stamp entries with the current UTC time, while upddateBasket replays stored actions with
 * their own timestamps.
 */
package de.raltenia.payment.logic.shelf.extended;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import de.raltenia.payment.logic.data.ActionData;
import de.raltenia.payment.logic.data.BasketAction;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Class implementing state of product basket. Data from
 * this class is mapped into UI
 *
 */
public class ProductBasketState {

  /**
   * Shared by all instances and used only through generateTimestamp; output has the form
   * year-month-day, 'T', hour:minute:second, with no zone suffix.
   */
  private static final SimpleDateFormat DATA_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  private static Calendar CALENDAR_INSTANCE;

  /**
   * Copy-on-write so notifyObservers iterates over a snapshot, which lets an observer register or
   * unregister from inside onStateChanged without a ConcurrentModificationException.
   */
  private Set<ProductBasketStateObserver> mObservers = Sets.newCopyOnWriteArraySet();

  /**
   * Linked so that itemList and the counting loops see variants in the order they were first
   * added.
   */
  private Multiset<ProductVariant> mAddedVariants;

  private Multiset<ProductVariant> mVoidedVariants;

  /**
   * Returned live by temporaryVariants, so changes made by callers alter this state directly.
   */
  private Map<ProductVariant, Integer> mTemporaryVariants;

  private List<BasketAction> mAddedItems;

  private List<BasketAction> mVoidedItems;

  static {
    // Pinning UTC makes the timestamps independent of the device's default zone.
    DATA_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    CALENDAR_INSTANCE = Calendar.getInstance();
  }

  public interface ProductBasketStateObserver {
    public abstract void onStateChanged(ProductBasketState state,
                                        ObserverAction action,
                                        String productId,
                                        String variantId);
  }

  public static abstract class ProductBasketStateItem {
    /**
     * The only factory shown for basket rows; the counts are stored as given, so the voided count
     * may exceed the added count.
     */
    public static ProductBasketStateItem create(ProductVariant variant, int addedQty, int voidedQty) {
      return new AutoParcel_ProductBasketState_ProductBasketStateItem(variant, addedQty, voidedQty);
    }

    public abstract ProductVariant variant();

    public abstract int addedQuantity();

    public abstract int voidedQuantity();
  }

  public ProductBasketState() {
    mAddedVariants = LinkedHashMultiset.create();
    mVoidedVariants = HashMultiset.create();
    mTemporaryVariants = Maps.newLinkedHashMap();
    mAddedItems = Lists.newArrayList();
    mVoidedItems = Lists.newArrayList();
  }

  public void addVariant(ProductVariant productVariant) {
    addVariant(productVariant, 1);
  }

  public void addVariant(ProductVariant productVariant, final int qty) {
    addVariant(productVariant, qty, generateTimestamp());
  }

  public void addVoidedVariant(ProductVariant productVariant, final int qty) {
    addVoidedVariant(productVariant, qty, generateTimestamp());
  }

  public void setTemporaryCount(ProductVariant productVariant, int temporaryQuantity) {
    mTemporaryVariants.put(productVariant, temporaryQuantity);
    // Notifies even when the same value is stored again.
    notifyObservers(ObserverAction.TEMP_COUNT, productVariant.getProductId(), productVariant.getId());
  }

  public void silentRemoveTemporaryCount(ProductVariant productVariant) {
    // Unlike setTemporaryCount, this sends no notification, so observers keep showing the old
    // value until another change arrives.
    mTemporaryVariants.remove(productVariant);
  }

  public int countNonVoided(ProductVariant productVariant) {
    return calculateNonVoidedQuantity(productVariant);
  }

  /**
   * Loops only over variants that were added, so a voided count for a variant never added is not
   * subtracted. Example: A added 3 and voided 1, B added 2, gives 2 + 2 = 4.
   */
  public int countAllNonVoided() {
    int totalQty = 0;
    for (ProductVariant element : mAddedVariants.elementSet()) {
      totalQty += calculateNonVoidedQuantity(element);
    }
    return totalQty;
  }

  public int countNonVoidedForProduct(String forProductId) {
    int totalQty = 0;
    for (ProductVariant element : mAddedVariants.elementSet()) {
      if (element.getProductId().equals(forProductId)) {
        totalQty += calculateNonVoidedQuantity(element);
      }
    }
    return totalQty;
  }

  private int calculateNonVoidedQuantity(ProductVariant productVariant) {
    // Can be negative when more units were voided than added, because the two multisets are not
    // checked against each other.
    return mAddedVariants.count(productVariant) - mVoidedVariants.count(productVariant);
  }

  public Integer countTemporary(ProductVariant productVariant) {
    // Returns null, not 0, for a variant with no temporary count.
    return mTemporaryVariants.get(productVariant);
  }

  public int countDistinctToGoVariants() {
    int res = 0;
    for (Multiset.Entry<ProductVariant> entry : mAddedVariants.entrySet()) {
      // Counts distinct variants, not units: three units of one to-go variant add 1.
      res += entry.getElement().hasToGoValue() ? 1 : 0;
    }
    return res;
  }

  public Map<ProductVariant, Integer> temporaryVariants() {
    return mTemporaryVariants;
  }

  public void clearBasket() {
    mAddedVariants.clear();
    mVoidedVariants.clear();
    mTemporaryVariants.clear();
    mAddedItems.clear();
    mVoidedItems.clear();
    notifyObservers(ObserverAction.CLEAN, null, null);
  }

  public boolean isEmpty() {
    // The action lists are not checked; they only grow alongside the multisets.
    return mAddedVariants.isEmpty() && mVoidedVariants.isEmpty() && mTemporaryVariants.isEmpty();
  }

  public List<ProductBasketStateItem> itemList() {
    // Builds a fresh list on each call, so itemListSorted can sort it without affecting the
    // basket. Variants that were only voided are left out.
    List<ProductBasketStateItem> preOrderItems = Lists.newLinkedList();
    for (Multiset.Entry<ProductVariant> entry : mAddedVariants.entrySet()) {
      ProductVariant variant = entry.getElement();
      int addedQty = entry.getCount();
      int voidedQty = mVoidedVariants.count(variant);
      ProductBasketStateItem item = ProductBasketStateItem.create(variant, addedQty, voidedQty);
      preOrderItems.add(item);
    }
    return preOrderItems;
  }

  /**
   * Version of {@link #itemList()} sorted by product and variant name, ignoring case.
   */
  public List<ProductBasketStateItem> itemListSorted() {
    List<ProductBasketStateItem> preOrderItems = itemList();
    Collections.sort(preOrderItems, new Comparator<ProductBasketStateItem>() {
      @Override
      public int compare(ProductBasketStateItem o1, ProductBasketStateItem o2) {
        // An absent variant name becomes an empty string, so "Coffee " sorts before "Coffee
        // Large".
        String name1 = o1.variant().getProductName() + " " + o1.variant().getName().or("");
        String name2 = o2.variant().getProductName() + " " + o2.variant().getName().or("");

        return name1.compareToIgnoreCase(name2);
      }
    });
    return preOrderItems;
  }

  public void registerObserver(ProductBasketStateObserver observer) {
    mObservers.add(observer);
  }

  public void unregisterObserve(ProductBasketStateObserver observer) {
    mObservers.remove(observer);
  }

  public List<BasketAction> getAddedItems() {
    return mAddedItems;
  }

  public List<BasketAction> getVoidedItems() {
    return mVoidedItems;
  }

  private void notifyObservers(ObserverAction action, String productId, String variantId) {
    for (ProductBasketStateObserver observer : mObservers) {
      observer.onStateChanged(this, action, productId, variantId);
    }
  }

  public void upddateBasket(ProductVariant productVariant, List<ActionData> added,
                            List<ActionData> voided) {
    // Each replayed action notifies observers separately, so one call can produce several ADD and
    // ADD_VOIDED events.
    for (ActionData addedItem : added) {
      addVariant(productVariant, addedItem.quantity(), addedItem.timestamp());
    }
    for (ActionData addedItem : voided) {
      addVoidedVariant(productVariant, addedItem.quantity(), addedItem.timestamp());
    }
  }

  private void addVariant(ProductVariant productVariant, final int qty, String timestamp) {
    // Guava throws IllegalArgumentException for a negative qty. A zero qty changes no count and
    // logs no action, yet still notifies.
    mAddedVariants.add(productVariant, qty);
    if (qty > 0) {
      mAddedItems.add(BasketAction.create(qty, productVariant.getId(), timestamp));
    }
    notifyObservers(ObserverAction.ADD, productVariant.getProductId(), productVariant.getId());
  }

  private void addVoidedVariant(ProductVariant productVariant, final int qty, String timestamp) {
    mVoidedVariants.add(productVariant, qty);
    if (qty > 0) {
      mVoidedItems.add(BasketAction.create(qty, productVariant.getId(), timestamp));
    }
    notifyObservers(ObserverAction.ADD_VOIDED, productVariant.getProductId(), productVariant.getId());
  }

  private static String generateTimestamp() {
    // refresh the shared calendar so the timestamp reflects the current time
    CALENDAR_INSTANCE.setTimeInMillis(System.currentTimeMillis());
    return DATA_FORMATTER.format(CALENDAR_INSTANCE.getTime());
  }

}
