/*
 * Dagger binding that builds PrintedReceiptLogoProvider by constructor injection with a Picasso
 * instance. The linker calls attach to resolve the Picasso binding and getDependencies to learn
 * about it. Only after that may get be called, since picasso stays null until attach runs.
 */
package de.raltenia.payment.logic.printer;

import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PrintedReceiptLogoProvider}.
 */
public final class PrintedReceiptLogoProvider$$InjectAdapter
        extends Binding<PrintedReceiptLogoProvider>
        implements Provider<PrintedReceiptLogoProvider> {
    public PrintedReceiptLogoProvider$$InjectAdapter() {
        // The false argument marks the binding as not singleton, so each get call constructs a new
        // provider.
        super("de.raltenia.payment.logic.printer.PrintedReceiptLogoProvider",
                "members/de.raltenia.payment.logic.printer.PrintedReceiptLogoProvider", false,
                PrintedReceiptLogoProvider.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso",
                PrintedReceiptLogoProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        getBindings.add(picasso);
    }

    @Override
    public PrintedReceiptLogoProvider get() {
        return new PrintedReceiptLogoProvider(
                picasso.get());
    }

    private Binding<Picasso> picasso;
}
