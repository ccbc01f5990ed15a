/*
 * Pairs a scheduler for subscribing with one for observing results.
 */
package de.raltenia.payment.commons.rx;

import rx.Scheduler;

public interface SchedulerPair {
    Scheduler toSubscribe();

    Scheduler toObserve();
}
