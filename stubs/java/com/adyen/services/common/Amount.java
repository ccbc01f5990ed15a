// Stand-in for the payment terminal SDK's Amount (com.adyen.services.common), an SDK no registry
// serves: a value in minor units and its currency.
package com.adyen.services.common;

public class Amount {

    private final String currency;
    private final long value;

    public Amount(String currency, long value) {
        this.currency = currency;
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return currency + " " + value;
    }
}
