/*
 * Supplies ready-made scheduler pairs for Rx chains.
 */
package de.raltenia.payment.commons.rx;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerPairs {

    /**
     * Runs subscribed work on the io pool and delivers results on the Android main thread; each
     * call builds a new pair object.
     */
    public static SchedulerPair ioAndMain() {
        return new SchedulerPair() {
            @Override
            public Scheduler toSubscribe() {
                return Schedulers.io();
            }

            @Override
            public Scheduler toObserve() {
                return AndroidSchedulers.mainThread();
            }
        };
    }
}
