/*
 * Drives a print button that either opens a printer search dialog or prints the current receipt,
 * depending on whether a usable printer is configured. Receipt data arrives through an RxJava
 * observable subscribed in the constructor. It is kept in an atomic reference that the click
 * handler reads. initPrintButtonUi must run before the button can react, because it stores the
 * views that later UI updates use. Printing runs on a new thread with a 20-second timeout.
 * PrintingObserver handles results on the main thread: after a success it marks the stored receipt
 * as a duplicate, and after completion or failure it re-enables the button.
 */
package de.raltenia.payment.ui.controller.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.ui.printer.SearchPrinterDialogFragment;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The UI controller of the print button, following the MVC pattern.
 * <p/>
 * Handles printing to a certain printer.
 */
public class DefaultPrintButtonController implements PrintButtonController {

    private static final String LOG_TAG = DefaultPrintButtonController.class.getSimpleName();
    /**
     * Start time of the latest print, read in PrintingObserver.onCompleted to log how long
     * printing took. It is static, so the nested static observer can reach it, and all instances
     * share it.
     */
    private static long timeBeginning;
    /**
     * Latest receipt data from the observable, or null when there is none. Each emission replaces
     * it, and a successful print swaps in a copy flagged as duplicate.
     */
    private volatile AtomicReference<PrintReceiptInformation> mPrintReceiptInformation = new AtomicReference<>();
    private final PrintingHandler mPrintingHandler;
    private final FragmentManager mFragmentManager;
    private final String mActivityDialogsTag;
    private final Context mContext;
    private final Resources mResources;
    /**
     * Set by initPrintButtonUi and null until then, together with the progress view below.
     */
    private View mPrintButtonView;
    private View mPrintProgressView;
    /**
     * True from a print click until the observer completes or fails. While true, the button is
     * disabled and the progress view is shown.
     */
    private volatile boolean mIsPrinting;
    /**
     * Both listeners are created once, and updateButtonClickListener swaps them on the button.
     */
    private final View.OnClickListener mSearchPrinterOnClickListener = new SearchPrinterOnClickListener();
    private final View.OnClickListener mPrintOnClickListener = new PrintOnClickListener();

    public DefaultPrintButtonController(Context context,
                                        FragmentManager fragmentManager,
                                        Resources resources,
                                        TransactionVatHelper vatHelper,
                                        Observable<Optional<PrintReceiptInformation>> printReceiptInformationObservable,
                                        String activityDialogsTag) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(printReceiptInformationObservable);
        Preconditions.checkNotNull(resources);
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        this.mResources = resources;
        this.mActivityDialogsTag = activityDialogsTag;
        // The handler does the actual printing; this controller only picks the data, the threads
        // and the UI state.
        mPrintingHandler = new ReceiptDataPrintingHandler(mContext, vatHelper);
        // Subscribed in the constructor so receipt data is tracked even before the button views
        // exist.
        printReceiptInformationObservable.subscribe(new Observer<Optional<PrintReceiptInformation>>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            // On an error, the stored data is cleared, so a later print passes nulls to the
            // handler.
            @Override
            public void onError(Throwable throwable) {
                // reset current printable information
                mPrintReceiptInformation.set(null);
            }

            // An absent Optional also clears the stored data.
            @Override
            public void onNext(Optional<PrintReceiptInformation> printReceiptInformation) {
                // set new printable information
                mPrintReceiptInformation.set(printReceiptInformation.orNull());
            }
        });
    }

    /**
     * Replaces any dialog under the activity's tag with a fresh search dialog. With a null tag,
     * nothing is removed and the transaction is not added to the back stack.
     */
    private void showNewSearchPrinterDialog() {
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Clear any previously added DialogFragment.
        if (mActivityDialogsTag != null) {
            final Fragment previousDialogFragment = mFragmentManager.findFragmentByTag(mActivityDialogsTag);
            if (previousDialogFragment != null) {
                fragmentTransaction.remove(previousDialogFragment);
            }
            // Add the transaction to Android back stack, such that the default back press behavior
            // will pop both the transaction and the SearchPrinterDialogFragment.
            fragmentTransaction.addToBackStack(null);
        }
        // Create and show the dialog.
        final DialogFragment newDialogFragment = new SearchPrinterDialogFragment();
        // show commits the transaction, so removing the old dialog and adding the new one happen
        // together.
        newDialogFragment.show(fragmentTransaction, mActivityDialogsTag);
    }

    @Override
    public void onPrinterSelected(PrinterInfo printer) {
        // Uses the selected printer directly, without the Bluetooth pairing check that
        // getCurrentPrinterInfo applies, so the button switches to the print listener immediately.
        updateButtonUi(mPrintButtonView, mPrintProgressView, printer);
    }

    /**
     * Runs after a successful print. It rebuilds the stored data with the printed transaction and
     * printAsDuplicate set to true, so a later print of this receipt is flagged as a duplicate.
     */
    private void onReceiptPrinted(TransactionData printedTransactionData) {
        PrintReceiptInformation printedReceiptInformation = mPrintReceiptInformation.get();
        final PrintReceiptInformation information;
        if (printedReceiptInformation != null) {
            information = PrintReceiptInformation.create(printedReceiptInformation.merchantData(),
                    printedReceiptInformation.accountData(),
                    printedTransactionData,
                    printedReceiptInformation.sessionVatData(),
                    true);
        } else {
            information = null;
        }
        // compareAndSet leaves the reference alone if the observable delivered new data during
        // printing, so the duplicate copy never overwrites a newer receipt.
        mPrintReceiptInformation.compareAndSet(printedReceiptInformation, information);
    }

    /**
     * Clears the printing flag and refreshes the UI from the current preferences, which re-enables
     * the button.
     */
    private void onPrintCompleted() {
        mIsPrinting = false;
        updateButtonUi(mPrintButtonView, mPrintProgressView);
    }

    @Override
    public void initPrintButtonUi(ViewGroup printButton, int buttonViewId, int progressViewId) {
        Preconditions.checkNotNull(printButton);
        // Both child views must exist under printButton; a missing id fails the checks below with
        // NullPointerException.
        final View printButtonView = printButton.findViewById(buttonViewId);
        final View printProgressView = printButton.findViewById(progressViewId);
        Preconditions.checkNotNull(printButtonView, "Print button must include a valid button view");
        Preconditions.checkNotNull(printProgressView, "Print button must include a valid progress view");
        mPrintButtonView = printButtonView;
        mPrintProgressView = printProgressView;
        // Set initial state.
        updateButtonUi(mPrintButtonView, mPrintProgressView);
    }

    /**
     * Update the UI of the button, by setting either the 'Search printer' or the 'Print' click listener.
     * If a printing task is currently being executed, then the progress bar should be displayed.
     */
    private void updateButtonUi(View printButtonView, View printProgressView) {
        final Optional<PrinterInfo> currentPrinterInfo = getCurrentPrinterInfo();
        updateButtonUi(printButtonView, printProgressView, currentPrinterInfo.orNull());
    }

    /**
     * A non-null printer selects the print listener and null selects the search listener. Enabled
     * state and progress visibility depend only on mIsPrinting. INVISIBLE keeps the progress
     * view's space, so the layout does not shift.
     */
    private void updateButtonUi(View printButtonView, View printProgressView, PrinterInfo currentPrinterInfo) {
        updateButtonClickListener(printButtonView, currentPrinterInfo != null);
        final boolean printButtonEnabled = !mIsPrinting;
        final int progressViewVisibility = mIsPrinting ? View.VISIBLE : View.INVISIBLE;
        printButtonView.setEnabled(printButtonEnabled);
        printProgressView.setVisibility(progressViewVisibility);
    }

    private void updateButtonClickListener(View printButtonView, boolean isAPrinterSet) {
        final View.OnClickListener onClickListener;
        if (isAPrinterSet) {
            onClickListener = mPrintOnClickListener;
        } else {
            onClickListener = mSearchPrinterOnClickListener;
        }
        printButtonView.setOnClickListener(onClickListener);
    }

    /**
     * @return the current printer configuration.
     */
    private Optional<PrinterInfo> getCurrentPrinterInfo() {
        // A Bluetooth printer counts only while its address is among the adapter's bonded devices;
        // other connection methods are returned as stored. For example, a saved Bluetooth printer
        // that was later unpaired makes this absent, and the button goes back to searching.
        final Optional<PrinterInfo> printerInfoOptional = PreferencesHelper.getCurrentPrinter(mContext);
        if (printerInfoOptional.isPresent() && PrinterInfo.PrinterConnectionMethod.Bluetooth == printerInfoOptional.get().getPrinterConnectionMethod()) {
            final String address = printerInfoOptional.get().getAddress();
            if (!isPrinterPaired(address)) {
                return Optional.absent();
            }
        }
        return printerInfoOptional;
    }

    private boolean isPrinterPaired(String address) {
        // Without a Bluetooth adapter, no device counts as paired, so a Bluetooth printer is
        // treated as absent.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            final Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                if (bluetoothDevice.getAddress().equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Observer for listening to printing tasks.
     */
    private static class PrintingObserver implements Observer<TransactionData> {

        /**
         * Application context, so the observer keeps no reference to the activity when it shows
         * toasts.
         */
        private final Context mApplicationContext;
        private final PrinterInfo mPrinterInfo;
        /**
         * Weak, so a print still running after the controller is gone does not keep it alive;
         * controller callbacks are skipped once it has been collected.
         */
        private final WeakReference<DefaultPrintButtonController> mPrintButtonController;
        private final PrintingObserverHelper mPrintingObserverHelper;

        private PrintingObserver(Context applicationContext, Resources resources, PrinterInfo printerInfo,
                                 DefaultPrintButtonController printButtonController) {
            Preconditions.checkNotNull(applicationContext);
            Preconditions.checkNotNull(resources);
            Preconditions.checkNotNull(printerInfo);
            Preconditions.checkNotNull(printButtonController);
            mApplicationContext = applicationContext.getApplicationContext();
            mPrintingObserverHelper = new PrintingObserverHelper(resources);
            mPrinterInfo = printerInfo;
            mPrintButtonController = new WeakReference<>(printButtonController);
        }

        @Override
        public void onError(Throwable throwable) {
            // The cause is logged only at debug level. The user sees a toast whose text depends on
            // the failure type, and then the button is reset.
            Log.w(LOG_TAG, "Error trying to print");
            Log.d(LOG_TAG, "Error trying to print", throwable);
            final String errorMessage = mPrintingObserverHelper.getPrintErrorMessage(throwable, mPrinterInfo);
            Toast.makeText(mApplicationContext, errorMessage, Toast.LENGTH_LONG).show();
            final DefaultPrintButtonController printButtonController = mPrintButtonController.get();
            if (printButtonController != null) {
                printButtonController.onPrintCompleted();
            }
        }

        @Override
        public void onNext(TransactionData printedTransactionData) {
            // The stored receipt is marked as printed here, but the button stays disabled until
            // onCompleted.
            Toast.makeText(mApplicationContext, R.string.printing_receipt_success, Toast.LENGTH_SHORT).show();
            final DefaultPrintButtonController printButtonController = mPrintButtonController.get();
            if (printButtonController != null) {
                printButtonController.onReceiptPrinted(printedTransactionData);
            }
        }

        @Override
        public void onCompleted() {
            final DefaultPrintButtonController printButtonController = mPrintButtonController.get();
            if (printButtonController != null) {
                printButtonController.onPrintCompleted();
            }
            // Elapsed seconds with five decimals in the default locale; for example, 2345 ms logs
            // as 2.34500.
            final Long timeElapsedForAddDevice = System.currentTimeMillis() - timeBeginning;
            final String timeAddDevice = String.format("%1$,.5f", (double) timeElapsedForAddDevice / 1000);
            Log.d(LOG_TAG, "printing time " + timeAddDevice);

        }
    }

    /**
     * Custom OnClickListener for the 'Search printer' text of the print button.
     */
    private class SearchPrinterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DefaultPrintButtonController.this.showNewSearchPrinterDialog();
        }
    }

    /**
     * Custom OnClickListener for the 'Print' of the print button.
     */
    private class PrintOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the printer again because pairing may have changed since the listener was set.
            // If it is now absent, only a warning is logged and the listener stays in place.
            final Optional<PrinterInfo> currentPrinterInfoOptional = getCurrentPrinterInfo();
            if (currentPrinterInfoOptional.isPresent()) {
                // Currently printing.
                mIsPrinting = true;
                updateButtonUi(mPrintButtonView, mPrintProgressView);
                timeBeginning = System.currentTimeMillis();
                final PrinterInfo currentPrinterInfo = currentPrinterInfoOptional.get();
                final Observer<TransactionData> printingObserver =
                        new PrintingObserver(mContext.getApplicationContext(),
                                mResources,
                                currentPrinterInfo,
                                DefaultPrintButtonController.this);
                // Read once, so all values come from the same snapshot even if the observable
                // emits in the meantime; with no data, each value is null.
                final PrintReceiptInformation printReceiptInformation = mPrintReceiptInformation.get();
                final MerchantData merchantData = printReceiptInformation != null ? printReceiptInformation.merchantData() : null;
                final AccountData accountData = printReceiptInformation != null ? printReceiptInformation.accountData() : null;
                final TransactionData transactionData = printReceiptInformation != null ? printReceiptInformation.transactionData() : null;
                final SessionData.SessionVatData sessionVatData = printReceiptInformation != null ? printReceiptInformation.sessionVatData() : null;

                final Observable<TransactionData> observable = mPrintingHandler.print(currentPrinterInfo,
                        merchantData,
                        accountData,
                        transactionData);

                // The handler's work runs on a new thread, while results and the 20-second timeout
                // arrive on the main thread so the observer can update views. A timeout reaches
                // onError as a TimeoutException.
                observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .timeout(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(printingObserver);
            } else {
                Log.w(LOG_TAG, "Invalid state: print listener called while no printer currently set.");
            }
        }
    }
}
