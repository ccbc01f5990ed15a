/*
 * Lets a component be given a BackRequestHandler through one setter.
 */
package de.raltenia.payment.ui.capability;

import de.raltenia.payment.ui.BackRequestHandler;

public interface BackNavigationCapable {
    void setBackRequestHandler(BackRequestHandler handler);
}
