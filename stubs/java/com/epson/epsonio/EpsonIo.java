// Stand-in for the Epson ePOS-Print SDK's EpsonIo (com.epson.epsonio), an SDK no registry serves: a
// raw port to a printer. It opens only printers configured in the system property
// printer.stub.epson (name@loopback-IP), opens no socket, and answers the ESC/POS "GS I n" printer
// information requests it is sent (n = 65 firmware, 66 maker, 67 printer name, 68 serial number,
// 69 fonts) with "_<text>NUL" fields, as a printer does.
package com.epson.epsonio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import stubs.printer.PrinterStubs;

public class EpsonIo {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private PrinterStubs.Printer printer;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int readPosition;

    public void open(int deviceType, String address, String option) throws EpsonIoException {
        if (printer != null) {
            throw new EpsonIoException(6); // ERR_ILLEGAL: already open
        }
        PrinterStubs.Printer found = PrinterStubs.find("printer.stub.epson", address);
        if (deviceType != Finder.DEVTYPE_TCP || found == null || found.bluetooth) {
            throw new EpsonIoException(3); // ERR_CONNECT
        }
        printer = found;
    }

    public synchronized int write(byte[] data, int offset, int length, int timeout) throws EpsonIoException {
        if (printer == null) {
            throw new EpsonIoException(6);
        }
        for (int i = offset; i + 2 < offset + length; i++) {
            if (data[i] == 0x1D && data[i + 1] == 0x49) {
                answer(data[i + 2]);
                i += 2;
            }
        }
        return length;
    }

    private void answer(int n) {
        String text;
        switch (n) {
            case 65:
                text = "1.00 ESC/POS";
                break;
            case 66:
                text = "EPSON";
                break;
            case 67:
                text = printer.name;
                break;
            case 68:
                text = "STUB" + Math.abs(printer.address.hashCode());
                break;
            case 69:
                text = "ANK";
                break;
            default:
                return;
        }
        pending.write('_');
        byte[] bytes = text.getBytes(ASCII);
        pending.write(bytes, 0, bytes.length);
        pending.write(0);
    }

    /** Returns what the printer has answered; with nothing left to read, status 4 (timeout). */
    public synchronized int read(byte[] buffer, int offset, int length, int timeout) throws EpsonIoException {
        if (printer == null) {
            throw new EpsonIoException(6);
        }
        byte[] answered = pending.toByteArray();
        int available = answered.length - readPosition;
        if (available <= 0) {
            throw new EpsonIoException(4); // ERR_TIMEOUT
        }
        int count = Math.min(available, length);
        System.arraycopy(answered, readPosition, buffer, offset, count);
        readPosition += count;
        return count;
    }

    public synchronized void close() throws EpsonIoException {
        if (printer == null) {
            throw new EpsonIoException(6);
        }
        printer = null;
        pending.reset();
        readPosition = 0;
    }
}
