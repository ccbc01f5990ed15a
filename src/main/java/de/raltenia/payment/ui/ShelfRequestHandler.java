/*
 * Loads a shelf item's image, reporting progress to a listener.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.logic.data.ShelfItem;

public interface ShelfRequestHandler {

    void loadImage(ShelfItem shelfItem, ImageHelper.ProgressListener progressListener);
}
