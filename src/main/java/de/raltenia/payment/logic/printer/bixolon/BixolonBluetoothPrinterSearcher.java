package de.raltenia.payment.logic.printer.bixolon;

import android.bluetooth.BluetoothDevice;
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
 * Searches for paired Bluetooth printers and network printers at the same time. The listener can
 * be called twice: once with the Bluetooth devices and once when every network printer's name has
 * been resolved.
 */
public class BixolonBluetoothPrinterSearcher extends SinglePrinterSearcher {

    //~ Statische Felder/Initialisierungen ********************************************************************************************************************************************************************************************************

    /** The Constant TAG. */
    private static final String TAG = BixolonBluetoothPrinterSearcher.class.getSimpleName();

    //~ Instanz Felder/Initialisierungen **********************************************************************************************************************************************************************************************************

    /** The handler for the Bixolon SDK. */
    private final BxlHandler    mHandler;

    /** The is started. */
    private boolean             isStarted;

    //~ Konstruktoren *****************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new bixolon bluetooth printer searcher.
     *
     * @param pContext the mContext
     * @param pListener the mListener
     */
    public BixolonBluetoothPrinterSearcher(Context pContext, SinglePrinterResultListener pListener)
    {
        super(pContext, pListener);
        // BxlHandler binds to the Looper of the thread that builds it, so this searcher must be
        // created on a thread with a Looper; all SDK messages and listener calls arrive on that
        // thread.
        this.mHandler = new BxlHandler(pContext, this, pListener);
    }

    //~ Methoden **********************************************************************************************************************************************************************************************************************************

    @Override
    public void startSearch()
    {
        // A searcher is single use: a second start throws IllegalArgumentException, even after
        // stopSearch.
        Preconditions.checkArgument(!this.isStarted, "Can only start one search");
        this.isStarted = true;
        this.mHandler.startSearch();
    }

    @Override
    public void stopSearch()
    {
        // May be called before startSearch; it then only sets the stopped flag.
        this.mHandler.stopSearch();
    }

    //~ Innere Klassen ****************************************************************************************************************************************************************************************************************************

    /**
     * The Class BxlHandler.
     */
    public static class BxlHandler extends Handler implements BixolonNetworkPrinterNameFinder.NameFoundListener {

        /** The Searcher. */
        BixolonBluetoothPrinterSearcher                        mSearcher;

        /** The mListener. */
        private SinglePrinterResultListener                    listener;

        /** The mContext. */
        private final Context                                  mContext;

        /** The handler for the Bixolon SDK. */
        private final BixolonPrinter                           mPrinter;

        /** A list containing already found bixolon network printers, that finished the name resolving process. */
        private List<PrinterInfo>                              mNetworkPrinters     = new ArrayList<PrinterInfo>();

        /** Counter for found network printers. */
        private int                                            mFoundNetworkPrinters;

        /** indicates finished search. */
        private boolean                                        mSearchStopped;

        /** The network printer searchers. */
        private List<BixolonNetworkPrinterNameFinder>          finders              = new ArrayList<BixolonNetworkPrinterNameFinder>();

        /**
         * Instantiates a new handler for the bixolon bluetooth printer searcher.
         *
         * @param pContext the mContext
         * @param pSearcher the Searcher
         * @param pListener the mListener
         */
        private BxlHandler(Context pContext, BixolonBluetoothPrinterSearcher pSearcher, SinglePrinterResultListener pListener)
        {
            this.listener = pListener;
            this.mContext = pContext;
            this.mSearcher = pSearcher;
            // The SDK reports back by posting messages to this handler.
            this.mPrinter = new BixolonPrinter(pContext, this, null);
        }

        /**
         * Start to search for printers.
         */
        private void startSearch()
        {
            // Both discoveries run in parallel and report separately, Bluetooth as message 7 and
            // network as message 12.
            this.mPrinter.findBluetoothPrinters();
            this.mPrinter.findNetworkPrinters(4500);
        }

        /**
         * Stop search.
         */
        private synchronized void stopSearch()
        {
            // The flag is set before the finders are cancelled. Both methods are synchronized, so
            // a message being handled finishes before the stop takes effect.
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
            case 7:
                // set of found bluetooth devices
                if (!this.mSearchStopped) {
                    // No device set from the SDK ends the Bluetooth part with an empty list.
                    if (pMessage.obj == null) {
                        Log.d(TAG, "No paired device");
                        this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                        return;
                    }
                    if (!this.mSearchStopped) {
                        try {
                            @SuppressWarnings("unchecked")
                            Set<BluetoothDevice> vFound = (Set<BluetoothDevice>) pMessage.obj;
                            List<PrinterInfo> vResultList = new ArrayList<PrinterInfo>();
                            // Devices without a name or address are skipped, so the reported list
                            // can be empty even when devices are paired.
                            for (BluetoothDevice bluetoothDevice : vFound) {
                                if (bluetoothDevice.getName() != null && bluetoothDevice.getAddress() != null) {
                                    PrinterInfo vResult = new PrinterInfo(bluetoothDevice, PrinterInfo.PrinterType.BixolonBluetooth, PrinterInfo.PrinterConnectionMethod.Bluetooth);
                                    vResultList.add(vResult);
                                }
                            }
                            this.listener.onSearchCompleted(this.mSearcher, vResultList);
                        } catch (ClassCastException e) {
                            this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                        }
                    }
                }
                break;
            case 12:
                // set of found network printer addresses
                if (pMessage.obj == null && !this.mSearchStopped) {
                    Log.d(BixolonBluetoothPrinterSearcher.TAG, "No paired device");
                    this.listener.onSearchCompleted(this.mSearcher, new ArrayList<PrinterInfo>());
                    return;
                }
                if (!this.mSearchStopped) {
                    try {
                        @SuppressWarnings("unchecked")
                        Set<String> vFound = (Set<String>) pMessage.obj;
                        // The count is set before any finder starts, so completion is checked
                        // against the full number of addresses. An empty set starts no finder and
                        // delivers no network result.
                        this.mFoundNetworkPrinters = vFound.size();
                        for (String device : vFound) {

                            // Each finder is created here on the handler thread, so its callbacks
                            // and onNameFound run on this same thread.
                            BixolonNetworkPrinterNameFinder vPrinterNameFinder = new BixolonNetworkPrinterNameFinder(this.mContext, device, this);
                            // Added to the list before it starts, so stopSearch can cancel it.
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
            // The listener fires only when the number of resolved names equals the number of
            // addresses found. A finder that cannot connect reports null and is no longer counted;
            // one that never reports holds back the whole network result. The listener receives
            // this list itself.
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
