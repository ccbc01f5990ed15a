/*
 * Sections the drawer navigation can show.
 */
package de.raltenia.payment.ui;

public enum NavigationState {
    NEW_PAYMENT,
    SALES_HISTORY,
    ACCOUNT,
    STAFF_MANAGEMENT
}
