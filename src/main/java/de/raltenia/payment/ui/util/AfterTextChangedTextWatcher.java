package de.raltenia.payment.ui.util;

import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only care about afterTextChanged; the other two callbacks do
 * nothing.
 */
public abstract class AfterTextChangedTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // intentionally empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // intentionally empty
    }
}
