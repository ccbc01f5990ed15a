/*
 * Callback that receives the VAT rate chosen in the selection dialog.
 */
package de.raltenia.payment.logic.shelf.extended;

interface VatSelectionListener {
    void onVatSelected(int productVat);
}
