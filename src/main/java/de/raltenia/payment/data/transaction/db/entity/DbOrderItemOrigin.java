/*
 * Marks whether an order item was entered freely or taken from a catalog.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbOrderItemOrigin {
	CUSTOM_ITEM,
	CATALOG_ITEM;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
