/*
 * Pairs a product variant id with an ActionData built from a quantity and a timestamp.
 */
package de.raltenia.payment.logic.data;

public class BasketAction {

    private String mVariantId;
    private ActionData mActionData;

    public BasketAction(int quantity, String timestamp, String variantId) {
        mVariantId = variantId;
        mActionData = ActionData.create(timestamp, quantity);
    }

    /**
     * The factory takes (quantity, variantId, timestamp) but the constructor takes (quantity,
     * timestamp, variantId); both Strings share a type, so the compiler cannot catch swapped
     * arguments.
     */
    public static BasketAction create(int quantity, String variantId, String timestamp) {
        return new BasketAction(quantity, timestamp, variantId);
    }

    public String getVariantId() {
        return mVariantId;
    }

    public ActionData getActionData() {
        return mActionData;
    }

}
