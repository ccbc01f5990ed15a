/*
 * Fragment for entering a custom product amount on a number pad, with an optional description and
 * a VAT rate. Digits flow from NumberPad into SimpleNumPadProcessor, which calls back
 * onAmountChanged to refresh the sum label and the continue button. VAT rates come from outside
 * through setVats, and the user's choice comes back through onVatSelected from the dialog.
 * Pressing continue builds a PaymentInputData, hands it to the parent fragment, which must
 * implement PaymentInputController, and then resets the screen. The host activity must be a
 * PaymentActivity. setVats has to supply a non-empty set before clearData or a continue press
 * runs.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.SimpleNumPadProcessor;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.controller.PaymentInputController;
import de.raltenia.payment.logic.controller.PaymentMethodController;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.payment.CardReaderStateListenerFragment;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.views.NumberPad;
import de.raltenia.payment.util.CodeScannerUtil;
import de.talnetec.androidphone.R;

import java.util.Collections;
import java.util.Currency;

public class ProductEntryFragment extends CardReaderStateListenerFragment
    implements SimpleNumPadProcessor.AmountChangedListener, VatSelectionListener {

  /**
   * Passed to Product together with an empty image array, since no picture is captured here.
   */
  private static final Bitmap.CompressFormat IMG_FORMAT = Bitmap.CompressFormat.PNG;

  private NumberPad mNumberPad;

  private SimpleNumPadProcessor mNumPadProcessor;

  private EditText mProductDescriptionView;

  private Button mContinueButton;

  private TextView mSumTextView;

  private TextView mTaxTextView;

  private PaymentMethodController mPaymentMethodController;

  private Button mTaxButton;

  private ImageButton mCameraButton;

  private Drawable mDefaultImage;

  /**
   * Null until a rate is restored, selected or defaulted; continue does nothing while it stays
   * null.
   */
  private Integer mSelectedVat;

  private AmountFormatter mAmountFormatter;

  private Currency mCurrency;

  private ImmutableSortedSet<Integer> mVats;

  /**
   * The currency is stored by code because Bundle holds strings; onCreateView rebuilds it with
   * Currency.getInstance. The argument keys written here are the ones read back in onCreateView.
   */
  public static ProductEntryFragment newInstance(long sum, String description, String countryCode, Currency currency) {
    Preconditions.checkNotNull(currency, "Can not continue with null currency");

    Bundle args = new Bundle();
    args.putLong("amount", sum);
    args.putString("description", description);
    args.putString("country_code", countryCode);
    args.putString("currency_code", currency.getCurrencyCode());

    ProductEntryFragment fragment = new ProductEntryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public int getSelectedVat() {
    // Unboxes the field, so calling it before any rate is set throws NullPointerException;
    // ContinuePressedAction checks for null first.
    return mSelectedVat;
  }

  void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mProductDescriptionView.getWindowToken(), 0);
  }

  @Override
  public void onAmountChanged(long newAmount) {
    // Moving focus off the description makes number pad input the active edit.
    mProductDescriptionView.clearFocus();
    mSumTextView.setText(mAmountFormatter.withCurrencySymbol(newAmount));
    updateUI();
  }

  /**
   * Clears one layer of input per press and returns true only when there was nothing to clear.
   * Example: amount 500 with text "Tea" clears both and returns false, and the next press returns
   * true.
   */
  boolean onBackPressed() {
    boolean clean = true;
    long currentSum = mNumPadProcessor.getAmount();
    if (currentSum > 0) {
      mNumPadProcessor.clear();
      mSumTextView.setText(mAmountFormatter.withCurrencySymbol(0L));
      clean = false;
      updateUI();
    }
    if (mProductDescriptionView.getText().length() > 0) {
      mProductDescriptionView.setText("");
      clean = false;
    }

    return clean;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    Log.invocation();

    // Runs before any view exists; updateVatUi skips the null views, so only the field is restored
    // here.
    if (savedInstanceState != null && savedInstanceState.containsKey("selected_vat")) {
      int selectedVat = savedInstanceState.getInt("selected_vat");
      setSelectedVat(selectedVat);
    }

    try {
      // The controller supplies both the minimum and the maximum amount used later, so a host of
      // another type stops the fragment at once.
      mPaymentMethodController = ((PaymentActivity) getActivity()).getPaymentMethodController();
    }
    catch (ClassCastException ccex) {
      throw new RuntimeException("ProductPaymentFragment may belong only to payment activity");
    }
  }

  /**
   * * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final PaymentActivity attachedActivity = (PaymentActivity) getActivity();
    Preconditions.checkNotNull(attachedActivity);

    final Bundle args = getArguments();
    final long initialAmount = args.getLong("amount");

    String currencyCode = args.getString("currency_code");
    Preconditions.checkNotNull(currencyCode, "Can not continue with null currency");
    mCurrency = Currency.getInstance(currencyCode);

    String productDescription = args.getString("description");

    mNumPadProcessor = new SimpleNumPadProcessor(0L);

    // A sum saved from the previous instance wins over the argument amount, so the typed value
    // survives recreation.
    if (savedInstanceState != null && savedInstanceState.containsKey("saved_sum")) {
      long enteredAmount = savedInstanceState.getLong("saved_sum");
      mNumPadProcessor.setAmount(enteredAmount);
    }
    else {
      mNumPadProcessor.setAmount(initialAmount);
    }

    View view = inflater.inflate(R.layout.product_entry, container, false);

    mCameraButton = (ImageButton) view.findViewById(R.id.camera_button);
    mProductDescriptionView = (EditText) view.findViewById(R.id.et_description);

    mDefaultImage = mCameraButton.getDrawable();

    // Hidden on devices without scanner support, so CameraPressedAction only fires where scanning
    // is available.
    final int cameraVis = CodeScannerUtil.isCodeScannerSupported(getActivity()) ? View.VISIBLE : View.GONE;
    mCameraButton.setVisibility(cameraVis);
    mCameraButton.setOnClickListener(new CameraPressedAction());

    mSumTextView = (TextView) view.findViewById(R.id.sum_textview);
    mSumTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) attachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(mSumTextView.getWindowToken(), 0);
        }
      }
    });

    if (productDescription != null) {
      mProductDescriptionView.setText(productDescription);
    }

    mNumberPad = (NumberPad) view.findViewById(R.id.new_payment_number_pad);
    // 11 is the right-hand custom button slot, used here as backspace
    mNumberPad.setCustomRightButton(11, null, R.drawable.icn_back_states,
        R.drawable.num_pad_button_bg);
    mNumberPad.registerForClickEvents(mNumPadProcessor);
    mNumPadProcessor.setAmountChangeListener(this);
    // Caps what the number pad processor will accept.
    mNumPadProcessor.setMaxAmount(mPaymentMethodController.getMaxPaymentAmount());

    mContinueButton = (Button) view.findViewById(R.id.add_button);
    mContinueButton.setOnClickListener(new ContinuePressedAction());

    mTaxButton = (Button) view.findViewById(R.id.tax_button);
    mTaxButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VatSelectionDialogFragment dialog = (VatSelectionDialogFragment) getChildFragmentManager().findFragmentByTag(
            VatSelectionDialogFragment.TAG);
        // Looks the dialog up by tag first, so a double tap or a dialog restored by the child
        // fragment manager does not open a second copy.
        if (dialog == null) {
          String title = getString(R.string.basket_choose_vat);
          // Uses mVats as set by setVats; before that call it is still null.
          dialog = VatSelectionDialogFragment.newInstance(title, mVats);
          dialog.show(getChildFragmentManager(), VatSelectionDialogFragment.TAG);
        }
      }
    });

    mTaxTextView = (TextView) view.findViewById(R.id.tax_textview);

    String paymentCountry = getArguments().getString("country_code");
    mAmountFormatter = AmountFormatter.newInstance(paymentCountry);

    updateSumTextView(mNumPadProcessor.getAmount());

    if (initialAmount > 0 && mContinueButton != null) {
      mContinueButton.setEnabled(true);
    }

    // Recomputes the continue button from the minimum amount, overriding the enable on the line
    // above.
    updateUI();

    return view;
  }

  @Override
  public void onPause() {
    Log.invocation();
    super.onPause();
    // The description field can hold the soft keyboard open across a pause.
    hideKeyboard();
  }

  @Override
  public void onResume() {
    super.onResume();
    updateUI();
  }

  /**
   * * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Both fields may still be null if saving happens before the view or a rate exists; the keys
    // match those read in onCreate and onCreateView.
    if (mNumPadProcessor != null) {
      outState.putLong("saved_sum", mNumPadProcessor.getAmount());
    }
    if (mSelectedVat != null) {
      outState.putInt("selected_vat", mSelectedVat);
    }
  }

  @Override
  public void onVatSelected(int productVat) {
    setSelectedVat(productVat);
  }

  /**
   * Keeps the current selection if it is still offered; otherwise selects the largest rate. An
   * empty set makes max() throw NoSuchElementException.
   */
  public void setVats(ImmutableSortedSet<Integer> vats) {
    mVats = vats;
    // Example: with rates {700, 1900}, a selection of 700 is kept, while 1600 or null becomes
    // 1900. The label is refreshed only when the default is applied.
    if (mSelectedVat == null || !mVats.contains(mSelectedVat)) {
      setDefaultVatValue();
      updateVatUi();
    }
  }

  private boolean isPaymentAvailable() {
    // Example: with a minimum of 100, an amount of 99 keeps continue disabled and 100 enables it.
    return mNumPadProcessor.getAmount() >= mPaymentMethodController.getMinPaymentAmount();
  }

  private void setSelectedVat(int newSelectedVat) {
    mSelectedVat = newSelectedVat;
    updateVatUi();
  }

  private void updateVatUi() {
    if (mSelectedVat != null) {
      if (mTaxButton != null) {
        mTaxButton.setEnabled(true);
      }
      if (mTaxTextView != null) {
        Activity attachedActivity = getActivity();
        // The text view exists only after onCreateView, so reaching this point while detached
        // means the fragment outlived its activity.
        Preconditions.checkNotNull(attachedActivity, "VAT UI update isn't supported before attachment to activity");
        mTaxTextView.setVisibility(View.VISIBLE);
        // Integer division drops the fraction: 1900 shows as "19%" and 750 as "7%".
        mTaxTextView.setText(attachedActivity.getString(R.string.basket_selected_vat, mSelectedVat / 100 + "%"));
      }
    }
  }

  private void setDefaultVatValue() {
    // The largest rate, whatever the set's order: ProductPaymentFragment hands it over highest
    // first, where last() picked the lowest.
    mSelectedVat = Collections.max(mVats);
  }

  public void clearData() {
    // Resets to the largest rate instead of keeping the user's last choice; a null mVats throws
    // here.
    setDefaultVatValue();
    mProductDescriptionView.setText("");
    mNumPadProcessor.clear();
    mSumTextView.setText(mAmountFormatter.withCurrencySymbol(0L));
    updateUI();
  }

  void updateDescription(String description) {
    // A null description leaves the current text unchanged rather than clearing it.
    if (description != null) {
      mProductDescriptionView.setText(description);
    }
  }

  private void updateSumTextView(long sum) {
    // Guards calls made before onCreateView has found the label.
    if (mSumTextView != null) {
      mSumTextView.setText(mAmountFormatter.withCurrencySymbol(sum));
    }
  }

  private void updateUI() {
    if (mContinueButton != null) {
      boolean initialEnabled = isPaymentAvailable();
      mContinueButton.setEnabled(initialEnabled);
    }
    // Refreshed on every amount change so the VAT label stays visible once a rate exists.
    updateVatUi();
  }

  private final class ContinuePressedAction implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      hideKeyboard();
      if (mSelectedVat == null) {
        // Returns quietly, with no message, when no rate has been chosen.
        return;
      }
      byte[] image = {};

      String productName = mProductDescriptionView.getText().toString();
      // Only an empty string is replaced; a name of spaces alone is sent as typed.
      if (productName.isEmpty()) {
        productName = getString(R.string.basket_custom_product_title);
      }

      Product product = new Product(productName, image, IMG_FORMAT);
      int vat = getSelectedVat();
      long amount = mNumPadProcessor.getAmount();

      PaymentInputData data = new PaymentInputData.Builder(amount, mCurrency).product(product).vat(vat).build();

      sendPaymentInputDataToController(data);

      // Resetting after the hand-off lets the next product start from zero with the default rate.
      clearData();
    }

    private void sendPaymentInputDataToController(PaymentInputData paymentInputData) {
      Fragment parentFragment = getParentFragment();
      // A missing parent also fails the instanceof test, so both cases throw
      // IllegalArgumentException.
      Preconditions.checkArgument(parentFragment instanceof PaymentInputController,
          "Product entry fragment not attached or attached to a fragment"
              + "not supporting payment input: this shouldn't happen");
      sendPaymentInputDataToController((PaymentInputController) parentFragment, paymentInputData);
    }

    private void sendPaymentInputDataToController(PaymentInputController paymentInputController,
                                                  PaymentInputData paymentInputData) {
      paymentInputController.processPaymentInput(paymentInputData);
    }
  }

  private final class CameraPressedAction implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Launched on the activity rather than on this fragment.
      CodeScannerUtil.startBarcodeScanner(getActivity(), 113);
    }
  }

}
