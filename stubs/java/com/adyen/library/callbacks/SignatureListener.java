// Stand-in for the payment terminal SDK's SignatureListener (com.adyen.library.callbacks), an SDK
// no registry serves: asked for the cardholder's signature; the terminal waits for the answer.
package com.adyen.library.callbacks;

public interface SignatureListener {
    SignatureResponse onSignatureRequested(SignatureRequest request);

    void onSignatureTimedOut();
}
