/*
 * Prints a transaction receipt each time the returned Observable is subscribed, then reports the
 * result to tracking and to the subscriber. Before printing, the context's live resource
 * Configuration is switched to a locale built from the payment country and the account language. A
 * ReceiptPrinter then does the work. On success the printed data is emitted and the stream
 * completes; on any exception the error is emitted instead. Both outcomes are tracked when
 * merchant and transaction data are present, and a finally block always restores the original
 * locale.
 */
package de.raltenia.payment.ui.controller.printer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.ReceiptPrinter;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.raltenia.payment.util.L8nUtilities;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link PrintingHandler} that prints transaction receipts through a {@link ReceiptPrinter}.
 */
public class ReceiptDataPrintingHandler implements PrintingHandler {
    private final Context mContext;
    private final TransactionVatHelper mVatHelper;

    public ReceiptDataPrintingHandler(Context context, TransactionVatHelper vatHelper) {
        mContext = context;
        mVatHelper = vatHelper;
    }

    /**
     * The synchronized modifier covers only building the Observable; the printing in call() runs
     * again on every subscription, outside that lock.
     */
    @Override
    public synchronized Observable<TransactionData> print(final PrinterInfo printerInfo,
                                                          final MerchantData merchantData,
                                                          final AccountData accountData,
                                                          final TransactionData transactionData) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {

                // Checked at subscription time, before the locale is touched, so a null printer
                // info leaves the configuration unchanged.
                Preconditions.checkNotNull(printerInfo);

                final DisplayMetrics metrics = new DisplayMetrics();
                // This is the context's own Configuration object, changed in place, so the locale
                // switch below is visible to everything sharing these resources until the finally
                // block restores it.
                final Configuration conf = mContext.getResources().getConfiguration();
                // Saved so the finally block can put the configuration back after printing.
                final Locale originalLocale = conf.locale;

                // print in the locale of the payment country and the account language
                if (transactionData != null) {
                    String countryIso = transactionData.paymentCountry();
                    // accountData is dereferenced here, so it must be non-null whenever
                    // transactionData is non-null.
                    String languageIso = L8nUtilities.getLanguageFromLocaleLanguage(accountData.language().orNull());
                    Locale l8n = L8nUtilities.localeFromCountryAndLanguage(countryIso, languageIso);
                    conf.locale = l8n;
                    // The new Resources object is discarded; it is built only so the context's
                    // assets are updated with the changed configuration.
                    new Resources(mContext.getAssets(), metrics, conf);
                }

                // Merchant and transaction data may still be null here; the null checks below
                // decide whether tracking happens.
                ReceiptPrinter receiptPrinter = ReceiptPrinter.newInstance(mContext, merchantData, accountData, transactionData, printerInfo, mVatHelper);

                try {
                    // Any exception from the printer, including a PrintException, goes to the
                    // catch block and is tracked as a failed print.
                    final TransactionData receiptData = receiptPrinter.call();
                    if (merchantData != null && transactionData != null) {
                        // A VerifyException thrown here is also caught below, so a null result for
                        // a non-null input is reported as a failed print and emitted through
                        // onError.
                        Verify.verify(receiptData != null, "Got a null printed data while passed a non-null one");
                        // Uses the receipt id of the purchase order when the printed data carries
                        // order data; otherwise the tracked order number is null.
                        String purchaseOrderNumber = receiptData.orderData().isPresent()
                                ? receiptData.orderData().get().purchaseOrderData().receiptId()
                                : null;

                        // A success is tracked with the flag true and no error text, using ids
                        // taken from the printed data rather than the input.
                        Tracker.trackReceiptPrint(
                                merchantData.masterAccountData().id(),
                                receiptData.paymentCountry(),
                                receiptData.id(),
                                mContext,
                                true,
                                null,
                                purchaseOrderNumber,
                                printerInfo.getType().name()
                        );
                    }
                    // Each emission is guarded separately, so a subscriber that unsubscribes after
                    // onNext does not also receive onCompleted.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(receiptData);
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {

                    if (merchantData != null && transactionData != null) {
                        // No printed data exists on failure, so the order number, country and id
                        // come from the input transaction data.
                        String purchaseOrderNumber = transactionData.orderData().isPresent()
                                ? transactionData.orderData().get().purchaseOrderData().receiptId()
                                : null;

                        // A PrintException is reported by its type name, for example the enum
                        // constant name; any other exception is reported by its toString text.
                        String error = (e instanceof PrintException)
                                ? ((PrintException) e).getType().name()
                                : e.toString();
                        Tracker.trackReceiptPrint(
                                merchantData.masterAccountData().id(),
                                transactionData.paymentCountry(),
                                transactionData.id(),
                                mContext,
                                false,
                                error,
                                purchaseOrderNumber,
                                printerInfo.getType().name()
                        );
                    }
                    // The error is only delivered to a subscriber that is still subscribed; the
                    // failure has already been tracked either way.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                } finally {
                    // Runs on success, on failure and after the early return. When transactionData
                    // was null the locale never changed, and this simply applies the saved locale
                    // again.
                    conf.locale = originalLocale;
                    new Resources(mContext.getAssets(), metrics, conf);
                }
            }
        });
    }

}
