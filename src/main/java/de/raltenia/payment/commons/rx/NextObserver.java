package de.raltenia.payment.commons.rx;

import rx.Observer;

/**
 * An Observer that is interested only in the actual items it emits, not in knowing when the
 * Observable is done with its work.
 *
 * Notes:
 *   1. If the Observable does account for exceptional behaviour don't rely on #onCompleted() to be
 *      called
 *   2. Errors still need to be handled
 */
public abstract class NextObserver<T> implements Observer<T> {

    /**
     * Final, so subclasses cannot act on completion; any last step must go in onNext or onError.
     */
    @Override
    public final void onCompleted() {
        //no operation
    }
}
