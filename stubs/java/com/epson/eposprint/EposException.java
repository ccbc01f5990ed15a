// Stand-in for the Epson ePOS-Print SDK's EposException (com.epson.eposprint), an SDK no registry
// serves: a failed print operation with its error status (e.g. 3 connect, 6 illegal).
package com.epson.eposprint;

public class EposException extends Exception {

    private final int errorStatus;

    public EposException(int errorStatus) {
        super("ePOS error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
