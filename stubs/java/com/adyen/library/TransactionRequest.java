// Stand-in for the payment terminal SDK's TransactionRequest (com.adyen.library), an SDK no
// registry serves: what the app asks the terminal to charge; the stand-in library computes the
// whole transaction from it.
package com.adyen.library;

import com.adyen.library.util.TenderOptions;

import java.util.ArrayList;
import java.util.List;

public class TransactionRequest {

    private long value;
    private String currencyCode;
    private String vendorDescription;
    private String buyerDescription;
    private List<TenderOptions> tenderOptions = new ArrayList<TenderOptions>();

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getVendorDescription() {
        return vendorDescription;
    }

    public void setVendorDescription(String vendorDescription) {
        this.vendorDescription = vendorDescription;
    }

    public String getBuyerDescription() {
        return buyerDescription;
    }

    public void setBuyerDescription(String buyerDescription) {
        this.buyerDescription = buyerDescription;
    }

    public List<TenderOptions> getTenderOptions() {
        return tenderOptions;
    }

    public void setTenderOptions(List<TenderOptions> tenderOptions) {
        this.tenderOptions = tenderOptions != null ? tenderOptions : new ArrayList<TenderOptions>();
    }

    @Override
    public String toString() {
        return "TransactionRequest{value=" + value + ", currency=" + currencyCode + ", vendorDescription="
                + vendorDescription + ", buyerDescription=" + buyerDescription + ", options=" + tenderOptions + "}";
    }
}
