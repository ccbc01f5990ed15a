/*
 * Wraps an existing uncaught-exception handler. Each uncaught throwable is first passed to an
 * UncaughtExceptionTracker and then to the wrapped handler, if there is one.
 */
package de.raltenia.payment.communication.tracking;

import de.raltenia.payment.commons.Log;

public class TrackUncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler
{
    private final static String    LOG_TAG = TrackUncaughtExceptionHandler.class.getSimpleName();
    
    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private final UncaughtExceptionTracker mTracker;
    
    public TrackUncaughtExceptionHandler(Thread.UncaughtExceptionHandler aOriginalHandler,
            UncaughtExceptionTracker aTracker)
    {
        mOriginalHandler = aOriginalHandler;
        mTracker = aTracker;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Any throwable from tracking is caught and logged, so the wrapped handler still runs.
        try
        {
            // Track uncaught exception
            mTracker.trackUncaughtException(ex);
        }
        catch (Throwable tooBadException)
        {
            Log.d(LOG_TAG, "Exception while processing an uncaught exception", tooBadException);
        }
        
        // Just call delegate
        if (mOriginalHandler != null)
        {
            mOriginalHandler.uncaughtException(thread, ex);
        }
    }
}
