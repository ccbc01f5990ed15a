/*
 * Pairs the data for a signature screen with the listener that receives either an abort or the
 * captured signature as a byte array; the request holds no other state.
 */
package de.raltenia.payment.ui.requests;

import de.raltenia.payment.ui.data.SignatureScreenInfo;

public class SignatureRequest extends Request {

    private final SignatureListener mListener;

    private final SignatureScreenInfo mSignatureScreenInfo;

    public SignatureRequest(SignatureScreenInfo data, SignatureListener listener) {
        mListener = listener;
        mSignatureScreenInfo = data;
    }

    public SignatureScreenInfo getData() {
        return mSignatureScreenInfo;
    }

    public SignatureListener getListener() {
        return mListener;
    }

    public static interface SignatureListener {
        void onSignatureAborted();

        void onSignatureSuccess(byte[] signatureData);
    }
}
