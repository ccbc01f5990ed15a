/*
 * Unchecked printing errors: a base type with two subtypes, one carrying the PrinterInfo of the
 * failing device alongside the cause, one signalling that no default printer is set.
 */
package de.raltenia.payment.domain.printer;

import de.raltenia.payment.logic.printer.PrinterInfo;

public class PrinterError extends RuntimeException {

  public PrinterError(String detailMessage) {
    super(detailMessage);
  }

  public PrinterError(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public static class Device extends PrinterError {

    /**
     * Printer the failed operation was sent to, so callers can tell which device failed.
     */
    private final PrinterInfo mPrinterInfo;

    public Device(PrinterInfo printerInfo, String msg, Throwable e) {
      super(msg, e);
      mPrinterInfo = printerInfo;
    }

    public PrinterInfo getPrinterInfo() {
      return mPrinterInfo;
    }
  }

  public static class DefaultPrinterNotSet extends PrinterError {

    public DefaultPrinterNotSet(String msg) {
      super(msg);
    }
  }
}
