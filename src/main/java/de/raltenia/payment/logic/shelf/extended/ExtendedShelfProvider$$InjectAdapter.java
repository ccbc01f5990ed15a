/*
 * Dagger binding for ExtendedShelfProvider with the singleton flag false, so the key is not cached
 * as a singleton.
 */
package de.raltenia.payment.logic.shelf.extended;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ExtendedShelfProvider$$InjectAdapter extends Binding<ExtendedShelfProvider>
    implements Provider<ExtendedShelfProvider>
{
    public ExtendedShelfProvider$$InjectAdapter()
    {
        super("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", "members/de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider",
              false, ExtendedShelfProvider.class);
    }

    /**
     * Each call builds a fresh instance; no dependencies are fetched because the constructor takes
     * none.
     */
    @Override
    public ExtendedShelfProvider get()
    {
        final ExtendedShelfProvider result = new ExtendedShelfProvider();
        return result;
    }
}
