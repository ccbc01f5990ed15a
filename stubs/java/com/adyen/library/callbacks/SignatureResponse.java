// Stand-in for the payment terminal SDK's SignatureResponse (com.adyen.library.callbacks), an SDK
// no registry serves: whether the signature was accepted, and its image.
package com.adyen.library.callbacks;

public class SignatureResponse {

    private boolean accepted;
    private byte[] imageData;

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
