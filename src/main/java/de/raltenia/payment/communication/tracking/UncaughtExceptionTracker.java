/*
 * Turns an uncaught throwable into an UncaughtException tracking event and hands it to Tracker
 * with the application context. The event carries the current transaction purchase and the
 * merchant data when present, plus the throwable's toString and its top stack frame. The method is
 * synchronized, so throwables from several threads are tracked one at a time. Every constructor
 * argument must be non-null.
 */
package de.raltenia.payment.communication.tracking;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.TransactionEngineController;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.SessionData;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UncaughtExceptionTracker
{
    private final Context mApplicationContext;
    private final SessionDataController mSessionDataController;
    private final TransactionEngineController mTransactionEngineController;
    
    @Inject
    public UncaughtExceptionTracker(Context aApplicationContext,SessionDataController aSessionDataController, TransactionEngineController aTransactionEngineController)
    {
        Preconditions.checkNotNull(aApplicationContext);
        Preconditions.checkNotNull(aSessionDataController);
        Preconditions.checkNotNull(aTransactionEngineController);
        
        // Keeps the application context derived from whatever context was injected, so the tracker
        // does not hold on to an activity.
        mApplicationContext = aApplicationContext.getApplicationContext();
        mSessionDataController = aSessionDataController;
        mTransactionEngineController = aTransactionEngineController;
    }
    
    public synchronized void trackUncaughtException(final Throwable aUncaughtException)
    {
        Preconditions.checkNotNull(aUncaughtException);
        
        StackTraceElement[] stackTrace = aUncaughtException.getStackTrace();
        
        Optional<SessionData> currentSession = mSessionDataController.getCurrentSessionData();
        // The purchase is null when no transaction is running, and the merchant is null without a
        // current session. exception_line holds the top stack frame, or <unavailable> when the
        // trace is empty.
        Event uncaughtExceptionEvent = new Event.Builder()
                .setEvent("UncaughtException")
                .setTransaction((Purchase) mTransactionEngineController.getCurrentTransactionPurchase().orNull())
                .setMerchant(currentSession.isPresent() ? currentSession.get().merchantData() : null )
                .addData(
                        ImmutableMap.of(
                                "exception_name_msg", aUncaughtException.toString(), 
                                "exception_line", 
                                (stackTrace != null && stackTrace.length>0 ? stackTrace[0].toString() : "<unavailable>")
                            ))
                .build();
        
        // Uses the application context stored by the constructor.
        Tracker.track(uncaughtExceptionEvent, mApplicationContext);
    }
}
