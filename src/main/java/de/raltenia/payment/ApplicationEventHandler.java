package de.raltenia.payment;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.data.ShelfItem;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;

import java.util.Collection;

/**
 * Callbacks from the UI for lifecycle, back navigation and card reader selection. A reader change
 * reports its outcome later through CardReaderChangeCompletionListener.
 */
public interface ApplicationEventHandler {

    void onPause();

    void onResume();

    boolean onGoBack();

    /**
     * @param newCardReaderType Change to the given card reader type.
     * @param callback Callback to be invoked after setting the new card reader type.
     */
    void onUserChangedCardReader(CardReaderType newCardReaderType,
            CardReaderChangeCompletionListener callback);

    boolean isCurrentReaderConnected();

    /**
     * Outcome of onUserChangedCardReader. An unavailable Bluetooth adapter has its own callback,
     * separate from the generic error that carries a title and message.
     */
    interface CardReaderChangeCompletionListener {
        public void onSuccess(MerchantProduct product);

        public void onBluetoothUnavailableError();

        public void onError(String title, String message);
    }

    Collection<CardReaderType> getCurrentlySupportedReaderTypes();

    /**
     * Load image of the given {@link ShelfItem} and invoke the given
     * {@link ImageHelper.ProgressListener} callback to report the progress.
     *
     * @param shelfItem   {@link ShelfItem} to load the image for.
     * @param changeImage {@link ImageHelper.ProgressListener} to use.
     */
    void loadImage(ShelfItem shelfItem, ImageHelper.ProgressListener changeImage);
}
