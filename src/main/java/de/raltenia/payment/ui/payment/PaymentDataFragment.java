package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.raltenia.payment.logic.shelf.extended.ProductBasketState;

/**
 * Retained fragment to hold the {@link ProductBasketState}.
 */
public class PaymentDataFragment extends Fragment {
    /** Tag of this fragment. */
    public static final String TAG = PaymentDataFragment.class
            .getSimpleName();

    private ProductBasketState mProductBasketState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate runs once, so the basket is created once and kept
        // across configuration changes.
        setRetainInstance(true);
        mProductBasketState = new ProductBasketState();
    }

    /**
     * @return the state of product basket
     */
    public ProductBasketState getProductBasketState() {
        // Null until onCreate has run.
        return mProductBasketState;
    }
}
