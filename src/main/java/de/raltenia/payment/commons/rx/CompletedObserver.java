package de.raltenia.payment.commons.rx;

import rx.Observer;

/**
 * An Observer that is interested only in knowing when the Observable is done, not in the actual
 * items it emits.
 *
 * Notes:
 *   1. An Observable may simply _not_ call the #onCompleted() method.
 *   2. Errors still need to be handled
 */
public abstract class CompletedObserver<T> implements Observer<T> {

    /**
     * Final, so subclasses cannot act on items; they still have to implement onCompleted and
     * onError.
     */
    @Override
    public final void onNext(T t) {
        // no operation
    }
}
