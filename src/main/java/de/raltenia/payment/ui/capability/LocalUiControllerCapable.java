/*
 * Lets a component supply a LocalUiController through one getter.
 */
package de.raltenia.payment.ui.capability;

import de.raltenia.payment.ui.controller.LocalUiController;

public interface LocalUiControllerCapable {
    LocalUiController getLocalUiController();
}
