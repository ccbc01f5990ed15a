/*
 * Lets a component be given a ShelfRequestHandler through one setter.
 */
package de.raltenia.payment.ui.capability;

import de.raltenia.payment.ui.ShelfRequestHandler;

public interface ShelfCapable {
    void setShelfRequestHandler(ShelfRequestHandler shelfRequestHandler);
}
