/*
 * Passes image loads for shelf items from the UI straight to the application event handler,
 * together with the caller's progress listener.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.logic.data.ShelfItem;

/**
 * {@link ShelfRequestHandler} to handle application specific (injected) image
 * loading inside the UI
 * 
 */
public class UIShelfRequestHandler implements ShelfRequestHandler {
	private final ApplicationEventHandler applicationEventHandler;

	public UIShelfRequestHandler(ApplicationEventHandler applicationEventHandler) {
		this.applicationEventHandler = applicationEventHandler;
	}

	@Override
	public void loadImage(final ShelfItem shelfItem, final ImageHelper.ProgressListener progressListener) {
		// No loading happens here; the item and listener are handed on unchanged.
		this.applicationEventHandler.loadImage(shelfItem, progressListener);
	}
}
