/*
 * Dagger binding that constructs CardReaderFactory through its injected constructor. attach looks
 * up the AdyenTerminalLibrary binding, and getDependencies reports it so the graph can be checked.
 * get then builds a new factory on each call, since the binding is not a singleton.
 */
package de.raltenia.payment.logic.cardreader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding through which Dagger constructs {@code CardReaderFactory}.
 */

public final class CardReaderFactory$$InjectAdapter extends Binding<CardReaderFactory> implements Provider<CardReaderFactory> {
    private Binding<AdyenTerminalLibrary> adyenTerminalLibrary;

    public CardReaderFactory$$InjectAdapter() {
        // Arguments are the provision key, the members-injection key, the non-singleton flag and
        // the class being provided.
        super("de.raltenia.payment.logic.cardreader.CardReaderFactory", "members/de.raltenia.payment.logic.cardreader.CardReaderFactory", false, de.raltenia.payment.logic.cardreader.CardReaderFactory.class);
    }

  @Override public void attach(Linker linker) {
    adyenTerminalLibrary = (Binding<de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", de.raltenia.payment.logic.cardreader.CardReaderFactory.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(adyenTerminalLibrary);
  }

  @Override public de.raltenia.payment.logic.cardreader.CardReaderFactory get() {
      // attach must have run first, or adyenTerminalLibrary is still null here.
      de.raltenia.payment.logic.cardreader.CardReaderFactory result = new de.raltenia.payment.logic.cardreader.CardReaderFactory(adyenTerminalLibrary.get());
    return result;
  }
}
