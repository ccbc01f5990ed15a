package org.melnevan.fjava;

/**
 * A lens: reads a part B out of a whole A, and makes a new whole with the part replaced.
 * Implementations leave the whole they are given unchanged.
 *
 * @param <A> the type of the whole
 * @param <B> the type of the part
 */
public abstract class Lens<A, B> {

    public abstract B get(A whole);

    /**
     * Returns a whole equal to {@code whole} except for its part, which is {@code part}.
     */
    public abstract A set(A whole, B part);

    /**
     * Composes this lens with one that looks into its part. For example a session-to-account lens
     * and then an account-to-flag lens give a session-to-flag lens, whose set replaces the flag
     * inside the session's account.
     */
    public <C> Lens<A, C> andThen(final Lens<B, C> next) {
        final Lens<A, B> first = this;
        return new Lens<A, C>() {
            @Override
            public C get(A whole) {
                return next.get(first.get(whole));
            }

            @Override
            public A set(A whole, C part) {
                return first.set(whole, next.set(first.get(whole), part));
            }
        };
    }
}
