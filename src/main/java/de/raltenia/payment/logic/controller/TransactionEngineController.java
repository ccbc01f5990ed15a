/*
 * Owns the current card reader and the transaction engine built on it, and forwards reader connect
 * and disconnect events to one registered PaymentRequest.CardReaderEventListener. init or
 * changeCardReader creates a reader through CardReaderFactory, sets the state to CREATING and asks
 * TransactionEngineFactory for an engine asynchronously. The factory's callback stores the engine
 * and sets CREATED only if the reader it was built for is still the current one. The reader is
 * started when a listener is registered or on resume, and stopped on stop, on unregister or on
 * release. Most methods synchronize on this instance, and the async callbacks take the same lock
 * again before touching shared fields.
 */
package de.raltenia.payment.logic.controller;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReader;
import de.raltenia.payment.logic.cardreader.CardReaderConnectionStateListener;
import de.raltenia.payment.logic.cardreader.CardReaderFactory;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.ChipReaderEventListener;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.transaction.TransactionEngine;
import de.raltenia.payment.logic.transaction.TransactionEngineFactory;
import de.raltenia.payment.ui.requests.PaymentRequest;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for managing the transaction engine and its connection to card reader.
 */
@Singleton
public class TransactionEngineController {

    private static final String LOG_TAG = TransactionEngineController.class.getSimpleName();

    private final CardReaderFactory mCardReaderFactory;

    /**
     * This enum holds all available states of TransactionEngine creation.
     */
    public enum CreationState {
        /**
         * The TransactionEngine has been initialized.
         */
        CREATED,
        /**
         * The TransactionEngine is being initialized.
         */
        CREATING,
        /**
         * The TransactionEngine has not been initialized yet.
         */
        UNINITIALIZED
    }

    private TransactionEngineFactory mTransactionEngineFactory;

    private CardDataListener cardDataListener;
    /**
     * The single receiver of connect and disconnect events. While it is null, events are dropped,
     * and neither onResume nor the engine-created callback starts the reader.
     */
    private PaymentRequest.CardReaderEventListener cardReaderEventListener;

    private CardReader mCardReader;

    private TransactionEngine mTransactionEngine;
    /**
     * merchant is set by init, and context by init and changeCardReader; both feed connection
     * tracking and are nulled by release.
     */
    private MerchantData merchant;
    private Context context;
    /**
     * Handed to each new reader through mOnSetCardReaderListener. Besides notifying the event
     * listener, it tracks every connection change with the current merchant and context.
     */
    private CardReaderConnectionStateListener mListener = new CardReaderConnectionStateListener() {

        @Override
        public void onCardReaderConnectionStateChanged(CardReader cardReader) {
            if (cardReader.isConnected()) {
                sendCardReaderConnected();
                Tracker.trackCardReaderChange(merchant, true, context);
            } else {
                sendCardReaderDisconnected();
                Tracker.trackCardReaderChange(merchant, false, context);
            }
        }
    };

    /**
     * Chip-reader device events are forwarded to the event listener the same way, but they are not
     * tracked.
     */
    private final ChipReaderEventListener adyenListener = new ChipReaderEventListener() {
        @Override
        public void onDeviceConnected(CardReader device) {
            sendCardReaderConnected();
        }

        @Override
        public void onNoDeviceConnected() {
            sendCardReaderDisconnected();
        }
    };

    /**
     * Passed to every createCardReader call so the factory can fetch the two listeners above for
     * the reader it builds.
     */
    private final CardReaderFactory.OnSetCardReaderListener mOnSetCardReaderListener = new CardReaderFactory.OnSetCardReaderListener() {
        @Override
        public CardReaderConnectionStateListener onCardReaderConnectionStateListener() {
            return mListener;
        }

        @Override
        public ChipReaderEventListener onChipCardReaderEventListener() {
            return adyenListener;
        }
    };

    /**
     * Goes from UNINITIALIZED to CREATING in init or changeCardReader, then to CREATED once the
     * engine callback finds its reader still current, and back to UNINITIALIZED in release.
     */
    private CreationState mState = CreationState.UNINITIALIZED;

    @Inject
    public TransactionEngineController(TransactionEngineFactory factory,
            CardReaderFactory cardReaderFactory) {
        this.mTransactionEngineFactory = factory;
        this.mCardReaderFactory = cardReaderFactory;
    }

    synchronized void changeCardReader(final Context context,
            PaymentOptionsProvider paymentOptionsProvider,
            CardReaderType reader, final TransactionEngineFactory.OnTransactionEngineCreatedListener initCompletionListener) {
        this.context = context;

        // The previous reader is stopped and dropped before the new one is created.
        releaseCardReader();
        mCardReader = createReader(reader, context);

        // A null reader is reported as BluetoothDisabled and the method returns before mState or
        // the engine is touched; mCardReader stays null.
        if (mCardReader == null) {
            initCompletionListener.onError(ErrorKind.BluetoothDisabled);
            return;
        }
        // Captured so the async callback can tell whether this reader is still the current one
        // when the engine arrives.
        final CardReader createdReader = mCardReader;

        // A payment running on the previous engine is cancelled before a new engine is requested;
        // the old engine reference stays until the callback replaces it.
        if (mState == CreationState.CREATED && mTransactionEngine != null) {
            mTransactionEngine.cancelPayment();
        }
        mState = CreationState.CREATING;
        mTransactionEngineFactory
                .createTransactionEngine(mCardReader, paymentOptionsProvider,
                        new TransactionEngineFactory.OnTransactionEngineCreatedListener() {
                            @Override
                            public void onCreated(TransactionEngine transactionEngine) {
                                synchronized (TransactionEngineController.this) {
                                    // A reader released or replaced meanwhile leaves state and engine alone.
                                    if (mCardReader == createdReader) {
                                        mState = CreationState.CREATED;
                                        mTransactionEngine = transactionEngine;
                                    }
                                }
                                // The caller is notified outside the lock, and also when the
                                // reader has changed in the meantime, so it may receive an engine
                                // this controller did not keep.
                                initCompletionListener.onCreated(transactionEngine);

                                // The reader is started here only if a listener is already
                                // registered and the reader is still current. Otherwise
                                // setCardReaderEventListener or onResume starts it later.
                                synchronized (TransactionEngineController.this) {
                                    if (cardReaderEventListener != null && mCardReader == createdReader) {
                                        createdReader.onStart();
                                    }
                                }
                            }

                            @Override
                            public void onError(ErrorKind errorKind) {
                                // Errors are passed through without touching mState, which stays
                                // CREATING.
                                initCompletionListener.onError(errorKind);
                            }

                            @Override
                            public void onProgress(String infoTitle, String infoMessage) {
                                initCompletionListener.onProgress(infoTitle, infoMessage);
                            }
                        });
    }

    /**
     * Chooses the reader from merchant data and payment options. It is used by init, so merchant
     * must be assigned before the call.
     */
    private CardReader createReader(PaymentOptionsProvider paymentOptionsProvider,
            Context context) {
        return mCardReaderFactory.createCardReader(merchant, paymentOptionsProvider,
                context, mOnSetCardReaderListener);
    }

    /**
     * Chooses the reader by an explicit type; used by changeCardReader.
     */
    private CardReader createReader(CardReaderType reader, Context context) {
        return mCardReaderFactory.createCardReader(reader, context, mOnSetCardReaderListener);
    }

    /**
     * Returns the {@link CardReaderType} of the {@link CardReader} which is currently created.
     * In case no cardreader is created, {@code null} is returned
     * 
     * @return {@link CardReaderType} of the current card reader or {@code null}
     */
    public CardReaderType getCurrentReaderType() {
        return mCardReader == null ? null : mCardReader.getReaderType();
    }

    TransactionEngine getCurrentTransactionEngine() {
        return mTransactionEngine;
    }

    public synchronized CreationState getState() {
        return mState;
    }

    public synchronized Optional<Purchase> getCurrentTransactionPurchase() {
        TransactionEngine transactionEngine = getCurrentTransactionEngine();
        // Absent while no engine exists; otherwise whatever running transaction the engine
        // reports.
        return transactionEngine != null ? transactionEngine.getRunningTransaction() : Optional.<Purchase>absent();
    }

    synchronized void init(final Context context,
            PaymentOptionsProvider paymentOptionsProvider, MerchantData merchant,
            final TransactionEngineFactory.OnTransactionEngineCreatedListener listener) {
        // Assigned before createReader because that method reads merchant.
        this.merchant = merchant;
        this.context = context;

        // Unlike changeCardReader, no previous reader is stopped and no running payment is
        // cancelled here.
        mCardReader = createReader(paymentOptionsProvider, context);
        final CardReader createdReader = mCardReader;
        mState = CreationState.CREATING;

        mTransactionEngineFactory.createTransactionEngine(mCardReader,
                paymentOptionsProvider, new TransactionEngineFactory.OnTransactionEngineCreatedListener() {
                    @Override
                    public void onCreated(TransactionEngine transactionEngine) {
                        synchronized (TransactionEngineController.this) {
                            if (mCardReader == createdReader) {
                                mState = CreationState.CREATED;
                                mTransactionEngine = transactionEngine;
                            }
                        }
                        // This callback never starts the reader; that is left to
                        // setCardReaderEventListener or onResume.
                        listener.onCreated(transactionEngine);
                    }

                    @Override
                    public void onError(ErrorKind errorKind) {
                        listener.onError(errorKind);
                    }

                    @Override
                    public void onProgress(String infoTitle, String infoMessage) {
                        listener.onProgress(infoTitle, infoMessage);
                    }
                });

    }

    public boolean isCurrentReaderConnected() {
        return mCardReader != null && mCardReader.isConnected();
    }

    /**
     * Starts the reader only when a listener is registered, so a reader nobody observes stays
     * stopped after resume.
     */
    void onResume() {
        if (mCardReader != null && cardReaderEventListener != null) {
            mCardReader.onStart();
        }
    }

    /**
     * Stops the reader but keeps both it and the listener, so onResume can start it again.
     */
    void onStop() {
        if (mCardReader != null) {
            mCardReader.onStop();
        }
    }

    /**
     * Cancels any running payment and drops the reader, engine, merchant, context and both
     * listeners, returning the state to UNINITIALIZED. init must run again before an engine is
     * available.
     */
    public synchronized void release() {
        mState = CreationState.UNINITIALIZED;
        releaseCardReader();
        merchant = null;
        context = null;
        cardReaderEventListener = null;
        cardDataListener = null;
        if (mTransactionEngine != null) {
            mTransactionEngine.cancelPayment();
            mTransactionEngine = null;
        }
    }

    /**
     * Not synchronized itself; its callers, changeCardReader and release, already hold the lock.
     */
    private void releaseCardReader() {
        if (mCardReader != null) {
            mCardReader.onStop();
            mCardReader = null;
        }
    }

    /**
     * Synchronized so an event arriving from the reader sees a consistent listener while another
     * thread sets or clears it.
     */
    private synchronized void sendCardReaderConnected() {
        if (cardReaderEventListener != null) {
            cardReaderEventListener.onCardReaderConnected();
        }
    }

    private synchronized void sendCardReaderDisconnected() {
        if (cardReaderEventListener != null) {
            cardReaderEventListener.onCardReaderDisconnected();
        }
    }

    /**
     * Three cases. A reader that is not yet started is started. A started reader that gets a
     * listener different from the old one has its current connection state sent to the new
     * listener at once. Otherwise nothing is sent. Example: the reader is started and connected
     * and listener A is replaced by B, so B.onCardReaderConnected() is called immediately.
     */
    synchronized void setCardReaderEventListener(PaymentRequest.CardReaderEventListener cardReaderListener) {
        boolean cardReaderStarted = mCardReader != null && mCardReader.isStarted();
        boolean resendState =
                cardReaderEventListener != cardReaderListener && cardReaderStarted;

        cardReaderEventListener = cardReaderListener;
        if (mCardReader != null && !cardReaderStarted) {
            mCardReader.onStart();
        } else if (resendState && mCardReader != null) {
            Log.v(LOG_TAG, "resending state");

            if (mCardReader.isConnected()) {
                cardReaderEventListener.onCardReaderConnected();
            } else {
                cardReaderEventListener.onCardReaderDisconnected();
            }
        } else {
            Log.v(LOG_TAG, "not resending state");
        }
    }

    /**
     * Clears the listener and stops the reader; any event arriving afterwards is dropped until a
     * new listener is set.
     */
    synchronized void unregisterCardReaderEventListener() {
        cardReaderEventListener = null;
        if (mCardReader != null) {
            mCardReader.onStop();
        }
    }

    /**
     * Clears only the card data listener; the reader and the event listener are left untouched.
     */
    synchronized void unregisterCardReaderListener() {
        cardDataListener = null;
    }



    public interface CardDataListener {

    }
}
