/*
 * Prints one transaction on the default printer for the merchant and account of the current
 * session, and reports the outcome as an Observable that emits no items. The session and the
 * default printer are read from their collaborators on every call. If either is missing, an error
 * observable is returned and nothing is printed. Otherwise the printing handler's observable is
 * rewritten so that its errors become a device error naming the printer and any other notification
 * becomes completion.
 */
package de.raltenia.payment.domain.printer;

import com.google.common.base.Optional;

import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.ui.controller.printer.PrintingHandler;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

/**
 * Application logic to invoke printing.
 */
public class PrinterInteractor {

  private final DefaultPrinterStorage mStorage;
  private final PrintingHandler mPrintingHandler;
  private final SessionDataController mSessionDataController;

  public PrinterInteractor(DefaultPrinterStorage defaultDefaultPrinterStorage, PrintingHandler printingHandler, SessionDataController sessionDataController) {
    mStorage = defaultDefaultPrinterStorage;
    mPrintingHandler = printingHandler;
    mSessionDataController = sessionDataController;
  }

  /**
   * The session is checked before the printer, so a missing session reports UserError.NotLoggedIn
   * even when no default printer is set; the errors reach the caller only on subscription.
   */
  public Observable<Void> print(TransactionData transactionData) {
    final Optional<SessionData> currentLoggedInUser = mSessionDataController.getCurrentSessionData();
    Observable<Void> printerState;
    if (currentLoggedInUser.isPresent()) {
      final Optional<PrinterInfo> printerInfo = getDefaultPrinterInfo();
      if (printerInfo.isPresent()) {
        printerState = buildPrintObservable(mPrintingHandler, printerInfo.get(), currentLoggedInUser.get().merchantData(), currentLoggedInUser.get().accountData(), transactionData);
      } else {
        printerState = Observable.error(new PrinterError.DefaultPrinterNotSet("Default printer is not set"));
      }
    } else {
      printerState = Observable.error(new UserError.NotLoggedIn("Failed to get logged in user."));
    }
    return printerState;
  }

  private Observable<Void> buildPrintObservable(PrintingHandler printingHandler, final PrinterInfo printerInfo, final MerchantData merchantData, final AccountData accountData,
                                                final TransactionData transactionData) {
    // Materialize wraps each event in a Notification so the map can replace errors with a device
    // error; because every non-error notification becomes onCompleted, the first TransactionData
    // item ends the stream after dematerialize.
    return printingHandler.print(printerInfo, merchantData, accountData, transactionData)
        .materialize()
        .map(new Func1<Notification<TransactionData>, Notification<Void>>() {
          @Override
          public Notification<Void> call(Notification<TransactionData> transactionDataNotification) {
            return transactionDataNotification.isOnError()
                ? Notification.createOnError(new PrinterError.Device(printerInfo, "Failed to print with " + printerInfo.getName().or(""), transactionDataNotification.getThrowable()))
                : Notification.<Void>createOnCompleted();
          }
        })
        .dematerialize();
  }

  private Optional<PrinterInfo> getDefaultPrinterInfo() {
    return mStorage.get();
  }
}
