/*
 * Runs the five brand-specific searchers one after another and forwards every printer they find to
 * a SearchPrinterListener. startSearching fills mPrinterSearchers in a fixed order and starts only
 * the first. Each completion removes that searcher, reports its printers and then starts the new
 * head of the list; an empty list means the whole search is over. All three entry points are
 * synchronized, because completions can arrive while callers start or stop.
 */
package de.raltenia.payment.logic.printer;

import android.content.Context;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.printer.bixolon.BixolonBluetoothPrinterSearcher;
import de.raltenia.payment.logic.printer.bixolon.BixolonNetworkPrinterSearcher;
import de.raltenia.payment.logic.printer.epsolon.EpsonPrinterSearcher;
import de.raltenia.payment.logic.printer.star.StarBluetoothPrinterSearcher;
import de.raltenia.payment.logic.printer.star.StarNetworkPrinterSearcher;

import java.util.ArrayList;
import java.util.List;

public class PrinterSearcher implements SinglePrinterSearcher.SinglePrinterResultListener {

    private Context mApplicationContext;
    private SearchPrinterListener mSearchPrinterListener;
    private List<SinglePrinterSearcher> mPrinterSearchers = new ArrayList<>();

    public PrinterSearcher(final Context applicationContext, SearchPrinterListener listener) {
        Preconditions.checkNotNull(listener);
        Preconditions.checkNotNull(applicationContext);
        mApplicationContext = applicationContext;
        mSearchPrinterListener = listener;
    }

    public synchronized void startSearching() {
        // Stops and discards the searchers of an earlier run, so two sequences never interleave.
        stopSearching();

        mPrinterSearchers.add(new StarBluetoothPrinterSearcher(mApplicationContext, this));
        mPrinterSearchers.add(new BixolonNetworkPrinterSearcher(mApplicationContext, this));
        mPrinterSearchers.add(new BixolonBluetoothPrinterSearcher(mApplicationContext, this));
        mPrinterSearchers.add(new StarNetworkPrinterSearcher(mApplicationContext, this));
        mPrinterSearchers.add(new EpsonPrinterSearcher(mApplicationContext, this));

        mPrinterSearchers.get(0).startSearch();
    }

    public synchronized void stopSearching() {
        for (SinglePrinterSearcher printerSearcher : mPrinterSearchers) {
            printerSearcher.stopSearch();
        }
        mPrinterSearchers.clear();
    }

    @Override
    public synchronized void onSearchCompleted(SinglePrinterSearcher printerSearcher, List<PrinterInfo> printers) {
        // remove returns false for a searcher already dropped by stopSearching, such as one
        // reporting an empty list after being cancelled. Such late results are ignored.
        boolean removed = mPrinterSearchers.remove(printerSearcher);
        if (removed) {
            for (PrinterInfo printerInfo : printers) {
                mSearchPrinterListener.onPrinterFound(printerInfo);
            }

            if (mPrinterSearchers.isEmpty()) {
                mSearchPrinterListener.onSearchCompleted();
            } else {
                mPrinterSearchers.get(0).startSearch();
            }
        }
    }

    public interface SearchPrinterListener {
        void onPrinterFound(PrinterInfo printerInfo);
        void onSearchCompleted();
    }
}
