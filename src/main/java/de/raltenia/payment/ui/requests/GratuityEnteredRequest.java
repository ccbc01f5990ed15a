/*
 * Request carrying an entered gratuity amount as a long and a country string; both are read back
 * unchanged.
 */
package de.raltenia.payment.ui.requests;

public class GratuityEnteredRequest extends Request {
    private long mAmount;
    private String mCountry;

    public GratuityEnteredRequest(long amount, String country) {
        mAmount = amount;
        mCountry = country;
    }

    public long getAmount() {
        return mAmount;
    }

    public String getCountry() {
        return mCountry;
    }
}
