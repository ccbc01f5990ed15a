package de.raltenia.payment.logic.printer;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Base for searches that report their result through one listener. The listener gets the searcher
 * back, so one listener can serve several searchers at once.
 */
public abstract class SinglePrinterSearcher {

    //~ Instanz Felder/Initialisierungen **********************************************************************************************************************************************************************************************************

    /** The mContext used to Search. */
    protected final Context mContext;

    /** The mListener for the result. */
    protected final SinglePrinterResultListener mListener;

    //~ Konstruktoren *****************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new single printer Searcher. For searching one printer only.
     *
     * @param pContext the mContext
     * @param pListener the mListener for the result
     */
    public SinglePrinterSearcher(Context pContext, SinglePrinterResultListener pListener)
    {
        // Both are required; subclasses call the listener and use the context without further
        // checks.
        Preconditions.checkNotNull(pContext);
        Preconditions.checkNotNull(pListener);

        // Stored as given, not as the application context.
        this.mContext = pContext;
        this.mListener = pListener;
    }

    //~ Methoden **********************************************************************************************************************************************************************************************************************************

    /**
     * Start Searching.
     */
    public abstract void startSearch();

    /**
     * Stop Searching.
     */
    public abstract void stopSearch();

    //~ Innere Klassen ****************************************************************************************************************************************************************************************************************************

    /**
     * The listener interface for receiving the results of a printer search.
     */
    public interface SinglePrinterResultListener {

        /**
         * When search is completed.
         *
         * @param pSearcher the Searcher
         * @param pPrinters the pPrinters
         */

        void onSearchCompleted(SinglePrinterSearcher pSearcher, List<PrinterInfo> pPrinters);
    }
}
