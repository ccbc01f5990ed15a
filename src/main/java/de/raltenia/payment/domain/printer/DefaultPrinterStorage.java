/*
 * Supplies the default printer as an Optional that may be absent.
 */
package de.raltenia.payment.domain.printer;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.printer.PrinterInfo;

public interface DefaultPrinterStorage {

  Optional<PrinterInfo> get();
}
