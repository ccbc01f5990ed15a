// Stand-in for the payment terminal SDK's PosAcquirerResponse (com.adyen.services.payment), an SDK
// no registry serves: the acquirer's authorisation response code.
package com.adyen.services.payment;

public class PosAcquirerResponse {

    private String authorisationResponseCode;

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }
}
