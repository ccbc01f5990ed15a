/*
 * Runs a subclass's call() on a background thread and delivers the found printers to the listener
 * on the thread whose looper mHandler belongs to. startSearch cancels any earlier run, submits
 * this object as the task and attaches a callback that posts the outcome through the Handler. A
 * failure or a cancellation is reported as an empty list, so a started search reports back whether
 * it succeeds, fails or is cancelled.
 */
package de.raltenia.payment.logic.printer;

import android.content.Context;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncSinglePrinterSearcher extends SinglePrinterSearcher implements Callable<List<PrinterInfo>> {

    // At most one worker thread; it exits once idle, as in Executors.newCachedThreadPool().
    private final ListeningExecutorService mExecutorService = MoreExecutors.listeningDecorator(
            new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    private Optional<ListenableFuture<List<PrinterInfo>>> mSearchFuture = Optional.absent();
    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs this
     * searcher; that thread must have a looper.
     */
    private Handler mHandler = new Handler();

    public AsyncSinglePrinterSearcher(Context context, SinglePrinterResultListener singlePrinterResultListener) {
        super(context, singlePrinterResultListener);
    }

    @Override
    public void startSearch() {
        stopSearch();
        mSearchFuture = Optional.of(mExecutorService.submit(this));
        // directExecutor runs the callback on whichever thread completes the future, which is why
        // both branches post to mHandler before touching the listener.
        Futures.addCallback(mSearchFuture.get(), new FutureCallback<List<PrinterInfo>>() {
            @Override
            public void onFailure(Throwable t) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSearchCompleted(AsyncSinglePrinterSearcher.this, new ArrayList<PrinterInfo>());
                    }
                });
            }

            @Override
            public void onSuccess(final List<PrinterInfo> result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSearchCompleted(AsyncSinglePrinterSearcher.this, result);
                    }
                });
            }
        }, MoreExecutors.directExecutor());
    }

    @Override
    public void stopSearch() {
        // cancel(true) interrupts the worker, and the future completes as cancelled, which still
        // triggers onFailure and an empty-list report.
        if (mSearchFuture.isPresent() && !mSearchFuture.get().isDone()) {
            mSearchFuture.get().cancel(true);
        }
    }
}
