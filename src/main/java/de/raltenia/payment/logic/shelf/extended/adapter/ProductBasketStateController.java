/*
 * Turns target quantities per variant into basket changes. Each change compares the target with
 * the current non-voided count and records either voided units or added units for the difference.
 * It then removes that variant's temporary count. updateTemporaryVariantQuantity only stores a
 * temporary count, and confirmTemporaryVariants applies all stored temporary counts this way.
 */
package de.raltenia.payment.logic.shelf.extended.adapter;

import de.raltenia.payment.logic.shelf.extended.ProductBasketState;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;

import java.util.Map;

import javax.inject.Inject;

public class ProductBasketStateController {

    private ProductBasketState mBasket;

    @Inject
    public ProductBasketStateController(ProductBasketState basketState) {
        this.mBasket = basketState;
    }

    public void updateTemporaryVariantQuantity(ProductVariant product, int newQuantity) {
        mBasket.setTemporaryCount(product, newQuantity);
    }

    public void updateVariantQuantity(ProductVariant product, int newVariantQuantity) {
        setVariantQuantity(product, newVariantQuantity);
    }

    public void confirmTemporaryVariants() {
        Map<ProductVariant, Integer> variants = mBasket.temporaryVariants();
        for (Map.Entry<ProductVariant, Integer> entry : variants.entrySet()) {
            setVariantQuantity(entry.getKey(), entry.getValue());
        }
    }

    public void clearBasket() {
        mBasket.clearBasket();
    }

    /**
     * Works by difference. Old 5 and new 3 void 2 units; old 2 and new 5 add 3; equal counts call
     * addVariant with 0.
     */
    private void setVariantQuantity(ProductVariant product, int newQuantity) {
        int oldQuantity = mBasket.countNonVoided(product);

        if (oldQuantity - newQuantity > 0) {
            int voidendQuantity = oldQuantity - newQuantity;
            mBasket.addVoidedVariant(product, voidendQuantity);
        } else {
            int quantityDifference = newQuantity - oldQuantity;
            mBasket.addVariant(product, quantityDifference);
        }
        // Removed after the change so the displayed quantity falls back to the confirmed count.
        mBasket.silentRemoveTemporaryCount(product);
    }
}
