/*
 * Parcelable value type holding purchase-order items, a to-go flag, a gross price as a long, and
 * the register device id. The package-private create factory passes these values to
 * AutoParcel_PreOrder, which implements the getters.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.os.Parcelable;

import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;

import java.util.List;

public abstract class PreOrder implements Parcelable
{
    /**
     * Arguments go through in the same order the getters are declared.
     */
    static PreOrder create(final List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> items, final boolean isToGo, final long grossPrice,
                           final RegisterDeviceId registerDeviceId)
    {
        return new AutoParcel_PreOrder(items, isToGo, grossPrice, registerDeviceId);
    }

    public abstract List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> getItems();

    public abstract boolean isToGo();

    public abstract long getGrossPrice();

    public abstract RegisterDeviceId registerDeviceId();
}
