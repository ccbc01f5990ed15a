/*
 * Collects a payment amount from a number pad, an optional description and an optional product
 * image, then hands them to the hosting activity to start a payment. The typed amount lives in a
 * SimpleNumPadProcessor, which reports each change back through onAmountChanged. The continue
 * button stays enabled only while that amount plus any surcharge reaches the controller's minimum.
 * Pressing continue asks the PaymentMethodController for a method dialog, and the choice returns
 * through onPaymentMethodSelected. onStartPayment builds PaymentInputData and passes it to the
 * activity. Shelf items arrive by broadcast between onStart and onStop, fill a shared ShelfHolder
 * and can prefill the form, so init should supply the shelf handler before onCreateView.
 */
package de.raltenia.payment.ui.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.SimpleNumPadProcessor;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.controller.PaymentInputController;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.PaymentMethodController;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Shelf;
import de.raltenia.payment.logic.data.ShelfItem;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.ShelfRequestHandler;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.views.NumberPad;
import de.talnetec.androidphone.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;

/**
 * Payment fragment.
 */
public class PaymentFragment extends CardReaderStateListenerFragment
        implements SimpleNumPadProcessor.AmountChangedListener, PaymentMethodController.StartPaymentListener, PaymentMethodSelectionListener {

    /**
     * One format serves both for compressing the product bitmap and for labelling the Product, so
     * the bytes sent always match the declared format.
     */
    private static final Bitmap.CompressFormat IMG_FORMAT = Bitmap.CompressFormat.PNG;

    private NumberPad mNumberPad;
    private TextView mSumTextView;
    private ImageView mCameraButton;
    private Drawable mDefaultImage;
    private String mDescription;
    private AutoCompleteTextView mDescriptionView;
    private Button mContinueButton;
    private Bitmap mProductImage;
    private String mPaymentCountry;
    private AlertDialog mSelectImageSourceDialog;
    private AlertDialog mShelfDialog;
    private ImageView mOpenShelf;
    private ProgressBar mLoadingShelf;
    private ShelfAdapter mListShelfAdapter;
    private ShelfAdapter mAutocompleteShelfAdapter;
    private ShelfRequestHandler mShelfRequestHandler;
    private PaymentMethodController mPaymentMethodController;
    private SimpleNumPadProcessor mNumPadProcessor;
    private ShelfLoadedReceiver mShelfLoadedReceiver;
    private ShelfAdapter.ShelfHolder mShelfHolder;
    private View mLoadImage;
    private Currency mCurrency;
    private AmountFormatter mAmountFormatter;

    /**
     * Arguments are read back in onCreateView; the currency is stored by its code and rebuilt
     * there with Currency.getInstance, and a null currency fails here with a NullPointerException.
     */
    public static PaymentFragment newInstance(long amount, String description, String countryCode, Currency currency) {

        Preconditions.checkNotNull(currency, "Can not continue with null currency");
        Bundle args = new Bundle();
        args.putLong("amount", amount);
        args.putString("description", description);
        args.putString("country_code", countryCode);
        args.putString("currency_code", currency.getCurrencyCode());

        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private String getFormattedAmount(long sum) {
        return mAmountFormatter.withCurrencySymbol(sum);
    }

    /**
     * Uses the description view's window token, so it only works once onCreateView has run.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDescriptionView.getWindowToken(), 0);
    }

    public void init(ShelfRequestHandler shelfRequestHandler) {
        Log.invocation();
        this.mShelfRequestHandler = shelfRequestHandler;
    }

    /**
     * The ShelfHolder created here is the one ShelfLoadedReceiver later fills and the shelf dialog
     * reads, so every adapter and the click handler index the same item list.
     */
    private void initShelf(View rootView) {
        mShelfHolder = new ShelfAdapter.ShelfHolder();
        mAutocompleteShelfAdapter = new ShelfAdapter(getActivity(), mPaymentCountry, R.layout.shelf_item, mShelfHolder, mShelfRequestHandler);

        mOpenShelf = (ImageView) rootView.findViewById(R.id.shelf);
        mLoadingShelf = (ProgressBar) rootView.findViewById(R.id.shelf_loading);
        initShelfButton();

    }

    /**
     * Three states: items present shows the shelf button; no items and not yet initialized shows
     * the spinner; initialized but empty hides both. Runs at view creation and again on each shelf
     * broadcast.
     */
    private void initShelfButton() {
        if (mShelfHolder.getItems().size() > 0) {
            mLoadingShelf.setVisibility(View.GONE);
            mOpenShelf.setVisibility(View.VISIBLE);
            mOpenShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShelfSelection();
                }
            });
        } else {
            if (!mShelfHolder.isInitialized()) {
                mLoadingShelf.setVisibility(View.VISIBLE);
            } else {
                mLoadingShelf.setVisibility(View.GONE);
            }
            mOpenShelf.setVisibility(View.GONE);
        }
    }

    /**
     * The amount goes to the processor as well as the label, so getAmount, the surcharge and the
     * continue button reflect the item. The camera button is swapped for a progress view until
     * ImageProgressHandler delivers the image.
     */
    private void loadShelfItem(ShelfItem shelfItem) {
        mDescriptionView.setText(shelfItem.getTitle());
        updateSumTextView(shelfItem.getAmount());
        mNumPadProcessor.setAmount(shelfItem.getAmount());
        mCameraButton.setVisibility(View.GONE);
        mLoadImage.setVisibility(View.VISIBLE);
        mShelfRequestHandler.loadImage(shelfItem, new ImageProgressHandler(this));
        updateUI();
    }

    /**
     * Called by the processor on every pad change; dropping the keyboard and description focus
     * keeps pad input and typing apart before the continue button is re-evaluated.
     */
    @Override
    public void onAmountChanged(long newAmount) {
        hideKeyboard();
        mDescriptionView.clearFocus();
        mSumTextView.setText(mAmountFormatter.withCurrencySymbol(newAmount));
        updateUI();
    }

    /**
     * The host must be a PaymentActivity, or the cast failure becomes a RuntimeException.
     * setRetainInstance(true) keeps fields such as mNumPadProcessor and mProductImage across
     * recreation, which is why onCreateView reuses them when they are non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        try {
            mPaymentMethodController = ((PaymentActivity) getActivity()).getPaymentMethodController();
        } catch (ClassCastException e) {
            throw new RuntimeException("ProductPaymentFragment may belong only to payment activity");
        }
        setRetainInstance(true);
    }

    /**
     * Clears amount, image and description, and returns true only if none of them held anything.
     * Example: amount 500 with empty text clears the amount and returns false; a second press
     * returns true.
     */
    public boolean onBackPressed() {
        boolean wasClean = true;
        final long sum = mNumPadProcessor.getAmount();
        if (sum > 0) {
            mNumPadProcessor.clear();
            mSumTextView.setText(mAmountFormatter.withCurrencySymbol(0));
            wasClean = false;
            updateUI();
        }
        if (mProductImage != null) {
            mProductImage = null;
            mCameraButton.setImageDrawable(mDefaultImage);
            wasClean = false;
        }
        if (mDescriptionView.getText().length() > 0) {
            mDescriptionView.setText("");
            wasClean = false;
        }
        return wasClean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(true, R.drawable.ic_burger);

        final Bundle args = getArguments();

        // Values come from newInstance. The formatter follows the country code while mCurrency
        // follows the currency code, and the two are kept separately.
        final long initialAmount = args.getLong("amount");
        final String currencyCode = args.getString("currency_code");
        Preconditions.checkNotNull(currencyCode, "Can not continue with null currency");
        mPaymentCountry = args.getString("country_code");
        mAmountFormatter = AmountFormatter.newInstance(mPaymentCountry);
        mCurrency = Currency.getInstance(currencyCode);
        mDescription = args.getString("description");

        View view = inflater.inflate(R.layout.new_payment, container, false);

        mCameraButton = (ImageView) view.findViewById(R.id.camera_button);
        mLoadImage = view.findViewById(R.id.load_iamge_progress);
        mDescriptionView = (AutoCompleteTextView) view.findViewById(R.id.et_description);
        // The layout's camera icon is captured before any product image replaces it, so
        // onBackPressed can restore it.
        mDefaultImage = mCameraButton.getDrawable();
        // A bitmap retained from an earlier view is shown again after the view is rebuilt.
        if (mProductImage != null) {
            mCameraButton.setImageBitmap(mProductImage);
        }
        mCameraButton.setOnClickListener(new CameraPressedAction());

        if (mDescription != null) {
            mDescriptionView.setText(mDescription);
        }

        if (mDescription != null && mDescriptionView != null) {
            mDescriptionView.setText(mDescription);
        }

        mSumTextView = (TextView) view.findViewById(R.id.sum_textview);

        mSumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(mSumTextView.getWindowToken(), 0);
                }
            }
        });

        // Created only once, so a rebuilt view keeps the amount typed earlier instead of resetting
        // to initialAmount.
        if (mNumPadProcessor == null) {
            mNumPadProcessor = new SimpleNumPadProcessor(initialAmount);
        }

        mNumPadProcessor.setAmountChangeListener(this);
        // The controller's maximum caps what the pad accepts.
        mNumPadProcessor.setMaxAmount(mPaymentMethodController.getMaxPaymentAmount());

        mNumberPad = (NumberPad) view.findViewById(R.id.new_payment_number_pad);
        mNumberPad.setCustomRightButton(11, null, R.drawable.icn_back_states, R.drawable.num_pad_button_bg);
        mNumberPad.registerForClickEvents(mNumPadProcessor);
        // A positive preset amount hides the number pad.
        if (initialAmount > 0 && mNumberPad != null) {
            mNumberPad.setVisibility(View.GONE);
        }

        final boolean isPaymentReady = isPaymentAvailable();

        mContinueButton = (Button) view.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new ContinuePressedAction());
        mContinueButton.setEnabled(isPaymentReady);

        TextView surchargeTextView = (TextView) view.findViewById(R.id.surcharge_textview);
        // The same rate used in getAmountSurcharge is shown as a percent; without a rate the text
        // view keeps its layout visibility.
        if (mPaymentMethodController.getSurchargeRate().isPresent()) {
            long surcharge = mPaymentMethodController.getSurchargeRate().get();
            String surchargeString = mAmountFormatter.percent((int) surcharge);
            surchargeTextView.setText(getActivity().getString(R.string.surcharge_excluded, surchargeString));
            surchargeTextView.setVisibility(TextView.VISIBLE);
        }

        initShelf(view);

        // Syncs the label and continue button with whatever amount the processor holds, whether
        // preset or retained.
        updateSumTextView(mNumPadProcessor.getAmount());
        updateUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver is registered on each start and unregistered in onStop, keeping the
        // pair balanced.
        mShelfLoadedReceiver = new ShelfLoadedReceiver();
        getActivity().registerReceiver(mShelfLoadedReceiver, new IntentFilter("de.talnetec.ShelfLoaded"));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        // Registered only while resumed and removed in onPause, so start-payment callbacks reach
        // this fragment only while it is in the foreground.
        mPaymentMethodController.registerStartPaymentListener(this);
    }

    @Override
    public void onPause() {
        Log.invocation();
        super.onPause();
        // Open dialogs are dismissed so they do not outlive the paused screen.
        if (mSelectImageSourceDialog != null && mSelectImageSourceDialog.isShowing()) {
            mSelectImageSourceDialog.dismiss();
        }

        if (mShelfDialog != null && mShelfDialog.isShowing()) {
            mShelfDialog.dismiss();
        }
        hideKeyboard();
        mPaymentMethodController.unregisterStartPaymentListener();
    }

    @Override
    public void onPaymentMethodSelected(CardReaderType selectedReader) {
        // Reached from the selection dialog. It snapshots the current form and lets the controller
        // decide; problems come back through onError or onAmountOutOfBounds.
        PaymentInputData paymentData = buildPaymentDataFromUi();
        mPaymentMethodController.onPaymentMethodSelected(getActivity(), this, selectedReader, paymentData, mPaymentCountry);
    }

    @Override
    public void onStartPayment() {
        hideKeyboard();
        PaymentInputData paymentInputData = buildPaymentDataFromUi();
        sendPaymentInputDataToController(paymentInputData);
    }

    private void sendPaymentInputDataToController(PaymentInputData paymentInputData) {
        FragmentActivity attachedActivity = getActivity();
        // An activity that is not a PaymentInputController fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(attachedActivity instanceof PaymentInputController,
                "Product entry fragment not attached or attached to an activity not supporting payment input: this shouldn't happen");
        sendPaymentInputDataToController((PaymentInputController) attachedActivity, paymentInputData);
    }

    private void sendPaymentInputDataToController(PaymentInputController paymentInputController, PaymentInputData paymentInputData) {
        paymentInputController.processPaymentInput(paymentInputData);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mShelfLoadedReceiver);
    }

    private void showShelfSelection() {
        // The event starts as not picked, flips when an item is chosen and is logged on dismiss,
        // so each opening of the dialog logs one event.
        final CustomEvent shelf = new CustomEvent("Shelf").putCustomAttribute("didPickItem", "false");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);
        builder.setTitle(getString(R.string.shelf_title));
        if (mListShelfAdapter == null) {
            mListShelfAdapter = new ShelfAdapter(getActivity(), mPaymentCountry, R.layout.shelf_item, mShelfHolder, mShelfRequestHandler);
        }

        // A checked index of -1 pre-selects no row. The clicked position indexes mShelfHolder
        // directly, relying on the adapter listing the holder's items in the same order.
        builder.setSingleChoiceItems(
                mAutocompleteShelfAdapter, /*current_shelf_selection*/ -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadShelfItem(mShelfHolder.getItems().get(which));
                        shelf.putCustomAttribute("didPickItem", "true");
                        dialog.dismiss();
                    }
                }
        );
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Answers.getInstance().logCustom(shelf);
            }
        });

        mShelfDialog = builder.show();
    }

    /**
     * A null description leaves the current text untouched.
     */
    void updateDescription(String description) {
        if (description != null) {
            mDescriptionView.setText(description);
        }
    }

    /**
     * The bitmap is stored even when no view exists yet, so onCreateView can show it later.
     */
    void updateDescriptionImage(Bitmap descriptionBitmap) {
        if (descriptionBitmap != null) {
            if (mCameraButton != null) {
                mCameraButton.setImageBitmap(descriptionBitmap);
            }
            mProductImage = descriptionBitmap;
        }
    }

    private boolean isPaymentAvailable() {
        // Compares the amount including the surcharge, not the bare pad value, against the
        // minimum.
        return getAmount() >= mPaymentMethodController.getMinPaymentAmount();
    }

    private void updateSumTextView(long amount) {
        if (mSumTextView != null) {
            mSumTextView.setText(getFormattedAmount(amount));
        }
    }

    private void updateUI() {
        if (mContinueButton != null) {
            final boolean paymentReady = isPaymentAvailable();
            mContinueButton.setEnabled(paymentReady);
        }
    }

    /**
     * Pad value plus the surcharge; for example, a pad value of 1000 at rate 250 gives 1000 + 25 =
     * 1025.
     */
    private long getAmount() {
        long amount = mNumPadProcessor.getAmount();
        Long surchargeAmount = getAmountSurcharge();
        if (surchargeAmount != null) {
            amount += surchargeAmount;
        }

        return amount;
    }

    private PaymentInputData buildPaymentDataFromUi() {
        Currency currency = mCurrency;
        // The amount already includes the surcharge, and the surcharge is also passed separately.
        long amount = getAmount();
        Long surcharge = getAmountSurcharge();
        byte[] productImage = getProductImageFromUi();
        Product product = new Product(mDescriptionView.getText().toString(), productImage, IMG_FORMAT);

        return new PaymentInputData.Builder(amount, currency).surcharge(surcharge).product(product).build();
    }

    /**
     * A missing or recycled bitmap yields an empty array. The quality of 100 has no effect on
     * lossless PNG.
     */
    private byte[] getProductImageFromUi() {
        byte[] productBytes;
        if (mProductImage != null && !mProductImage.isRecycled()) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            mProductImage.compress(IMG_FORMAT, 100, bas);
            productBytes = bas.toByteArray();
        } else {
            productBytes = new byte[0];
        }
        return productBytes;
    }

    /**
     * The rate is divided by 100 and then applied as a percent, rounding half-even to a whole
     * unit. Example: rate 250 becomes 2.5, so 1000 gives 25. Rate 50 on 300 gives 1.5, rounded to
     * 2, while on 100 it gives 0.5, rounded to 0. With no rate, the result is null.
     */
    private Long getAmountSurcharge() {

        long amount = mNumPadProcessor.getAmount();

        Long amountSurcharge = null;

        if (mPaymentMethodController.getSurchargeRate().isPresent()) {
            int surchargeRate = mPaymentMethodController.getSurchargeRate().get();
            BigDecimal surchargePercent = BigDecimal.valueOf(surchargeRate).divide(BigDecimal.valueOf(100L));
            amountSurcharge = BigDecimal.valueOf(amount).multiply(surchargePercent).divide(BigDecimal.valueOf(100L), 0, BigDecimal.ROUND_HALF_EVEN).longValue();
        }

        return amountSurcharge;
    }

    @Override
    public void onError(String errorTitle, String errorMessage) {
        ((ToplevelActivity) getActivity()).showAlertDialog(errorTitle, errorMessage);
    }

    @Override
    public void onAmountOutOfBounds(boolean amountTooLow, long amount, String readerName, String countryCode) {
        // Formats with the country passed in by the controller, not this fragment's own formatter.
        AmountFormatter amountFormatter = AmountFormatter.newInstance(countryCode);
        String formattedAmount = amountFormatter.withCurrencySymbol(amount);

        AmountWarningDialogFragment dialog = AmountWarningDialogFragment.newInstance(amountTooLow, formattedAmount, readerName);
        dialog.show(getFragmentManager(), AmountWarningDialogFragment.LOG_TAG);
    }

    /**
     * Hides the keyboard, then lets the controller show the method dialog in the activity's
     * fragment manager.
     */
    private final class ContinuePressedAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            mPaymentMethodController.showPaymentMethodSelectionDialog(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * The dialog reference is kept so onPause can dismiss it.
     */
    private final class CameraPressedAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mSelectImageSourceDialog = ImageHelper.showImageSourceAlertWithBarcode(getActivity());
        }
    }

    /**
     * Holds the fragment weakly so a pending image load does not keep it alive; a result that
     * arrives after the fragment is gone or hidden is dropped.
     */
    private static class ImageProgressHandler implements ImageHelper.ProgressListener {

        private WeakReference<PaymentFragment> mPaymentFragment;

        private ImageProgressHandler(PaymentFragment paymentFragment) {
            this.mPaymentFragment = new WeakReference<PaymentFragment>(paymentFragment);
        }

        @Override
        public void onImageLoaded(Bitmap loadedBitmap) {
            PaymentFragment paymentFragment = mPaymentFragment.get();
            if (paymentFragment != null && paymentFragment.isVisible()) {
                // When the button already shows a bitmap, that bitmap is recycled and
                // mProductImage cleared before the new result is applied.
                if (paymentFragment.mCameraButton.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) paymentFragment.mCameraButton.getDrawable();
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                    paymentFragment.mProductImage = null;
                }

                paymentFragment.mLoadImage.setVisibility(View.GONE);
                paymentFragment.mCameraButton.setVisibility(View.VISIBLE);

                // A null result restores the camera icon; otherwise updateDescriptionImage shows
                // and stores the bitmap.
                if (loadedBitmap == null) {
                    paymentFragment.mCameraButton.setImageDrawable(paymentFragment.getResources().getDrawable(R.drawable.icn_camera_states));
                } else {
                    paymentFragment.updateDescriptionImage(loadedBitmap);
                }

                paymentFragment.hideKeyboard();
            }
        }
    }

    private class ShelfLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a "shelf" extra leaves the current items and button state
            // unchanged.
            Shelf shelf = intent.getParcelableExtra("shelf");
            if (shelf != null) {
                mShelfHolder.setItems(shelf.getAll());
                initShelfButton();
            }
        }
    }
}
