/*
 * Turns number pad key presses into a long amount by appending digits, appending "00" or dropping
 * the last digit. No key may push the amount past maxAmount. Each key that passes the guard is
 * reported to an optional listener.
 */
package de.raltenia.payment.commons;

import de.raltenia.payment.ui.views.NumberPad;

public class SimpleNumPadProcessor implements NumberPad.NumberPadListener {


    public interface AmountChangedListener {
        void onAmountChanged(long newAmount);
    }

    private long amount;
    /**
     * Long.MAX_VALUE leaves the amount effectively uncapped until setMaxAmount is called.
     */
    private long maxAmount = Long.MAX_VALUE;


    private AmountChangedListener amountChangeListener;


    public SimpleNumPadProcessor(long startAmount) {
        this.amount = startAmount;
    }

    /**
     * clear() and setAmount() change the amount without notifying the listener.
     */
    public void clear() {
        this.amount = 0;
    }

    public long getAmount() {
        return this.amount;
    }

    @Override
    public void onNumberPadClick(int index) {

        // keys 11, 12 and 13 are handled even when the maximum amount is reached
        if (index == 11 || index == 12 || index == 13 || this.amount < maxAmount) {
            // Keys 0 to 9 append a digit, 10 appends two zeros and 11 drops the last digit; 12 and
            // 13 fall to default and leave the amount unchanged.
            switch (index) {
                case 10:
                    // "00" key
                    if (this.amount * 100 <= maxAmount) {
                        // E.g. 12 becomes 1200, applied only if that stays within maxAmount.
                        this.amount *= 100;
                    }
                    break;
                case 11:
                    // Delete the last digit
                    this.amount /= 10;
                    break;
                default:
                    if (index < 10) {//normal digits
                        int number = index;
                        // E.g. 123 with key 4 becomes 1234 only if 1234 <= maxAmount; otherwise
                        // the key is ignored.
                        if (this.amount * 10 + number <= maxAmount) {
                            this.amount *= 10;
                            this.amount += number;
                        }
                    }
                    break;
            }
            // The listener is called for every key that passed the guard, even when the amount did
            // not change.
            if (amountChangeListener != null) {
                amountChangeListener.onAmountChanged(this.amount);
            }
        }
    }

    @Override
    public void onNumberPadLongClick(int keyId) {
        // long click on the delete key clears the amount
        if(keyId == 11) {
            // The amount is reset only when a listener is registered.
            if (amountChangeListener != null) {
                this.amount = 0;
                amountChangeListener.onAmountChanged(this.amount);
            }
        }
    }

    public void setAmount(long newAmount) {
        this.amount = newAmount;
    }

    public void setAmountChangeListener(AmountChangedListener amountChangeListener) {
        this.amountChangeListener = amountChangeListener;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }
}
