/*
 * Sets the fragment's instruction TextView to the stored title when run; set both fields first.
 */
package de.raltenia.payment.ui.payment;

class InstructionTextUpdater implements Runnable {
    SwipeCardInstructionFragment fragment;
    String title;

    @Override
    public void run() {
        fragment.instruction.setText(title);
    }
}
