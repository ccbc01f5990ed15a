package de.raltenia.payment.logic.printer.bixolon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.SinglePrinterSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Network-only variant of BixolonBluetoothPrinterSearcher; it reports once, after all names are
 * resolved. Its handler mirrors the Bluetooth one, so changes usually belong in both.
 */
public class BixolonNetworkPrinterSearcher extends SinglePrinterSearcher {

    //~ Statische Felder/Initialisierungen ********************************************************************************************************************************************************************************************************

    /** The Constant TAG. */
    private static final String TAG = BixolonNetworkPrinterSearcher.class.getSimpleName();

    //~ Instanz Felder/Initialisierungen **********************************************************************************************************************************************************************************************************

    /** The handler for the Bixolon SDK. */
    private final BxlHandler    mHandler;

    /** The is started. */
    private boolean             isStarted;

    //~ Konstruktoren *****************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new bixolon network printer searcher
     *
     * @param pContext the mContext
     * @param pListener the mListener
     */
    public BixolonNetworkPrinterSearcher(Context pContext, SinglePrinterResultListener pListener)
    {
        super(pContext, pListener);
        // The handler binds to the constructing thread's Looper, so this searcher must be created
        // on a thread that has one.
        this.mHandler = new BxlHandler(pContext, this, pListener);
    }

    //~ Methoden **********************************************************************************************************************************************************************************************************************************

    @Override
    public void startSearch()
    {
        // Single use: a second start throws IllegalArgumentException, even after stopSearch.
        Preconditions.checkArgument(!this.isStarted, "Can only start one search");
        this.isStarted = true;
        this.mHandler.startSearch();
    }

    @Override
    public void stopSearch()
    {
        // Also valid before startSearch; it then only sets the stopped flag.
        this.mHandler.stopSearch();
    }

    //~ Innere Klassen ****************************************************************************************************************************************************************************************************************************

    /**
     * The Class BxlHandler.
     */
    public static class BxlHandler extends Handler implements BixolonNetworkPrinterNameFinder.NameFoundListener {

        /** The Searcher. */
        BixolonNetworkPrinterSearcher                           mSearcher;

        /** The mListener. */
        private SinglePrinterResultListener                     listener;

        /** The mContext. */
        private final Context                                   mContext;

        /** The handler for the Bixolon SDK. */
        private final BixolonPrinter                            mPrinter;

        /** A list containing already found bixolon network printers, that finished the name resolving process. */
        private List<PrinterInfo>                               mNetworkPrinters     = new ArrayList<PrinterInfo>();

        /** Counter for found network printers. */
        private int                                             mFoundNetworkPrinters;

        /** indicates finished search. */
        private boolean                                         mSearchStopped;

        /** The network printer searchers. */
        private List<BixolonNetworkPrinterNameFinder>           finders              = new ArrayList<BixolonNetworkPrinterNameFinder>();

        /**
         * Instantiates a new handler for the bixolon network printer searcher.
         *
         * @param pContext the mContext
         * @param pSearcher the Searcher
         * @param pListener the mListener
         */
        private BxlHandler(Context pContext, BixolonNetworkPrinterSearcher pSearcher, SinglePrinterResultListener pListener)
        {
            this.listener = pListener;
            this.mContext = pContext;
            this.mSearcher = pSearcher;
            this.mPrinter = new BixolonPrinter(pContext, this, null);
        }

        /**
         * Start to search for printers
         */
        private void startSearch()
        {
            // Only network discovery runs; its addresses arrive as message 12.
            this.mPrinter.findNetworkPrinters(5000);
        }

        /**
         * Stop search.
         */
        private synchronized void stopSearch()
        {
            // The flag is set before cancelling. Synchronization with handleMessage lets a message
            // in progress finish first.
            this.mSearchStopped = true;
            for (BixolonNetworkPrinterNameFinder vPrinterNameSearcher : this.finders) {
                vPrinterNameSearcher.cancelGetName();
            }
        }

        @Override
        public synchronized void handleMessage(Message pMessage)
        {
            switch (pMessage.what) {
            case 1:
                // state change: once connected, query the printer id
                switch (pMessage.arg1) {
                case 2:
                    this.mPrinter.getPrinterId(67);
                    break;
                }
                break;
            case 12:
                // set of found network printer addresses
                if (pMessage.obj == null && !this.mSearchStopped) {
                    Log.d(BixolonNetworkPrinterSearcher.TAG, "No paired device");
                    this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                    return;
                }
                if (!this.mSearchStopped) {
                    try {
                        @SuppressWarnings("unchecked")
                        Set<String> vFound = (Set<String>) pMessage.obj;
                        // Set before any finder starts. An empty set starts no finder, so the
                        // empty result is delivered here.
                        this.mFoundNetworkPrinters = vFound.size();
                        if (this.mFoundNetworkPrinters == 0) {
                            this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                        }
                        for (String device : vFound) {

                            BixolonNetworkPrinterNameFinder vPrinterNameFinder = new BixolonNetworkPrinterNameFinder(this.mContext, device, this);
                            // Added before starting, so stopSearch can cancel a finder that is
                            // still connecting.
                            this.finders.add(vPrinterNameFinder);
                            vPrinterNameFinder.startGetName();

                        }
                    } catch (ClassCastException e) {
                        this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                    }
                }
                break;
            }
        }

        @Override
        public void onNameFound(PrinterInfo pInfo)
        {
            // Fires once, when every address has a resolved name or failed to connect (null) and
            // no stop was requested. The listener receives this list itself.
            if (pInfo != null) {
                this.mNetworkPrinters.add(pInfo);
            } else {
                this.mFoundNetworkPrinters--;
            }
            if (this.mNetworkPrinters.size() == this.mFoundNetworkPrinters && !this.mSearchStopped) {
                this.listener.onSearchCompleted(this.mSearcher, this.mNetworkPrinters);
            }
        }

    }

}
