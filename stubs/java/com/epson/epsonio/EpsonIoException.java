// Stand-in for the Epson ePOS-Print SDK's EpsonIoException (com.epson.epsonio), an SDK no registry
// serves: a failed port operation with its status code (e.g. 3 connect, 4 timeout).
package com.epson.epsonio;

public class EpsonIoException extends Exception {

    private final int status;

    public EpsonIoException(int status) {
        super("Epson I/O status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
