/*
 * Single callback to switch from the shelf to payment input.
 */
package de.raltenia.payment.logic.shelf.extended;

public interface ShelfPaymentSwitcher {
    void switchToPaymentInput();
}
