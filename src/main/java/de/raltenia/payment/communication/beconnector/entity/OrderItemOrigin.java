/*
 * Lists where an order item comes from, with each constant carrying the exact string used in
 * back-end requests, and converts it to the matching TransactionItemData origin.
 */
package de.raltenia.payment.communication.beconnector.entity;

import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.util.GsonSerializable;

@GsonSerializable
public enum OrderItemOrigin {
    
    CUSTOM_ITEM("CUSTOM_ITEM"),
    CATALOG_ITEM("CATALOG_ITEM");
    
    private final String mRequestStringValue;
    
    OrderItemOrigin(String requestStringValue) {
        mRequestStringValue = requestStringValue;
    }
    
    public String requestStringValue() {
        return mRequestStringValue;
    }
    
    /**
     * Maps each constant to the same-named TransactionItemOrigin; a constant with no case here
     * throws UnsupportedOperationException naming its request string.
     */
    public TransactionItemData.TransactionItemOrigin toItemOrigin() {
        switch (this) {
            case CUSTOM_ITEM:
                return TransactionItemData.TransactionItemOrigin.CUSTOM_ITEM;
            case CATALOG_ITEM:
                return TransactionItemData.TransactionItemOrigin.CATALOG_ITEM;
            default:
                throw new UnsupportedOperationException("Item origin type " + mRequestStringValue + " not yet implemented.");
        }
    }
}
