/*
 * Shows the receipt for a finished transaction with send, skip and optional print actions.
 * newInstance packs the transaction data, transaction state and two flags into the arguments
 * Bundle. onCreate takes the payment UI controller from the host activity. onCreateView reads the
 * arguments, picks one of two layouts and wires the send and skip buttons. onActivityCreated
 * injects the fields and sets up the print button; with session data present it pushes print
 * information into a behavior subject and fills the views, and without it it logs out. Injected
 * fields are set only after onCreateView, so view creation uses getResources rather than
 * mResources.
 */
package de.raltenia.payment.ui.payment;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.event.receipt.ReceiptSkipEvent;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.SessionData.SessionVatData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData.TransactionPurchaseOrderItemData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfDecision;
import de.raltenia.payment.logic.shelf.extended.adapter.ProductSalesSlipAdapter;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.capability.LocalUiControllerCapable;
import de.raltenia.payment.ui.controller.LocalUiController;
import de.raltenia.payment.ui.controller.payment.PaymentUiController;
import de.raltenia.payment.ui.controller.printer.PrintButtonController;
import de.raltenia.payment.ui.controller.printer.PrintReceiptInformation;
import de.raltenia.payment.ui.general.TransactionDataView;
import de.raltenia.payment.ui.printer.SearchPrinterDialogFragment;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.util.Collection;

import javax.inject.Inject;

import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class ReceiptFragment extends Fragment implements SearchPrinterDialogFragment.PrinterSelectionResultListener {

	/**
	 * Argument keys; each getter must read its value with the getter matching the put call,
	 * Parcelable for the data and Serializable for the state.
	 */
	private static final String ARG_REGISTER_ENABLED = "arg_register_enabled";
	private static final String ARG_IS_PRINTING_ENABLED = "printing_enabled";
	private static final String ARG_TRANSACTION_DATA = "arg_transaction_data";
	private static final String ARG_TRANSACTION_STATE = "arg_transaction_state";

	@Inject
	Resources mResources;

	@Inject
	TransactionVatHelper mVatHelper;

	@Inject
	EventBus mEventBus;

	@Inject
	SessionDataController mSessionDataController;

	@Inject
	LogoutController mLogoutController;

	private PaymentUiController mPaymentUiController;
	private PrintButtonController mPrintButtonController;

	/**
	 * Starts with an absent value, so a print controller subscribed before session data arrives
	 * first sees absent and later the most recent receipt information.
	 */
	private final Subject<Optional<PrintReceiptInformation>, Optional<PrintReceiptInformation>> mReceiptDataSubject =
			BehaviorSubject.create(Optional.<PrintReceiptInformation>absent());

	/**
	 * The public no-argument constructor lets the framework re-create the fragment and lets the
	 * injection adapter's get build one.
	 */
	public ReceiptFragment() {
	}

	/**
	 * Arguments set here survive re-creation, unlike constructor parameters.
	 */
	public static ReceiptFragment newInstance(boolean registerEnabled, TransactionData transactionData,
			TransactionState transactionState, boolean printingEnabled) {
		Bundle arguments = buildReceiptFragmentArguments(registerEnabled, transactionData, transactionState,
				printingEnabled);
		ReceiptFragment receiptFragment = new ReceiptFragment();
		receiptFragment.setArguments(arguments);
		return receiptFragment;
	}

	/**
	 * Build arguments for this ReceiptFragment.
	 *
	 * @param registerEnabled
	 * 		is the shopping cart enabled
	 * @param transactionData
	 * 		Transaction Data for which the receipt should be shown
	 * @param transactionState
	 * 		Transaction State for which the receipt should be shown
	 * @param isPrintingEnabled
	 * 		is printing enabled
	 */
	protected static Bundle buildReceiptFragmentArguments(boolean registerEnabled, TransactionData transactionData,
			TransactionState transactionState, boolean isPrintingEnabled) {
		// Both checks throw NullPointerException before anything is written, so the getters can
		// assume the values are there.
		checkNotNull(transactionData);
		checkNotNull(transactionState);

		Bundle arguments = new Bundle();

		setTransactionArguments(arguments, registerEnabled, transactionData, transactionState);
		arguments.putBoolean(ARG_REGISTER_ENABLED, registerEnabled);
		arguments.putBoolean(ARG_IS_PRINTING_ENABLED, isPrintingEnabled);
		return arguments;
	}


	private static void setTransactionArguments(Bundle arguments, boolean registerEnabled, TransactionData transactionData,
			TransactionState transactionState) {
		arguments.putBoolean(ARG_REGISTER_ENABLED, registerEnabled);
		arguments.putParcelable(ARG_TRANSACTION_DATA, transactionData);
		arguments.putSerializable(ARG_TRANSACTION_STATE, transactionState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		// A retained instance is not re-created with its activity, so onCreate and
		// mPaymentUiController survive configuration changes, while onCreateView and
		// onActivityCreated run again against the new activity.
		setRetainInstance(true);

		LocalUiController localUiController;
		// A host that is not LocalUiControllerCapable turns the ClassCastException into a
		// RuntimeException naming the required interface.
		try {
			LocalUiControllerCapable localUiControllerCapable = (LocalUiControllerCapable) activity;
			localUiController = localUiControllerCapable.getLocalUiController();
		} catch (ClassCastException e) {
			throw new RuntimeException("Activity must implement " + LocalUiControllerCapable.class.getSimpleName() + " interface");
		}
		mPaymentUiController = localUiController.getPaymentUiController();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept as a separate protected hook so subclasses can change the post-creation work
		// without overriding the lifecycle method.
		onPostActivityCreated(savedInstanceState);
	}

	/**
	 * Each call emits a new Optional into the subject, replacing the value that print controllers
	 * see.
	 */
	protected void updateReceiptDataForPrinting(AccountData accountData, MerchantData merchant, TransactionData transactionData,
			SessionData.SessionVatData vatData) {
		mReceiptDataSubject.onNext(Optional.of(
				PrintReceiptInformation.create(merchant, accountData, transactionData, vatData, false)));
	}

	protected void onPostActivityCreated(Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Injection must come before initializePrintButton, because isDHLAccountEnabled reads
		// mSessionDataController; a host that cannot inject fails here with
		// IllegalArgumentException.
		checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
		((InjectCapable) activity).inject(this);

		// The cast throws ClassCastException if the host is InjectCapable but not a
		// ToplevelActivity.
		initializePrintButton((ToplevelActivity) activity);

		Optional<SessionData> sessionDataOpt = mSessionDataController.getCurrentSessionData();

		if (sessionDataOpt.isPresent()) {
			SessionData sessionData = sessionDataOpt.get();

			MerchantData merchantData = sessionData.merchantData();
			AccountData accountData = sessionData.accountData();
			SessionVatData vatData = sessionData.vatData();

			updateReceiptDataForPrinting(accountData, merchantData, getTransactionData(), vatData);

			// getView returns the root view created in onCreateView, which has already run at this
			// point.
			View rootView = getView();
			updateUI(rootView, accountData, merchantData, getTransactionData(), getTransactionState(), vatData);
		} else {
			// No session data available: log out with an alert.
			mLogoutController.logoutWithAlert();
		}
	}

	/**
	 * Initializes the print button. Hides the print button frame if disabled.
	 */
	protected void initializePrintButton(ToplevelActivity activity) {
		checkNotNull(activity);

		int printFrameVisibility;
		// The frame is looked up in the activity, not in this fragment's view.
		ViewGroup printButtonFrame = (ViewGroup) activity.findViewById(R.id.print_frame);

		// The frame is visible only when the printing flag is true and isDHLAccountEnabled is
		// false; for example, printing enabled with a merchant where that method returns true
		// gives GONE, and mPrintButtonController stays null.
		if (isPrintingEnabled() && !isDHLAccountEnabled()) {
			printFrameVisibility = View.VISIBLE;

			// The controller receives the subject, so it has the receipt data emitted later in
			// onPostActivityCreated.
			PrintButtonController printButtonController =
					activity.getLocalUiController().createPrintButtonController(mReceiptDataSubject);
			checkNotNull(printButtonController, "Print button controller not initialized");

			checkNotNull(printButtonFrame, "Print button frame not found");

			initPrintButton(printButtonFrame, printButtonController);
			// Kept so that onPrinterSelected can forward printer choices.
			mPrintButtonController = printButtonController;
		} else {
			printFrameVisibility = View.GONE;
		}

		printButtonFrame.setVisibility(printFrameVisibility);
	}

	/**
	 * Printing defaults to enabled when there are no arguments or the flag was never stored.
	 */
	private boolean isPrintingEnabled() {
		Bundle arguments = getArguments();
		if (arguments == null || !arguments.containsKey(ARG_IS_PRINTING_ENABLED)) {
			return true;
		}
		return arguments.getBoolean(ARG_IS_PRINTING_ENABLED);
	}

	// printing is disabled when the dhl account is enabled
	private boolean isDHLAccountEnabled() {
		Optional<SessionData> sessionData = this.mSessionDataController.getCurrentSessionData();
		// Returns false when there is no current session.
		return sessionData.isPresent() && sessionData.get().merchantData().isDHLAccountEnabled();
	}

	@Override
	public void onPrinterSelected(PrinterInfo printer) {
		PrintButtonController printButtonController = mPrintButtonController;
		// When the print button was never set up, the controller is null and the selection is
		// dropped.
		if (mPrintButtonController != null) {
			printButtonController.onPrinterSelected(printer);
		}
	}

	protected void fillProductList(ListView listView, String countryCode,
			Collection<TransactionPurchaseOrderItemData> products, SessionVatData vatData) {
		// A missing list view is tolerated and nothing is filled; a null country code is passed to
		// the formatter as an empty string.
		if (listView != null) {
			AmountFormatter amountFormatter = AmountFormatter.newInstance(countryCode == null ? "" : countryCode);
			ProductSalesSlipAdapter adapter = new ProductSalesSlipAdapter(getActivity(), amountFormatter, products, vatData);
			listView.setAdapter(adapter);
		}
	}

	protected void createButtonViews(ViewStub stub) {
		// A ViewStub can be inflated only once, and inflating it replaces the stub in the
		// hierarchy.
		stub.setLayoutResource(R.layout.receipt_buttons);
		View inflated = stub.inflate();
		View sendReceiptButton = inflated.findViewById(R.id.send_button);
		View skipReceiptButton = inflated.findViewById(R.id.skip_button);

		// The email is read once, when the views are created; it is null when the controller has
		// none, and the click action keeps that value.
		final String customerMail = this.getEmail();

		View.OnClickListener sendReceiptAction = new SendReceiptAction(this, customerMail);
		View.OnClickListener skipButtonAction = new SkipReceiptAction(this);

		sendReceiptButton.setOnClickListener(sendReceiptAction);

		skipReceiptButton.setOnClickListener(skipButtonAction);
	}

	protected void initPrintButton(ViewGroup printButtonFrame, PrintButtonController printButtonController) {
		// The frame, button id and progress id are handed to the controller, which sets up the
		// print UI inside the frame.
		printButtonController.initPrintButtonUi(printButtonFrame, R.id.print_button, R.id.print_progress);
	}

	private String getEmail() {
		Optional<String> customerEmail = mPaymentUiController.getCustomerEmail();
		return customerEmail.orNull();
	}

	private boolean isRegisterEnabled() {
		// Unlike isPrintingEnabled, this assumes the arguments exist and throws
		// NullPointerException otherwise.
		return getArguments().getBoolean(ARG_REGISTER_ENABLED);
	}

	private TransactionData getTransactionData() {
		TransactionData transactionData = getArguments().getParcelable(ARG_TRANSACTION_DATA);
		// Fails with a NullPointerException and this message if the fragment was created without
		// arguments from buildReceiptFragmentArguments.
		checkNotNull(transactionData, "Transaction data argument is never supposed to be null");

		return transactionData;
	}

	private TransactionState getTransactionState() {
		TransactionState transactionState = (TransactionState) getArguments().getSerializable(ARG_TRANSACTION_STATE);
		checkNotNull(transactionState, "Transaction state argument is never supposed to be null");

		return transactionState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TransactionData transactionData = getTransactionData();
		boolean registerEnabled = isRegisterEnabled();

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View rootView = createRootView(registerEnabled, transactionData, container, false);

		// The host must be an AppCompatActivity, or the cast throws ClassCastException.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		actionBar.setTitle(getResources().getString(R.string.receipt_title));

		return rootView;
	}

	private boolean isRegisterTransaction(TransactionData transactionData) {
		// A transaction counts as a register transaction when it carries order data.
		return transactionData.orderData().isPresent();
	}

	protected View createRootView(boolean shoppingCartEnabled, TransactionData transactionData, ViewGroup container,
			boolean attachToRoot) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The force_portrait resource flag is passed on as the phone indicator for the layout
		// decision.
		boolean isPhone = getResources().getBoolean(R.bool.force_portrait);
		ExtendedShelfDecision extendedShelfDecision = new ExtendedShelfDecision(shoppingCartEnabled, isPhone);
		View rootView;

		// The sales-slip layout is used only when the decision allows the extended shelf and the
		// transaction has order data; otherwise the plain receipt layout is used.
		if (extendedShelfDecision.startExtendedShelf() && isRegisterTransaction(transactionData)) {
			// The container is cleared before inflating so the wider sales-slip layout does not
			// sit next to existing child views.
			container.removeAllViews();
			rootView = inflater.inflate(R.layout.receipt_with_sales_slip, container, attachToRoot);

			// remove the padding of the base layout so the sales slip can use the available space
			View receiptBaseLayout = rootView.findViewById(R.id.receipt_base_layout);
			receiptBaseLayout.setPadding(0, 0, 0, 0);
		} else {
			rootView = inflater.inflate(R.layout.receipt, container, attachToRoot);
		}

		// Both layouts must contain buttons_stub, because createButtonViews uses the stub without
		// a null check.
		ViewStub stub = (ViewStub) rootView.findViewById(R.id.buttons_stub);
		createButtonViews(stub);
		return rootView;
	}

	private void updateUI(View rootView, AccountData accountData, MerchantData merchantData, TransactionData transactionData,
			TransactionState transactionState, SessionVatData sessionVatData) {
		checkNotNull(merchantData);
		checkNotNull(transactionData);
		checkNotNull(transactionState);

		// mResources and mVatHelper are used here, so updateUI must run only after injection.
		TransactionDataView transactionDataView = (TransactionDataView) rootView.findViewById(R.id.transaction_data_container);
		transactionDataView
				.setData(accountData, merchantData, transactionData, sessionVatData, mResources, Picasso.with(getActivity()),
						mVatHelper);

		boolean showRemovableStorageMedia = false;

		// The removable storage media indicator is always passed as hidden on the receipt.
		transactionDataView.fillIconizedPaymentState(transactionState, showRemovableStorageMedia);

		ListView salesSlipListView = (ListView) rootView.findViewById(R.id.sales_slip_listview);

		Optional<TransactionOrderData> transactionOrderDataOpt = transactionData.orderData();
		// Only register transactions have purchase order items to list in the sales slip.
		if (transactionOrderDataOpt.isPresent()) {
			TransactionOrderData transactionOrderData = transactionOrderDataOpt.get();
			Collection<TransactionPurchaseOrderItemData> transactionPurchaseOrderItemData =
					transactionOrderData.purchaseOrderData().items();
			fillProductList(salesSlipListView, transactionData.paymentCountry(), transactionPurchaseOrderItemData, sessionVatData);
		}

		addPaddingToLandscapeNonRegisterTransactions(rootView);
	}

	/**
	 * The static nested class holds an explicit fragment reference instead of an implicit outer
	 * instance.
	 */
	public static final class SkipReceiptAction implements View.OnClickListener {

		private final ReceiptFragment fragment;

		public SkipReceiptAction(ReceiptFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.skipReceipt();
		}
	}

	/**
	 * The email is captured when the listener is built and may be null.
	 */
	public static final class SendReceiptAction implements View.OnClickListener {

		private final ReceiptFragment mFragment;
		private final String mEmail;

		public SendReceiptAction(ReceiptFragment fragment, String email) {
			this.mFragment = fragment;
			this.mEmail = email;
		}

		@Override
		public void onClick(View v) {
			mFragment.showEmailInput(mEmail);
		}
	}

	/**
	 * Adds landscape padding to the receipt views when the register is not enabled.
	 *
	 * @param rootView
	 * 		of receipt view
	 */
	private void addPaddingToLandscapeNonRegisterTransactions(final View rootView) {
		// When the register is disabled, all five views get side padding; each must exist in the
		// inflated layout, or setPadding throws NullPointerException.
		if (!isRegisterEnabled()) {
			setLandscapePadding(rootView.findViewById(R.id.receipt_sum));
			setLandscapePadding(rootView.findViewById(R.id.payment_state));
			setLandscapePadding(rootView.findViewById(R.id.refund_data_container));
			setLandscapePadding(rootView.findViewById(R.id.general_transaction_data));
			setLandscapePadding(rootView.findViewById(R.id.buttons_stub));
		}
	}

	private void setLandscapePadding(View view) {
		// getDimension returns pixels as a float, and the cast drops the fraction (24.6 becomes
		// 24); top and bottom are set to 0, replacing any vertical padding.
		view.setPadding((int) getResources().getDimension(R.dimen.landscape_margin), 0,
				(int) getResources().getDimension(R.dimen.landscape_margin), 0);
	}

	protected void showEmailInput(String email) {
		// The transaction id is read from the arguments again, and the dialog is shown under this
		// fragment's tag.
		SendWebReceiptDialog sendWebReceiptDialog = SendWebReceiptDialog.newInstance(email, getTransactionData().id());
		sendWebReceiptDialog.show(getActivity().getSupportFragmentManager(), getTag());
	}

	public void skipReceipt() {
		ReceiptSkipEvent skipEvent = new ReceiptSkipEvent();
		// Skipping only posts a ReceiptSkipEvent on the bus; what happens next depends on the bus
		// subscribers.
		mEventBus.post(skipEvent);
	}

}
