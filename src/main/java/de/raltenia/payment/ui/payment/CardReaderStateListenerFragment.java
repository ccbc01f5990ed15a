package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import de.raltenia.payment.ui.CardReaderRegisterListener;

/**
 * Base class for fragments that register with the card reader of the parent activity
 * while they are started.
 * <p/>
 * The parent activity must implement {@link CardReaderRegisterListener}.
 */
public abstract class CardReaderStateListenerFragment extends Fragment {

    private CardReaderRegisterListener mCardReaderListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails at attach with a RuntimeException.
        try {
            mCardReaderListener = (CardReaderRegisterListener) activity;
        } catch (ClassCastException ex) {
            throw new RuntimeException("Parent activity must implement CardReaderRegisterListener interface");
        }
    }

    /**
     * Registers at the CardReaderRegisterListener, which should be the parent
     * activity of the fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregistering in onStop, so registration lasts only while the fragment is
        // started.
        mCardReaderListener.registerToCardReader();
    }

    /**
     * Unregisters from the CardReaderRegisterListener.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCardReaderListener.unregisterFromCardReader();
    }

}
