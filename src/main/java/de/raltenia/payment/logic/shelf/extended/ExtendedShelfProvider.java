/*
 * Keeps the current products and categories in memory and notifies registered observers when they
 * change. update pulls VAT rates, products and categories from a ProductDataSource and fills each
 * product's variant values and VAT from the rate map. It then swaps in new immutable maps keyed by
 * id and notifies observers. Readers look up categories, or get a category's products resolved
 * from its product ids and sorted by name. Until the first update, every lookup sees empty maps.
 */
package de.raltenia.payment.logic.shelf.extended;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.raltenia.payment.logic.shelf.extended.data.ProductCategory;
import de.raltenia.payment.logic.shelf.extended.data.ProductDataSource;
import de.raltenia.payment.logic.shelf.extended.data.ProductState;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class ExtendedShelfProvider {

    public interface ExtendedShelfObserver {
        void onStateChanged(ExtendedShelfProvider observable);
    }

    /**
     * Copy-on-write, so an observer may register or unregister during notifyObservers without
     * disturbing that pass; a repeated add keeps one entry.
     */
    private final Set<ExtendedShelfObserver> mObservers = Sets.newCopyOnWriteArraySet();
    /**
     * Replaced whole on each update rather than edited, so a map handed out earlier keeps showing
     * the old state.
     */
    private ImmutableMap<String, ProductState> mProductMap = ImmutableMap.of();
    private ImmutableMap<String, ProductCategory> mProductCategoryMap = ImmutableMap.of();

    @Inject
    public ExtendedShelfProvider() {
    }

    public void update(final ProductDataSource dataSource) {
        final List<ProductVat> vats = dataSource.getVats();
        final List<ProductState> products = dataSource.getProducts();
        final List<ProductCategory> categories = dataSource.getProductCategories();
        // Built first because createProductMap needs the rates to fill variant VAT.
        final Map<String, Integer> vatMap = createVatMap(vats);

        mProductMap = createProductMap(products, vatMap);
        mProductCategoryMap = createCategoryMap(categories);
        // Runs synchronously on the calling thread, after both maps hold the new data.
        notifyObservers();
    }

    public ProductCategory getCategoryById(final String id) {
        return mProductCategoryMap.get(id);
    }

    public Map<String, ProductCategory> getProductCategories() {
        return mProductCategoryMap;
    }

    public List<ProductCategory> getProductCategoriesAsList() {
        final Iterable<ProductCategory> list = Iterables.transform(mProductCategoryMap.entrySet(), new Function<Map.Entry<String, ProductCategory>, ProductCategory>() {
            @Override
            public ProductCategory apply(final Map.Entry<String, ProductCategory> input) {
                return input != null ? input.getValue() : null;
            }
        });

        return ImmutableList.copyOf(list);
    }

    /**
     * An unknown id gives a new, empty, mutable list. A known id gives an immutable list sorted by
     * name, which drops ids that have no matching product.
     */
    public List<ProductState> getProductsForCategory(final String categoryId) {
        final ProductCategory category = mProductCategoryMap.get(categoryId);

        final List<ProductState> list;
        if (category != null) {
            final List<String> productIds = category.getProductIds();

            final List<ProductState> products = Lists.transform(productIds, new Function<String, ProductState>() {
                @Override
                public ProductState apply(final String input) {
                    return input != null ? mProductMap.get(input) : null;
                }
            });

            list = ImmutableList.copyOf(sortAlphabetically(products));
        } else {
            list = Lists.newArrayList();
        }

        return list;
    }

    /**
     * Keyed by id in list order; a repeated id makes uniqueIndex throw, leaving update with the
     * new product map, the old category map and no notification.
     */
    private ImmutableMap<String, ProductCategory> createCategoryMap(final List<ProductCategory> productCategories) {
        return Maps.uniqueIndex(productCategories, new Function<ProductCategory, String>() {
            @Override
            public String apply(final ProductCategory input) {
                return input != null ? input.getId() : null;
            }
        });
    }

    /**
     * Keeps source order; if two products share an id, the later product wins but keeps the first
     * one's position. Each product is changed in place, with variant values set before VAT.
     */
    private ImmutableMap<String, ProductState> createProductMap(final List<ProductState> products, final Map<String, Integer> vats) {
        final HashMap<String, ProductState> result = Maps.newLinkedHashMap();

        for (final ProductState p : products) {
            p.setVariantValues();
            p.fillVatForVariants(vats);

            result.put(p.getId(), p);
        }

        return ImmutableMap.copyOf(result);
    }

    /**
     * The builder throws on a repeated VAT id, so update stops before either map is replaced.
     */
    private ImmutableMap<String, Integer> createVatMap(final List<ProductVat> vats) {
        final ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();

        for (final ProductVat vat : vats) {
            builder.put(vat.getId(), vat.getRate());
        }

        return builder.build();
    }

    public void registerObserver(final ExtendedShelfObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(final ExtendedShelfObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers() {
        for (final ExtendedShelfObserver observer : mObservers) {
            observer.onStateChanged(this);
        }
    }

    private List<ProductState> sortAlphabetically(final List<ProductState> products) {
        final List<ProductState> list = Lists.newArrayList();

        for (final ProductState product : products) {
            if (product != null) {
                list.add(product);
            }
        }

        Collections.sort(list, new Comparator<ProductState>() {
            @Override
            public int compare(final ProductState o1, final ProductState o2) {
                // Products without names sort after named ones, and the rest compare ignoring
                // case: banana, Apple and an unnamed product come out as Apple, banana, then the
                // unnamed one.
                return o1.getName() == null ? 1 : o2.getName() == null ? -1 : o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return list;
    }
}
