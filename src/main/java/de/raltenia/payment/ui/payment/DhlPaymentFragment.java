/*
 * Builds a payment from up to ten scanned barcodes, each with a type and amount, plus an amount
 * typed on a numpad. The amount lives in a SimpleNumPadProcessor, and a surcharge derived from the
 * controller's rate is added to it. The scanned entries make up the product description. Because
 * the instance is retained, the processor and the three parallel barcode lists outlive the view,
 * and each new view replays them. Confirm opens the payment method dialog. onPaymentMethodSelected
 * and onStartPayment both build PaymentInputData from the current state and hand it to the
 * controller or the host activity, which must be a PaymentActivity.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.SimpleNumPadProcessor;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.controller.PaymentInputController;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.PaymentMethodController;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.util.CodeScannerUtil;
import de.talnetec.androidphone.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class DhlPaymentFragment extends CardReaderStateListenerFragment implements SimpleNumPadProcessor.AmountChangedListener,
    PaymentMethodController.StartPaymentListener, PaymentMethodSelectionListener {

    /**
     * Argument bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String AMOUNT = "amount";
    private static final String DESCRIPTION = "description";
    private static final String CURRENCY_CODE = "currency_code";

    private static final String COUNTRY_CODE = "country_code";

    /**
     * Because the instance is retained, onCreateView reuses an existing processor, so the typed
     * amount survives view recreation.
     */
    private SimpleNumPadProcessor mNumPadProcessor;

    private Button mConfirmButton;
    private MenuItem mDeleteMenuItem;

    private PaymentMethodController mPaymentMethodController;
    private Currency mCurrency;
    private String mPaymentCountry;
    private TextView mSumTextView;

    private AmountFormatter mAmountFormatter;

    private Button mScanButton;

    /**
     * Product description, one "barcode type" line per scanned entry joined by newlines; it is
     * rebuilt from the stored lists whenever the view is recreated.
     */
    private StringBuffer mDescription;

    private View mBarCodeListView;

    private TextView mEmptyBarCodeListView;

    private TextView mAWBLabel;

    /**
     * Three parallel lists indexed alike: barcode, its type and its formatted amount. They are
     * created once with room for ten entries and kept across view recreation.
     */
    private List<String> mInsertedBarcodeList;

    private List<String> mInsertedBarcodeTypeList;

    private List<String> mInsertedAmountList;

    public static DhlPaymentFragment newInstance(long amount, String description, String countryCode, Currency currency) {
        // Only the currency code is stored, and onCreateView rebuilds the Currency from it, so a
        // null currency is rejected up front.
        Preconditions.checkNotNull(currency, "Can not continue with null currency");

        Bundle args = new Bundle();
        args.putLong(AMOUNT, amount);
        args.putString(DESCRIPTION, description);
        args.putString(COUNTRY_CODE, countryCode);
        args.putString(CURRENCY_CODE, currency.getCurrencyCode());

        DhlPaymentFragment f = new DhlPaymentFragment();
        f.setArguments(args);
        return f;
    }

    private String getFormattedAmount(long sum) {
        return mAmountFormatter.withCurrencySymbol(sum);
    }

    @Override
    public void onAmountChanged(long newAmount) {
        mSumTextView.setText(mAmountFormatter.withCurrencySymbol(newAmount));
        updateUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pan mode is set on the activity window before super.onCreate, so a soft keyboard shifts
        // the layout instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        super.onCreate(savedInstanceState);

        try {
            // The controller comes from the host, and any host other than PaymentActivity ends in
            // a RuntimeException here.
            mPaymentMethodController = ((PaymentActivity) getActivity()).getPaymentMethodController();
        } catch (ClassCastException e) {
            throw new RuntimeException("ProductPaymentFragment may belong only to payment activity");
        }

        setRetainInstance(true);
    }

    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(true, R.drawable.ic_burger);

        Bundle args = getArguments();
        long initialAmount = args.getLong(AMOUNT);
        String currencyCode = args.getString(CURRENCY_CODE);
        Preconditions.checkNotNull(currencyCode, "Can not continue with null currency");
        mPaymentCountry = args.getString(COUNTRY_CODE);
        mAmountFormatter = AmountFormatter.newInstance(mPaymentCountry);
        mCurrency = Currency.getInstance(currencyCode);

        View v = inflater.inflate(R.layout.dhl_new_payment, container, false);

        // Reused when the retained instance gets a new view, so only the first creation seeds it
        // from the AMOUNT argument.
        if (mNumPadProcessor == null) {
            mNumPadProcessor = new SimpleNumPadProcessor(initialAmount);
        }

        mNumPadProcessor.setAmountChangeListener(this);
        // The maximum is applied again on every view creation from the controller's current limit.
        mNumPadProcessor.setMaxAmount(mPaymentMethodController.getMaxPaymentAmount());
        // The description is reset here and again in clearBarcodeLayout, then rebuilt when
        // initInsertedBarcodeList replays the stored entries.
        mDescription = new StringBuffer();
        setUpDHLView(v);
        updateSumTextView(mNumPadProcessor.getAmount());
        updateUI();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dhl_menu, menu);
        mDeleteMenuItem = menu.findItem(R.id.action_clear_barcodes);
        // The clear action is visible only when at least one barcode is stored; a null list,
        // before the view is set up, counts as empty.
        mDeleteMenuItem.setVisible(mInsertedBarcodeList != null && mInsertedBarcodeList.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
        case R.id.action_clear_barcodes:
            showCleanBarcodeDialog();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Adds a barcode's amount to the numpad amount and refreshes the sum text; for example, 500
     * already typed plus 250 scanned sets 750.
     */
    protected void updateTotalAmount(long barCodeAmount) {
        long oldAmount = mNumPadProcessor.getAmount();
        long newAmount = oldAmount + barCodeAmount;
        mNumPadProcessor.setAmount(newAmount);
        updateSumTextView(newAmount);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with unregisterStartPaymentListener in onPause, so it is active
        // only while the fragment is resumed.
        updateUI();
        (mPaymentMethodController).registerStartPaymentListener(this);
    }

    @Override
    public void onPause() {
        Log.invocation();
        super.onPause();

        mPaymentMethodController.unregisterStartPaymentListener();
    }

    @Override
    public void onPaymentMethodSelected(CardReaderType selectedReader) {
        // The data is a snapshot of the UI at the moment of selection, so later edits are not part
        // of it.
        PaymentInputData paymentData = buildPaymentDataFromUi();

        mPaymentMethodController.onPaymentMethodSelected(getActivity(), this, selectedReader,
            paymentData, mPaymentCountry);
    }

    @Override
    public void onStartPayment() {
        // Hands the same kind of snapshot to the host activity, which must implement
        // PaymentInputController or checkArgument throws.
        PaymentInputData paymentInputData = buildPaymentDataFromUi();
        sendPaymentInputDataToController(paymentInputData);
    }

    public void showBarcodesAndAddToDescription(final String barCode, final String codeType, final long amount) {
        // A null barcode is ignored, leaving the lists, the description and the views untouched.
        if (barCode != null) {
            // The amount is formatted once, with a fresh formatter for the payment country; later
            // redraws show this stored string, not the raw amount.
            final String formattedAmount = AmountFormatter.newInstance(mPaymentCountry).withCurrencySymbol(amount);
            mInsertedBarcodeList.add(barCode);
            mInsertedBarcodeTypeList.add(codeType);
            mInsertedAmountList.add(formattedAmount);

            // The new list size is passed as the running count that drives the label and the
            // ten-entry scan limit.
            addToDescription(barCode, codeType, formattedAmount, mInsertedBarcodeList.size());
        }
    }

    private void showCleanBarcodeDialog() {
        BarcodeClearDialogFragment fragment = new BarcodeClearDialogFragment();
        fragment.show(getActivity().getSupportFragmentManager(), BarcodeClearDialogFragment.LOG_TAG);
    }

    private void sendPaymentInputDataToController(PaymentInputData paymentInputData) {
        FragmentActivity attachedActivity = getActivity();
        Preconditions.checkArgument(attachedActivity instanceof PaymentInputController,
            "Product entry fragment not attached or attached to an activity not supporting payment input: this shouldn't happen");
        sendPaymentInputDataToController((PaymentInputController) attachedActivity, paymentInputData);
    }

    private void sendPaymentInputDataToController(PaymentInputController paymentInputController, PaymentInputData paymentInputData) {
        paymentInputController.processPaymentInput(paymentInputData);
    }

    private boolean isPaymentAvailable() {
        // The minimum is compared with the total including any surcharge, not with the typed
        // amount alone.
        return getAmount() >= mPaymentMethodController.getMinPaymentAmount();
    }

    private void updateSumTextView(long newAmount) {
        if (mSumTextView != null) {
            mSumTextView.setText(getFormattedAmount(newAmount));
        }
    }

    private void updateUI() {
        if (mConfirmButton != null) {
            boolean paymentReady = isPaymentAvailable();
            mConfirmButton.setEnabled(paymentReady);
        }
    }

    private long getAmount() {
        long amount = mNumPadProcessor.getAmount();
        // The total is the typed amount plus the surcharge when a rate exists; for example, 1000
        // with a surcharge of 25 gives 1025.
        Long surchargeAmount = getAmountSurcharge();
        if (surchargeAmount != null) {
            amount += surchargeAmount;
        }
        return amount;
    }

    private PaymentInputData buildPaymentDataFromUi() {
        Currency currency = mCurrency;

        // The amount already includes the surcharge, and the surcharge is also passed separately,
        // so the builder receives both.
        long amount = getAmount();

        Long surcharge = getAmountSurcharge();

        // Only the description is set on the product; its other two fields are left null.
        Product product = new Product(mDescription.toString(), null, null);

        PaymentInputData paymentData = new PaymentInputData.Builder(amount, currency)
            .surcharge(surcharge)
            .product(product)
            .build();

        return paymentData;
    }

    private Long getAmountSurcharge() {
        Long amountSurcharge;

        long amount = mNumPadProcessor.getAmount();

        // Without a rate the result is null rather than zero, and callers treat null as no
        // surcharge.
        if (mPaymentMethodController.getSurchargeRate().isPresent()) {
            int surchargeRate = mPaymentMethodController.getSurchargeRate().get();
            // The rate is divided by 100, multiplied by the amount, then divided by 100 again and
            // rounded half-even to a whole number: rate 250 on amount 1000 gives 2.5, then 2500,
            // then 25.
            BigDecimal surchargePercent = BigDecimal.valueOf(surchargeRate).divide(BigDecimal.valueOf(100));
            amountSurcharge = BigDecimal.valueOf(amount)
                .multiply(surchargePercent)
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_EVEN).longValue();
        } else {
            amountSurcharge = null;
        }
        return amountSurcharge;
    }

    private void setUpDHLView(View v) {

        mSumTextView = (TextView) v.findViewById(R.id.sum_textview_dhl);

        mScanButton = (Button) v.findViewById(R.id.scan_button);

        mBarCodeListView = v.findViewById(R.id.barcode_list);

        mEmptyBarCodeListView = (TextView) v.findViewById(R.id.empty_barcode_list_view);

        mConfirmButton = (Button) v.findViewById(R.id.confirm_button);

        mAWBLabel = (TextView) v.findViewById(R.id.awb_number);

        mScanButton.setOnClickListener(new ScanBarCodeAction());

        mConfirmButton.setOnClickListener(new ContinuePressedAction());

        // The layout and description are reset first; initInsertedBarcodeList then either creates
        // empty lists or replays the stored entries into the fresh view.
        clearBarcodeLayout();

        initInsertedBarcodeList();
    }

    private void addToDescription(String barCode, String codeType, String formattedAmount, int totalBarcodeNum) {

        // The first entry starts a new buffer, and later ones are appended after a newline, so "A1
        // X" becomes "A1 X\nB2 Y".
        if (mDescription.length() == 0) {
            mDescription = new StringBuffer(barCode + " " + codeType);
        } else {
            mDescription.append("\n");
            mDescription.append(barCode);
            mDescription.append(" ");
            mDescription.append(codeType);
        }

        updateBarcodeLayout(barCode, codeType, formattedAmount);

        // scanning is limited to 10 barcodes
        mScanButton.setEnabled(totalBarcodeNum != 10);

        // Any entry hides the empty-list hint and enables confirm without consulting
        // isPaymentAvailable.
        mEmptyBarCodeListView.setVisibility(View.GONE);
        mConfirmButton.setEnabled(true);

        mDeleteMenuItem.setVisible(true);

        // The label shows the running count passed in, not a barcode value.
        mAWBLabel.setText(String.valueOf(totalBarcodeNum));
    }

    private final class ScanBarCodeAction implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The current barcode list and the currency are handed to the scanner helper.
            CodeScannerUtil.startDhlBarcodeScanner(getActivity(), mInsertedBarcodeList, mCurrency);
        }

    }

    private void updateBarcodeLayout(String barCode, String codeType, String formattedAmount) {
        // Each entry becomes one horizontal row of barcode, type and amount text views, appended
        // to the list container.
        LinearLayout barcodeView = new LinearLayout(getActivity());
        barcodeView.setOrientation(LinearLayout.HORIZONTAL);

        barcodeView.addView(getBarcodeTextView(barCode));
        barcodeView.addView(getBarcodeTypeTextView(codeType));
        barcodeView.addView(getPriceTextView(formattedAmount));
        ((LinearLayout) mBarCodeListView).addView(barcodeView);
    }

    private TextView getBarcodeTextView(String barCode) {

        TextView t = getDefaultTextView(barCode);
        // The widths 200 and 160 are raw pixel values in the layout params, so these columns do
        // not scale with screen density.
        t.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        return t;
    }

    /**
     * Despite the parameter name, this receives the formatted amount, which is right-aligned.
     */
    private TextView getPriceTextView(String barCode) {
        TextView t = getDefaultTextView(barCode);
        t.setGravity(Gravity.RIGHT);
        t.setLayoutParams(new ViewGroup.LayoutParams(160, ViewGroup.LayoutParams.WRAP_CONTENT));
        return t;
    }

    private TextView getBarcodeTypeTextView(String codeType) {
        TextView t = getDefaultTextView(codeType);
        t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return t;
    }

    private TextView getDefaultTextView(String barCode) {
        TextView t = new TextView(getActivity());
        t.setTextAppearance(getActivity(), R.style.dhl_default_text);
        t.setText(barCode);
        return t;
    }

    private void initInsertedBarcodeList() {

        // A null list means first setup; otherwise the retained entries are replayed in order to
        // rebuild the rows and the description.
        if (mInsertedBarcodeList == null) {
            mInsertedBarcodeList = new ArrayList<>(10);
            mInsertedBarcodeTypeList = new ArrayList<>(10);
            mInsertedAmountList = new ArrayList<>(10);
        } else {
            for (int i = 0; i < mInsertedBarcodeList.size(); i++) {
                // Each replay passes the full list size, so the label and the scan button show the
                // final count from the first row on.
                addToDescription(mInsertedBarcodeList.get(i), mInsertedBarcodeTypeList.get(i), mInsertedAmountList.get(i), mInsertedBarcodeList.size());
            }
        }
    }

    /**
     * Clears the stored entries, the visible rows and the typed amount, returning the fragment to
     * its first-creation state with a zero amount.
     */
    protected void clearBarcodes() {
        removeBarcodes();
        clearBarcodeLayout();
        clearPriceInput();
    }

    private void clearPriceInput() {
        // A formatted zero is written straight to the sum text, and updateUI then checks confirm
        // against the minimum again.
        mNumPadProcessor.clear();
        mSumTextView.setText(mAmountFormatter.withCurrencySymbol(0));
        updateUI();
    }

    private void removeBarcodes() {
        // The null checks let this run before the lists exist.
        if (mInsertedBarcodeList != null) {
            mInsertedBarcodeList.clear();
        }
        if (mInsertedBarcodeTypeList != null) {
            mInsertedBarcodeTypeList.clear();
        }

        if (mInsertedAmountList != null) {
            mInsertedAmountList.clear();
        }
    }

    private void clearBarcodeLayout() {
        mEmptyBarCodeListView.setVisibility(View.VISIBLE);

        mScanButton.setEnabled(true);

        mConfirmButton.setEnabled(false);

        // The menu item exists only after onCreateOptionsMenu, so it can still be null during the
        // first view setup.
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(false);
        }

        mDescription = new StringBuffer();

        ((LinearLayout) mBarCodeListView).removeAllViews();

        mAWBLabel.setText("0");
    }

    private final class ContinuePressedAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Confirm opens the controller's payment method dialog on the activity's fragment
            // manager.
            mPaymentMethodController.showPaymentMethodSelectionDialog(getActivity().getSupportFragmentManager());
        }

    }

    @Override
    public void onError(String title, String message) {
        ((ToplevelActivity) getActivity()).showAlertDialog(title, message);
    }

    @Override
    public void onAmountOutOfBounds(boolean tooSmall, long boundAmount, String readerName, String countryCode) {
        // The bound is formatted for the country given by the callback, which can differ from the
        // fragment's own payment country.
        AmountFormatter amountFormatter = AmountFormatter.newInstance(countryCode);
        String formattedBoundAmount = amountFormatter.withCurrencySymbol(boundAmount);
        AmountWarningDialogFragment dialogFragment = AmountWarningDialogFragment.newInstance(tooSmall, formattedBoundAmount, readerName);
        dialogFragment.show(getFragmentManager(), AmountWarningDialogFragment.LOG_TAG);
    }
}
