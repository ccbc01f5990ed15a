/*
 * Searches for printers, lists them as they are found, and saves the one the user taps. The
 * PrinterSearcher is created in onCreate and reports back through onPrinterFound and
 * onSearchCompleted. The dialog view is built before the first search starts, so the callbacks
 * always find their views. Two view flippers switch the title and the lower area between the
 * searching and finished states, and when a finished search has found nothing, a no-printer note
 * and a Bluetooth settings button appear. Tapping an entry stops the search, stores the printer in
 * preferences, tells the host activity if it implements the listener, and closes the dialog.
 */
package de.raltenia.payment.ui.printer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.PrinterSearcher;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.talnetec.androidphone.R;

public class SearchPrinterDialogFragment extends DialogFragment implements PrinterSearcher.SearchPrinterListener {

    public static final String LOG_TAG = SearchPrinterDialogFragment.class.getSimpleName();

    private Button mStartScanButton;
    private ViewFlipper mTitleFlipper;
    private ViewFlipper mScanPrinterViewFlipper;
    private ProgressBar mProgressBar;

    private ListView mPrinterList;
    private Button mStopScanButton;
    private Button mBluetoothSettings;
    private PrinterListArrayAdapter mAdapter;

    private PrinterSearcher mPrinterSearcher;
    /**
     * Null when the host activity does not implement the interface; the selection is still saved
     * to preferences in that case.
     */
    private PrinterSelectionResultListener mResultListener;

    private View mNoPrinterContainer;

    /**
     * createDialogView must run before startSearching, because startSearching clears the adapter
     * and changes views that the former creates. The searcher it starts already exists, since
     * onCreate runs before onCreateDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        alert.setView(createDialogView(layoutInflater));

        startSearching();

        return alert.create();
    }

    private View createDialogView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.printer_search, null);
        mTitleFlipper = (ViewFlipper) view.findViewById(R.id.title_view_flipper);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressSpinner);
        mStartScanButton = (Button) view.findViewById(R.id.scan_printer_button);
        mScanPrinterViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mPrinterList = (ListView) view.findViewById(R.id.printer_list);
        mStopScanButton = (Button) view.findViewById(R.id.stop_scan_printer_button);

        mAdapter = new PrinterListArrayAdapter(getActivity());
        mPrinterList.setAdapter(mAdapter);
        mPrinterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // stopSearching leaves the adapter's items alone, so position still points at the
                // tapped printer.
                stopSearching();
                PrinterInfo printer = mAdapter.getItem(position);
                PreferencesHelper.setCurrentPrinter(getActivity(), printer);

                if (mResultListener != null) {
                    mResultListener.onPrinterSelected(printer);
                }

                getDialog().dismiss();
            }
        });

        mStopScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearching();
            }
        });

        mStartScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearching();
            }
        });

        mBluetoothSettings = (Button) view.findViewById(R.id.bluetooth_settings_button);
        mBluetoothSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.openBluetoothSettings(getActivity());
            }
        });
        mNoPrinterContainer = view.findViewById(R.id.no_printer_container);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrinterSearcher = new PrinterSearcher(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity that implements the interface receives the selection; any other host
        // just gets a log line.
        if (activity instanceof PrinterSelectionResultListener)
            mResultListener = (PrinterSelectionResultListener) activity;
        else
            Log.i(LOG_TAG, "Fragment attached to non-listening-capable activity - fragment result won't be propagated");
    }

    /**
     * Stops the searcher so that scanning does not go on after the dialog is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPrinterSearcher.stopSearching();
    }

    /**
     * Each result is appended without a duplicate check, and the title flipper is kept on child 0,
     * the searching title.
     */
    @Override
    public void onPrinterFound(PrinterInfo bluetoothPrinter) {
        PrinterListArrayAdapter arrayAdapter = (PrinterListArrayAdapter) mPrinterList.getAdapter();
        arrayAdapter.add(bluetoothPrinter);
        mTitleFlipper.setDisplayedChild(0);
    }

    /**
     * Ends in the same view state as stopSearching but without calling stop on the searcher, since
     * the search has already finished on its own.
     */
    @Override
    public void onSearchCompleted() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mTitleFlipper.setDisplayedChild(1);
        mScanPrinterViewFlipper.setDisplayedChild(1);
        showBluetoothButtonIfNeeded();
    }

    /**
     * Clears the previous results before starting, so a rescan begins with an empty list and the
     * no-printer hints hidden again.
     */
    private void startSearching() {
        mAdapter.clear();
        mPrinterSearcher.startSearching();

        mScanPrinterViewFlipper.setDisplayedChild(0);
        mTitleFlipper.setDisplayedChild(0);
        mProgressBar.setVisibility(View.VISIBLE);
        mBluetoothSettings.setVisibility(View.GONE);
        mNoPrinterContainer.setVisibility(View.GONE);
    }

    private void stopSearching() {
        mPrinterSearcher.stopSearching();
        mTitleFlipper.setDisplayedChild(1);
        mScanPrinterViewFlipper.setDisplayedChild(1);
        mProgressBar.setVisibility(View.INVISIBLE);
        showBluetoothButtonIfNeeded();
    }

    /**
     * Only ever shows the hints when the list has zero entries; hiding them again is left to
     * startSearching.
     */
    private void showBluetoothButtonIfNeeded() {
        if (mAdapter.getCount() == 0) {
            mBluetoothSettings.setVisibility(View.VISIBLE);
            mNoPrinterContainer.setVisibility(View.VISIBLE);
        }
    }

    private static class PrinterListArrayAdapter extends ArrayAdapter<PrinterInfo> {
        private LayoutInflater mInflater;

        public PrinterListArrayAdapter(Context context) {
            super(context, R.id.printer_name);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled: a view holder is created once for each newly inflated row and kept in
         * its tag, so a reused convertView is only refilled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.printer_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.fillView(getItem(position));

            return convertView;
        }

        private static class ViewHolder {
            private TextView mPrinterName;
            private TextView mPrinterAddress;

            private ViewHolder(View parentView) {
                mPrinterName = (TextView) parentView.findViewById(R.id.printer_name);
                mPrinterAddress = (TextView) parentView.findViewById(R.id.printer_address);
            }

            /**
             * Uses the printer's name when present and otherwise the enum name of its type; the
             * second line always shows the MAC address.
             */
            private void fillView(PrinterInfo viewModel) {
                if (viewModel.getName().isPresent())
                    mPrinterName.setText(viewModel.getName().get());
                else
                    mPrinterName.setText(viewModel.getType().name());

                mPrinterAddress.setText(viewModel.getMacAddress());
            }
        }
    }

    /**
     * Implemented by the host activity to learn which printer was picked after it has been saved.
     */
    public interface PrinterSelectionResultListener {
        void onPrinterSelected(PrinterInfo bluetoothPrinter);
    }
}
