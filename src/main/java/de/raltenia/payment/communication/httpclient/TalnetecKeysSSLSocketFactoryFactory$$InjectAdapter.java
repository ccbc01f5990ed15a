package de.raltenia.payment.communication.httpclient;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger Injector Helper, in the form of the generated adapters beside it: a new factory on each
 * request, nothing to inject into its members.
 */
public final class TalnetecKeysSSLSocketFactoryFactory$$InjectAdapter extends Binding<TalnetecKeysSSLSocketFactoryFactory> implements Provider<TalnetecKeysSSLSocketFactoryFactory> {

    public TalnetecKeysSSLSocketFactoryFactory$$InjectAdapter() {
        super("de.raltenia.payment.communication.httpclient.TalnetecKeysSSLSocketFactoryFactory", "members/de.raltenia.payment.communication.httpclient.TalnetecKeysSSLSocketFactoryFactory", false,
                TalnetecKeysSSLSocketFactoryFactory.class);
    }

    @Override
    public TalnetecKeysSSLSocketFactoryFactory get() {
        return new TalnetecKeysSSLSocketFactoryFactory();
    }
}
