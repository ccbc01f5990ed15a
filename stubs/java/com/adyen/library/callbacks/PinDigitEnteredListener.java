// Stand-in for the payment terminal SDK's PinDigitEnteredListener (com.adyen.library.callbacks),
// an SDK no registry serves: told how many PIN digits have been typed on the terminal so far.
package com.adyen.library.callbacks;

public interface PinDigitEnteredListener {
    void onPinDigitEntered(int pinDigit);
}
