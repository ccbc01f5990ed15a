/*
 * Declares how the printer components are built. A receipt printing handler is made from the
 * application Context and a VAT helper, and a preference-based default printer storage from the
 * same Context. A PrinterInteractor then combines both with the session controller. No method is
 * scoped, so each injection creates new objects.
 */
package de.raltenia.payment.injection.interactors;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.data.printer.PreferencesDefaultPrinterStorage;
import de.raltenia.payment.domain.printer.DefaultPrinterStorage;
import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.injection.ApplicationModule;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.controller.printer.PrintingHandler;
import de.raltenia.payment.ui.controller.printer.ReceiptDataPrintingHandler;
import de.raltenia.payment.ui.util.TransactionVatHelper;

@Module(
        includes = ApplicationModule.class,
        library = true
)
public class PrinterModule {

    @Provides
    PrintingHandler providePrintingHandler(@ForApplication Context context, TransactionVatHelper vatHelper) {
        // The parameter is qualified with ForApplication, so the handler receives the
        // application-level Context rather than any other Context binding.
        return new ReceiptDataPrintingHandler(context, vatHelper);
    }

    @Provides
    DefaultPrinterStorage provideDefaultPrinterStorage(@ForApplication Context context) {
        return new PreferencesDefaultPrinterStorage(context);
    }

    @Provides
    PrinterInteractor providePrinterInteractor(DefaultPrinterStorage printerStorage, PrintingHandler printingHandler, SessionDataController sessionDataController) {
        // Takes the interface types, so the graph supplies the ReceiptDataPrintingHandler and
        // PreferencesDefaultPrinterStorage built by the two methods above.
        return new PrinterInteractor(printerStorage, printingHandler, sessionDataController);
    }

}
