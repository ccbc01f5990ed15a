/*
 * Shows the stored printer, lets the user pick another through a search dialog, and prints a test
 * receipt on the chosen printer. On create and on every resume the stored printer is re-checked,
 * and a Bluetooth printer that is no longer paired is dropped before the header and test button
 * are refreshed. The search dialog reports a pick back through onPrinterSelected. A test print
 * runs the printing handler on a new thread and delivers results on the main thread to
 * PrintingObserver. The observer dismisses the non-cancelable progress dialog, reports the outcome
 * to Tracker and Answers, and shows an alert on failure. The subscription is kept so it can be
 * cancelled when the activity finishes.
 */
package de.raltenia.payment.ui.printer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.base.Optional;

import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.controller.printer.PrintingHandler;
import de.raltenia.payment.ui.controller.printer.PrintingObserverHelper;
import de.raltenia.payment.ui.controller.printer.ReceiptDataPrintingHandler;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.talnetec.androidphone.R;

import java.util.Set;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrinterSettingsActivity extends ToplevelActivity
        implements SearchPrinterDialogFragment.PrinterSelectionResultListener {

    private static final String LOG_TAG = PrinterSettingsActivity.class.getSimpleName();

    private Button mScanPrinterButton;
    private Button mTestPrinterButton;

    /**
     * Absent when nothing is stored or when the stored Bluetooth printer is no longer paired; it
     * decides both the header text and whether the test button is shown.
     */
    private Optional<PrinterInfo> mCurrentPrinter;
    private TextView mHeader;

    /**
     * Present only while a test print is running; after dismissal it is reset to absent, so a
     * second dismissal does nothing.
     */
    private Optional<ProgressDialog> mPrintingDialog = Optional.absent();

    /**
     * Written on the main thread in printTestPage and read in onDestroy, which copies it to a
     * local before the null check.
     */
    private volatile Subscription mPrintSubscription;

    private TransactionVatHelper mVatHelper;

    /**
     * Receives the result of one test print on the main thread; it keeps the printer so that error
     * messages and the Answers event can name that printer's type.
     */
    private class PrintingObserver implements Observer<TransactionData> {

        private final PrintingObserverHelper mPrintingObserverHelper;
        private final PrinterInfo mPrinterInfo;

        private PrintingObserver(Resources resources, PrinterInfo printerInfo) {
            mPrintingObserverHelper = new PrintingObserverHelper(resources);
            mPrinterInfo = printerInfo;
        }

        @Override
        public void onCompleted() {
            dismissPrintingProgressDialog();
        }

        /**
         * The dialog is dismissed first, then the failure is tracked with the throwable's message,
         * and only then is the error alert built, so the alert never sits behind the progress
         * dialog.
         */
        @Override
        public void onError(Throwable throwable) {
            dismissPrintingProgressDialog();

            Optional<SessionData> sessionData = getCurrentSessionData();
            if (sessionData.isPresent()) {
                Tracker.trackTestReceiptPrint(
                        sessionData.get().merchantData().masterAccountData().id(),
                        sessionData.get().merchantData().paymentCountry(),
                        PrinterSettingsActivity.this,
                        false,
                        throwable.getMessage()
                );
            } else {
                Log.i(LOG_TAG, "No merchant data - unable to send track event");
            }
            sendFabricPrintEvent("false", mPrinterInfo);
            AlertDialog.Builder builder = new AlertDialog.Builder(PrinterSettingsActivity.this, R.style.ThemeAlertDialog);
            builder.setNegativeButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.printing_error_title));
            alert.setMessage(mPrintingObserverHelper.getPrintErrorMessage(throwable, mPrinterInfo));
            alert.show();
        }

        /**
         * Success is reported for each emitted item, while dismissing the dialog is left to
         * onCompleted.
         */
        @Override
        public void onNext(TransactionData printedTransactionData) {
            Optional<SessionData> sessionData = getCurrentSessionData();
            sendFabricPrintEvent("true", mPrinterInfo);
            if (sessionData.isPresent()) {
                Tracker.trackTestReceiptPrint(
                        sessionData.get().merchantData().masterAccountData().id(),
                        sessionData.get().merchantData().paymentCountry(),
                        PrinterSettingsActivity.this,
                        true,
                        null
                );
            } else {
                Log.i(LOG_TAG, "No merchant data - unable to send event");
            }
        }

    }

    /**
     * Logs a custom "Printer" event; the manufacturer attribute is the enum name of the printer
     * type, and success is passed as the string "true" or "false".
     */
    private void sendFabricPrintEvent(String printSuccess, PrinterInfo printerInfo) {
        Answers.getInstance().logCustom(new CustomEvent("Printer")
                .putCustomAttribute("Success", printSuccess)
                .putCustomAttribute("Manufacturer", printerInfo.getType().name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mVatHelper = new TransactionVatHelper(
                new VatCalculator()
        );

        // Read from preferences, which SearchPrinterDialogFragment writes when the user taps a
        // printer.
        mCurrentPrinter = PreferencesHelper.getCurrentPrinter(this);
        mHeader = (TextView) findViewById(R.id.header_textview);
        mScanPrinterButton = (Button) findViewById(R.id.scan_printer_button);
        mTestPrinterButton = (Button) findViewById(R.id.test_printer_button);

        mScanPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearching();
            }
        });
        mTestPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden when no printer is set. This check guards the click anyway
                // in case no printer is present.
                if (mCurrentPrinter.isPresent()) {
                    printTestPage(mCurrentPrinter.get());
                }
            }
        });

        // Must run before initPrinterViews so that an unpaired Bluetooth printer shows as not
        // configured and the test button stays hidden.
        checkCurrentPrinter();
        initPrinterViews();
    }

    private void initPrinterViews() {
        String printerText;
        int visibility;
        if (mCurrentPrinter.isPresent()) {
            String printerDisplayName = mCurrentPrinter.get().getDisplayString();
            printerText = getString(R.string.printer_configured, printerDisplayName);
            visibility = View.VISIBLE;
        } else {
            printerText = getString(R.string.printer_not_configured);
            visibility = View.GONE;
        }
        mHeader.setText(printerText);
        mTestPrinterButton.setVisibility(visibility);
    }

    private void dismissPrintingProgressDialog() {
        if (mPrintingDialog.isPresent()) {
            mPrintingDialog.get().dismiss();
            mPrintingDialog = Optional.absent();
        }
    }

    /**
     * fromNullable turns a null pick into absent, so it shows as unconfigured; the pairing check
     * is not run here but on the next onResume.
     */
    @Override
    public void onPrinterSelected(PrinterInfo printer) {
        mCurrentPrinter = Optional.fromNullable(printer);
        initPrinterViews();
    }

    @Override
    protected void onDestroy() {
        // The print is cancelled only when the activity is finishing for good; on a destroy that
        // is not finishing, such as a configuration change, the subscription keeps running.
        if (isFinishing()) {
            Subscription currentPrintSubscription = mPrintSubscription;
            if (currentPrintSubscription != null) {
                currentPrintSubscription.unsubscribe();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume because pairing can change while the activity is in the
        // background, for example after a visit to the Bluetooth settings.
        checkCurrentPrinter();
        initPrinterViews();
    }

    /**
     * Only a Bluetooth printer whose address is missing from the bonded devices is cleared;
     * printers with other connection methods are kept. Only the in-memory value changes, and the
     * stored preference stays as it is.
     */
    private void checkCurrentPrinter() {
        if (mCurrentPrinter.isPresent() &&
                PrinterInfo.PrinterConnectionMethod.Bluetooth == mCurrentPrinter.get().getPrinterConnectionMethod() &&
                !isDevicePaired(mCurrentPrinter.get().getAddress())) {
            mCurrentPrinter = Optional.absent();
        }
    }

    /**
     * Scans the bonded devices of the default adapter and compares the addresses with exact,
     * case-sensitive string equality; an empty bonded set gives false.
     */
    private boolean isDevicePaired(String address) {
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice pairedDevice : pairedDevices) {
            if (pairedDevice.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Home finishes the activity and consumes the event; every other item returns false so that
     * default handling still applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Without session data nothing happens at all: no dialog, no print, no tracking event.
     */
    private void printTestPage(PrinterInfo printer) {
        Optional<SessionData> sessionData = getCurrentSessionData();
        if (sessionData.isPresent()) {
            // API 21 and up uses the themed dialog style; older versions fall back to the plain
            // constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPrintingDialog = Optional.of(new ProgressDialog(this, R.style.ThemeProgressDialog));
            } else {
                @SuppressWarnings("deprecation") //we keep it only for pre 21 SDK
                ProgressDialog progressDialog = new ProgressDialog(this);
                mPrintingDialog = Optional.of(progressDialog);
            }

            mPrintingDialog.get().setMessage(getString(R.string.printing_printing));
            mPrintingDialog.get().show();
            // Not cancelable, so the user cannot close it by hand; only the observer's onCompleted
            // or onError removes it.
            mPrintingDialog.get().setCancelable(false);

            PrintingHandler printingHandler = new ReceiptDataPrintingHandler(this, mVatHelper);

            // Printing runs on a fresh thread, and results come back on the main thread because
            // the observer touches dialogs; the remaining three arguments are passed as null.
            mPrintSubscription = printingHandler.print(printer, null, null, null)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PrintingObserver(getResources(), printer));
        }
    }

    /**
     * Each call commits a new search dialog, tagged with its LOG_TAG, onto the fragment manager.
     */
    private void startSearching() {
        SearchPrinterDialogFragment searchFragment = new SearchPrinterDialogFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(searchFragment, SearchPrinterDialogFragment.LOG_TAG)
                .commit();
    }

    /**
     * Declines every request.
     */
    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

}
