/*
 * Callback for a change in the quantity chosen for one item, identified by its id.
 */
package de.raltenia.payment.ui.history.refund;

public interface RefundItemChangedListener
{
    void onItemQuantityChanged(String itemId, int quantity);
}
