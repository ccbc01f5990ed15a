/*
 * Payment screen fragment that hosts three child fragments (product entry, basket and product
 * shelf) and toggles between a manual-entry view and a shelf view. newInstance packs the amount,
 * description, country, currency code, VAT data and initial input data into arguments. onCreate
 * reads the PaymentMethodController from the PaymentActivity host, rebuilds the currency and a
 * descending set of VAT rates, and restores the saved display mode. onActivityCreated injects the
 * fragment, finds or creates the child fragments and hands the VAT rates to the entry fragment.
 * Payment runs from a button click, to method selection through the controller, to onStartPayment,
 * which forwards the stored input data to the host activity. The StartPaymentListener is
 * registered only between onResume and onPause.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.controller.PaymentInputController;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.PaymentMethodController;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.data.CustomProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.payment.AmountWarningDialogFragment;
import de.raltenia.payment.ui.payment.CardReaderStateListenerFragment;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.payment.PaymentMethodSelectionListener;
import de.raltenia.payment.ui.util.BasketVatHelper;
import de.talnetec.androidphone.R;

import java.util.Currency;
import java.util.Set;

import javax.inject.Inject;

public class ProductPaymentFragment extends CardReaderStateListenerFragment implements PaymentInputController, PaymentMethodController.StartPaymentListener, OnPaymentButtonClickedListener, ShelfPaymentSwitcher, PaymentMethodSelectionListener {

	private static final String LOG_TAG = ProductPaymentFragment.class.getSimpleName();

	/**
	 * PAYMENT shows the entry container and PRODUCTS shows the shelf container. The chosen mode is
	 * persisted so that it survives recreation.
	 */
	public enum DisplayMode {
		PAYMENT, PRODUCTS
	}

	@Inject
	ProductBasketState mProductBasketState;

	private PaymentMethodController mPaymentMethodController;
	private FrameLayout mProductEntryContainer;
	private FrameLayout mProductShelfContainer;
	private ProductEntryFragment mProductEntryFragment;
	private ProductBasketFragment mProductBasketFragment;
	/**
	 * Distinct VAT rates taken from the vats argument, highest first. The set is empty when that
	 * argument is missing.
	 */
	private ImmutableSortedSet<Integer> mProductVats;
	/**
	 * Label for each Vat, used to turn a numeric rate back into a label when a custom product is
	 * added to the basket.
	 */
	private ImmutableMap<Vat, String> mVatSessionData;
	private String mCountryCode;
	private Currency mCurrency;
	private ProductShelfFragment mProductShelfFragment;
	/**
	 * Starts as the argument value and is replaced on every payment button click. onStartPayment
	 * sends whichever value is current.
	 */
	private PaymentInputData mPaymentInputData;
	private DisplayMode mDisplayMode;

	public static ProductPaymentFragment newInstance(long amountEntered,
													 String description,
													 String countryCode,
													 Currency currency,
													 SessionData.SessionVatData vats,
													 PaymentInputData paymentInputData) {

		// A null currency fails here with NullPointerException, before any arguments are built.
		Preconditions.checkNotNull(currency, "Can not continue with null currency");
		Bundle bundle = new Bundle();

		/* Those values stay constant for the view. */
		bundle.putLong("amount", amountEntered);
		bundle.putString("description", description);
		bundle.putString("country_code", countryCode);
		bundle.putParcelable("vats", vats);
		// Only the currency code is stored. onCreate rebuilds the Currency with
		// Currency.getInstance, which throws for an unknown code.
		bundle.putString("currency_code", currency.getCurrencyCode());
		bundle.putParcelable("payment_input_data", paymentInputData);

		/*
		 * We delay until onCreate() the acquisition of the payment method controller and the
		 * computing of some data we pass to the entry fragments.
		 */
		ProductPaymentFragment paymentFragment = new ProductPaymentFragment();
		paymentFragment.setArguments(bundle);
		return paymentFragment;
	}

	public boolean onBackPressed() {

		// In PAYMENT mode back switches to the shelf and returns false. In any other mode the
		// entry fragment decides, and its result is returned unchanged.
		switch(mDisplayMode) {
			case PAYMENT:
				switchToShelf();
				return false;
			default:
				return mProductEntryFragment.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A host that is not a PaymentActivity is reported as a RuntimeException that carries
			// a clearer message than the raw ClassCastException.
			mPaymentMethodController = ((PaymentActivity) getActivity()).getPaymentMethodController();
		} catch (ClassCastException cce) {
			throw new RuntimeException("ProductPaymentFragment may belong only to payment activity");
		}

		Bundle args = getArguments();
		String currencyCode = args.getString("currency_code");
		Preconditions.checkNotNull(currencyCode, "Can not continue with null currency");

		mCountryCode = args.getString("country_code");
		mCurrency = Currency.getInstance(currencyCode);

		SessionData.SessionVatData vats = args.getParcelable("vats");
		if (vats != null) {
			mVatSessionData = vats.vatLabelsByVat();

			// Duplicates collapse in the set before sorting, for example rates 19, 7 and 19 become
			// {7, 19} and then [19, 7] after descendingSet.
			Set<Integer> vatRates = Sets.newHashSet();
			for (ProductVat productVat : vats.vats()) {
				vatRates.add(productVat.getRate());
			}

			// reverse the ordering : higher VAT first
			mProductVats = ImmutableSortedSet.copyOf(vatRates).descendingSet();

		} else {
			// With an empty set, the later initializeProductUi call fails its non-empty check.
			mProductVats = ImmutableSortedSet.of();
		}

		// The last mode saved in preferences is reapplied. Going through setDisplayMode writes it
		// back and refreshes the toolbar menu.
		setDisplayMode(PreferencesHelper.getRegisterDisplayMode(getActivity()));

		mPaymentInputData = args.getParcelable("payment_input_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu is never called and the mode-switch items do not
		// appear.
		setHasOptionsMenu(true);
		// The host must be a DrawerNavigationActivity, otherwise a ClassCastException is thrown.
		DrawerNavigationActivity drawerNavigationActivity = (DrawerNavigationActivity) getActivity();
		drawerNavigationActivity.setNavDrawerEnabled(true, R.drawable.ic_burger);

		View payment = inflater.inflate(R.layout.product_new_payment, container, false);

		mProductEntryContainer = (FrameLayout) payment.findViewById(R.id.product_entry_fragment_container);
		mProductShelfContainer = (FrameLayout) payment.findViewById(R.id.product_category_fragment_container);

		// hide the container that doesn't belong to the current display mode
		if(mDisplayMode == DisplayMode.PRODUCTS) {
			// INVISIBLE rather than GONE keeps both containers laid out, so switching modes only
			// flips visibility.
			mProductEntryContainer.setVisibility(View.INVISIBLE);
		} else {
			mProductShelfContainer.setVisibility(View.INVISIBLE);
		}

		return payment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");

		((InjectCapable) activity).inject(this);

		Bundle args = getArguments();
		long amountEntered = args.getLong("amount");
		String description = args.getString("description");

		FragmentManager routingFragmentManager = getChildFragmentManager();

		// Even on a fresh start, existing children are looked up first, and only the missing ones
		// are added in one transaction.
		if (savedInstanceState == null) {
			mProductEntryFragment = (ProductEntryFragment) routingFragmentManager.findFragmentById(R.id.product_entry_fragment_container);
			mProductBasketFragment = (ProductBasketFragment) routingFragmentManager.findFragmentById(R.id.basket_fragment);
			mProductShelfFragment = (ProductShelfFragment) routingFragmentManager.findFragmentById(R.id.product_category_fragment_container);

			FragmentTransaction fragmentsAddTransaction = routingFragmentManager.beginTransaction();

			if (mProductEntryFragment == null) {
				mProductEntryFragment = ProductEntryFragment.newInstance(amountEntered,
						description,
						mCountryCode,
						mCurrency);

				fragmentsAddTransaction.add(R.id.product_entry_fragment_container, mProductEntryFragment);
			}

			if(mProductBasketFragment == null) {
				mProductBasketFragment = ProductBasketFragment.newInstance(mCountryCode, mCurrency);
				fragmentsAddTransaction.add(R.id.basket_fragment, mProductBasketFragment);
			}

			if(mProductShelfFragment == null) {
				mProductShelfFragment = ProductShelfFragment.newInstance(mCountryCode, mPaymentInputData);
				fragmentsAddTransaction.add(R.id.product_category_fragment_container, mProductShelfFragment);
			} else {
				// An existing shelf is not replaced but is given the current input data instead.
				mProductShelfFragment.updateBasket(mPaymentInputData);
			}

			// The shared basket is cleared only when at least one child is newly added. If all
			// three already existed, the basket is kept.
			if (!fragmentsAddTransaction.isEmpty()) {
				mProductBasketState.clearBasket();
				fragmentsAddTransaction.commit();
			}
		} else {
			// After recreation the child fragment manager restores the children itself, so only
			// the references are reacquired.
			mProductEntryFragment = (ProductEntryFragment) routingFragmentManager.findFragmentById(R.id.product_entry_fragment_container);
			mProductBasketFragment = (ProductBasketFragment) routingFragmentManager.findFragmentById(R.id.basket_fragment);
			mProductShelfFragment = (ProductShelfFragment) routingFragmentManager.findFragmentById(R.id.product_category_fragment_container);
		}

		// This runs on both paths and needs mProductEntryFragment to be non-null.
		initializeProductUi(mProductVats);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Before onCreateView has run the containers are null, and the menu is left untouched.
		if (mProductEntryContainer != null) {
			menu.clear();
			inflater.inflate(R.menu.payment_menu, menu);

			// The item for the mode already shown is hidden, so only a switch to the other mode is
			// offered. For example, PAYMENT hides switch_to_payment.
			switch(mDisplayMode) {
				case PAYMENT:
					menu.findItem(R.id.switch_to_payment).setVisible(false);
					break;
				case PRODUCTS:
					menu.findItem(R.id.switch_to_product).setVisible(false);
					break;
				default:
					menu.findItem(R.id.switch_to_payment).setVisible(false);
					menu.findItem(R.id.switch_to_product).setVisible(false);
			}
		}
	}

	@Override
	public void processPaymentInput(PaymentInputData paymentInputData) {
		Preconditions.checkNotNull(paymentInputData);

		// Optional.get throws IllegalStateException when the input data carries no product.
		Product product = paymentInputData.getProduct().get();
		Optional<Integer> optVat = paymentInputData.getProductVat();
		Preconditions.checkArgument(optVat.isPresent(),
				"Unknown VAT product processing isn't supported ; probably an internal error");

		long totalPrice = paymentInputData.getAmount();

		Optional<ProductBasketFragment> optBasketFragment = getBasketFragment();
		// A missing basket fragment, or one of the wrong type, stops processing with
		// IllegalArgumentException.
		Preconditions.checkArgument(optBasketFragment.isPresent(),
				"Basket fragment not found ; this isn't supported");

		// The entered amount becomes the price of a one-off variant, and the VAT rate is
		// translated into its session label through mVatSessionData.
		ProductVariant productVariant = CustomProductVariant.newInstance(
				product.getDescription(),
				totalPrice,
				BasketVatHelper.getLabelFromRate(optVat.get(), mVatSessionData));

		// Adding to the shared basket state is what makes the new variant visible to the other
		// basket users.
		mProductBasketState.addVariant(productVariant);
	}

	private void initializeProductUi(ImmutableSortedSet<Integer> productVatRates) {
		Preconditions.checkNotNull(productVatRates);
		// A null set throws NullPointerException and an empty set throws IllegalArgumentException.
		Preconditions.checkArgument(!productVatRates.isEmpty());
		mProductEntryFragment.setVats(productVatRates);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning false for unknown items lets the activity or other fragments handle them.
		boolean handled = true;
		if (item.getItemId() == R.id.switch_to_product) {
			switchToShelf();
		} else if (item.getItemId() == R.id.switch_to_payment) {
			switchToPaymentInput();
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// This is paired with the registration in onResume, so onStartPayment only arrives while
		// the fragment is resumed.
		mPaymentMethodController.unregisterStartPaymentListener();
	}

	@Override
	public void onPaymentButtonClicked(PaymentInputData paymentInputData) {

		// The data is kept so that the later method selection and onStartPayment both use it.
		mPaymentInputData = paymentInputData;
		mPaymentMethodController.showPaymentMethodSelectionDialog(getActivity().getSupportFragmentManager());
	}

	@Override
	public void onPaymentMethodSelected(CardReaderType cardReaderType) {
		// A selection that arrives while no input data is held is ignored.
		if (mPaymentInputData != null) {
			mPaymentMethodController.onPaymentMethodSelected(getActivity(), this, cardReaderType, mPaymentInputData, mCountryCode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaymentMethodController.registerStartPaymentListener(this);
	}

	/**
	 *
	 * @return the basket fragments, if existing and of the proper type
	 */
	protected Optional<ProductBasketFragment> getBasketFragment() {

		// The result is absent both when the container is empty and when it holds another type,
		// and a warning is logged only for the other type.
		Fragment basketFragment = getChildFragmentManager().findFragmentById(R.id.basket_fragment);
		if (basketFragment != null && !(basketFragment instanceof ProductBasketFragment)) {
			Log.w(LOG_TAG, "Basket fragment container contains a fragment of another type ;" +
					" this is unexpected");
			return Optional.absent();
		}

		return Optional.fromNullable((ProductBasketFragment) basketFragment);
	}

	/**
	 * Sets the current displaymode, remembers it in the preferences and invalidates the options
	 * menu (the toolbar).
	 * @param displayMode
	 */
	private void setDisplayMode(DisplayMode displayMode) {
		// remember the setting
		PreferencesHelper.setRegisterDisplayMode(getActivity(), displayMode);

		// The mode is saved to preferences before the field is set, so the next onCreate restores
		// it.
		mDisplayMode = displayMode;

		// current implementation switches the toolbar menu item
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void switchToPaymentInput() {
		// The containers are set in onCreateView, so this must not be called before the view
		// exists.
		mProductShelfContainer.setVisibility(View.INVISIBLE);
		setDisplayMode(DisplayMode.PAYMENT);
		mProductEntryContainer.setVisibility(View.VISIBLE);
	}

	public void switchToShelf() {
		mProductEntryContainer.setVisibility(View.INVISIBLE);
		setDisplayMode(DisplayMode.PRODUCTS);
		mProductShelfContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStartPayment() {
		// The data goes to the host activity as a PaymentInputController, not to this fragment's
		// processPaymentInput.
		sendPaymentInputDataToController(mPaymentInputData);
	}

	/**
	 * Sends the input data to a controller supplied by the parent activity.
	 */
	private void sendPaymentInputDataToController(PaymentInputData paymentInputData) {
		FragmentActivity attachedActivity = getActivity();
		// IllegalArgumentException is thrown when the fragment is detached (null activity) or when
		// the host cannot take payment input.
		Preconditions.checkArgument(attachedActivity instanceof PaymentInputController,
				"Product entry fragment not attached or attached to an activity not supporting" +
						" payment input: this shouldn't happen");

		sendPaymentInputDataToController((PaymentInputController) attachedActivity,
				paymentInputData);
	}

	private void sendPaymentInputDataToController(PaymentInputController controller,
												  PaymentInputData paymentInputData) {
		controller.processPaymentInput(paymentInputData);
	}

	public void updateDescription(String newDescription) {
		// This works only after onActivityCreated has set mProductEntryFragment.
		mProductEntryFragment.updateDescription(newDescription);
	}

	@Override
	public void onError(String title, String msg) {

		// The host must be a ToplevelActivity to show the alert.
		ToplevelActivity activity = (ToplevelActivity) getActivity();
		activity.showAlertDialog(title, msg);
	}

	@Override
	public void onAmountOutOfBounds(boolean equalOrBelowLimit, long limit,
									String cardReaderName, String countryCode) {

		// The limit is formatted with the country's formatter and currency symbol and then shown
		// in a warning dialog, using the dialog's LOG_TAG as the fragment tag.
		AmountFormatter amountFormatter = AmountFormatter.newInstance(countryCode);
		String formattedAmount = amountFormatter.withCurrencySymbol(limit);

		AmountWarningDialogFragment amountWarningDialogFragment = AmountWarningDialogFragment.
				newInstance(equalOrBelowLimit, formattedAmount, cardReaderName);
		amountWarningDialogFragment.show(getFragmentManager(), AmountWarningDialogFragment.LOG_TAG);
	}
	
}
