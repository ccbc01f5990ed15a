/*
 * Abstract base for reader-connection fragments. It adds only an empty constructor and an onCreate
 * that calls super to the card-reader registration it inherits.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;

public abstract class ConnectReaderFragment extends CardReaderStateListenerFragment {
    private static final String LOG_TAG = ConnectReaderFragment.class.getSimpleName();

    public ConnectReaderFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                     
    }
}
