package de.raltenia.payment.communication.httpclient;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

/**
 * Creates the SSL socket factory the OkHttp clients use. It trusts what the platform trusts: the
 * default factory of the platform's TLS provider, with no keys or pins of its own.
 */
public class TalnetecKeysSSLSocketFactoryFactory {

    @Inject
    public TalnetecKeysSSLSocketFactoryFactory() {
    }

    public SSLSocketFactory create() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
