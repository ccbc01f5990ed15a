package de.raltenia.payment.ui.general;

/**
 * Listener class to listen to actions triggered from different type of dialogs.
 */
public interface DialogActionListener {
    /**
     * Invoked when some action is performed in the target dialog.
     */
    void onAction();
}
