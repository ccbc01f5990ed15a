/*
 * Shows the account settings screen: about, printer settings, refund pincode, support, rating,
 * terminal management, reader selection and an orientation checkbox. onCreate wires the fixed
 * buttons and hides the reader and terminal items. onResumeFragments reads the current session,
 * reconnects a reader saved for the merchant if none is connected, and calls updateMerchantViews
 * to reveal items according to the account and merchant data. A reader picked in
 * ReaderChoiceFragment comes back through onReaderTypeChanged, which switches readers and on
 * success refreshes the chip-reader items. Progress requests show a non-cancelable dialog that
 * closes when the request reports it has finished.
 */
package de.raltenia.payment.ui.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.CardReaderUtils;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfDecision;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.about.AccountAboutActivity;
import de.raltenia.payment.ui.about.TermsAndConditionsActivity;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.raltenia.payment.ui.printer.PrinterSettingsActivity;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;
import de.raltenia.payment.ui.rating.RatingView;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.terminal.TerminalManagementActivity;
import de.raltenia.payment.ui.util.TalnetecUtils;
import de.talnetec.androidphone.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class AccountActivity extends DrawerNavigationActivity implements ReaderChoiceFragment.ReaderTypeChangedListener {
	private static final String LOG_TAG = AccountActivity.class.getSimpleName();
	private static final String TAG = AccountActivity.class.getSimpleName();
	
	/**
	 * Filled by AccountActivity$$InjectAdapter.injectMembers; mRatingButtonPresenter is read in
	 * onCreate, so injection must have happened by then.
	 */
	@Inject
	Resources mResources;
	@Inject
	EventTracker mEventTracker;
	@Inject
	RatingButtonPresenter mRatingButtonPresenter;
	/**
	 * Kept as fields because updateMerchantViews and updateReaderItems change their visibility
	 * after onCreate.
	 */
	private View mManageTerminalsView;
	private View mReaderItemDivider;
	private TextView mSetCardReaderButton;
	private View mSetCardReaderDivider;

	/**
	 * Both finish callbacks close the dialog the same way, whether the progress ends normally or
	 * at once.
	 */
	private final class ProgressDismissListener implements ProgressRequest.OnProgressFinishedListener {
		@Override
		public void onProgressFinished(){
			dismissProgress();
		}
		@Override
		public void onProgressFinishedNow() {
			dismissProgress();
		}
	}

	@Override
	public void showProgressDialog(String title) {
		ProgressDialogFragment pdf = ProgressDialogFragment.newInstance(title);
		// The user cannot dismiss the dialog; it closes only through dismissProgress when the
		// ProgressDismissListener fires.
		pdf.setCancelable(false);
		pdf.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
	}
	@Override
	public boolean handleRequest(Request request) {
		// Only ProgressRequest is handled here; any other request returns false so the caller can
		// handle it elsewhere.
		boolean requestHandled = false;
		if (request instanceof ProgressRequest) {
			ProgressRequest progressRequest = (ProgressRequest) request;
			String progressPresentationTitle = progressRequest.getTitle();
			// The listener is registered before the dialog is shown, so a finish event arriving
			// right afterwards still closes it.
			progressRequest.getProgressEventHandler().registerProgressFinishedListener(new ProgressDismissListener());
			showProgressDialog(progressPresentationTitle);
			requestHandled = true;
		}
		return requestHandled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateActivityView(R.layout.account);
		this.setTitle(getResources().getString(R.string.account_title));

		findViewById(R.id.about_button).setOnClickListener(new OpenAboutAction());
		findViewById(R.id.printer_settings_button).setOnClickListener(new OpenPrinterSettingsAction());
		findViewById(R.id.refund_pincode_button).setOnClickListener(new OpenPincodeAction());
		findViewById(R.id.rate_us_button).setOnClickListener(new GoToGooglePlay());

		mManageTerminalsView = findViewById(R.id.manage_terminals_button);
		mManageTerminalsView.setVisibility(View.GONE);
		mManageTerminalsView.setOnClickListener(new OpenTerminalManagment());
		mReaderItemDivider = findViewById(R.id.reader_item_divider);
		mSetCardReaderButton = (TextView) findViewById(R.id.set_reader_type_button);
		mSetCardReaderDivider = findViewById(R.id.set_reader_type_divider);
		
		// Reader and terminal items start hidden; onResumeFragments reveals them once session data
		// and the connected reader are known.
		mSetCardReaderButton.setVisibility(View.GONE);
		mSetCardReaderDivider.setVisibility(View.GONE);
		mManageTerminalsView.setVisibility(View.GONE);
		
		// The rating container's visibility is decided by the presenter for the ACCOUNT view.
		if(mRatingButtonPresenter.isButtonVisible(RatingView.ACCOUNT)){
			findViewById(R.id.rate_button_container).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rate_button_container).setVisibility(View.GONE);
		}
		

		// in DHL accounts we hide the printer settings button
		Optional<SessionData> sd = getCurrentSessionData();
		// Without session data the printer settings button stays visible.
		if(sd.isPresent() && sd.get().merchantData().isDHLAccountEnabled()){
			findViewById(R.id.printer_settings_button_container).setVisibility(View.GONE);
		}
	}

	private final class GoToGooglePlay implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TalnetecUtils.openPlayStore(getApplicationContext());
			// The click is tracked as "RateButtonClick" with the screen name "account_view" as its
			// only dimension.
			Map<String, String> dimensions = new HashMap<String, String>();
			dimensions.put("screenName", "account_view");
			mEventTracker.trackEvent("RateButtonClick", dimensions);
		}
	}

	private class OpenTerminalManagment implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(new Intent(AccountActivity.this, TerminalManagementActivity.class));
			AccountActivity.this.startActivity(intent);
		}
	}

	private class OpenSupportAction implements View.OnClickListener {
		/**
		 * Country code captured when updateMerchantViews runs, so the support page opens for the
		 * merchant's payment country.
		 */
		private final String countryCode;
		public OpenSupportAction(String countryCode) {
			this.countryCode = countryCode;
		}
		@Override
		public void onClick(View v) {
			TermsAndConditionsActivity.startActivity(AccountActivity.this, countryCode,
				"faq.html", R.string.menu_support);
		}
	}

	private class OpenReaderSelectionAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FragmentManager fm = AccountActivity.this.getSupportFragmentManager();
			ReaderChoiceFragment dialogFragment = new ReaderChoiceFragment();
			// The current reader may be null; passing this activity as listener routes the
			// confirmed choice back to onReaderTypeChanged.
			dialogFragment.init(getCurrentReader(), getAvailableReader(), AccountActivity.this);
			dialogFragment.show(fm, LOG_TAG);
		}
	}

	@Override
	public void onReaderTypeChanged(final CardReaderType readerType) {
		// On success only the terminal items are refreshed for the new type; errors and missing
		// Bluetooth are shown as alert dialogs.
		changeReaderType(readerType, new ApplicationEventHandler.CardReaderChangeCompletionListener() {
			@Override
			public void onSuccess(MerchantProduct requestedService) {
				updateReaderItems(readerType);
			}

			@Override
			public void onError(String title, String message) {
				AccountActivity.this.showAlertDialog(title, message);
			}

			@Override
			public void onBluetoothUnavailableError() {
				String title = AccountActivity.this.getString(R.string.no_bluetooth);
				String message = AccountActivity.this.getString(R.string.no_bluetooth_no_cnp);
				AccountActivity.this.showAlertDialog(title, message);
			}
		});
	}

	private class OpenPrinterSettingsAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(AccountActivity.this, PrinterSettingsActivity.class));
		}
	}

	private class OpenPincodeAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AccountActivity.this.startActivity(new Intent(AccountActivity.this, PincodeActivity.class));
		}
	}

	private class OpenAboutAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Optional<SessionData> sd = getCurrentSessionData();
			// Without session data the about button does nothing.
			if(sd.isPresent()){
				AccountAboutActivity.startActivity(AccountActivity.this, sd.get().merchantData().paymentCountry());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the account entry in the navigation drawer on each resume.
		getNavigationView().setCheckedItem(R.id.nav_account);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		
		// check for the missing reader
		Optional<SessionData> sessionData = getCurrentSessionData();
		if(sessionData.isPresent()){
			final MerchantData merchantData = sessionData.get().merchantData();
			final String merchantId = merchantData.masterAccountData().id();
			// Throws NullPointerException with this message if the master account has no id, since
			// the saved reader preferences are keyed by it.
			Preconditions.checkNotNull(merchantId, "Merchant data is present but has null id");

			Optional<CardReaderType> savedReader = PreferencesHelper.getSavedReaderType(this, merchantId);
			final AccountData accountData = sessionData.get().accountData();

			// check if we have a reader but we're not connected yet to it.
			if(getCurrentReader() == null && savedReader.isPresent()){
				// if so, then connect it 
				changeReaderType(savedReader.get(), new ApplicationEventHandler.CardReaderChangeCompletionListener() {
					// Clearing the saved reader stops the next resume from trying the same failed
					// reconnect again.
					@Override
					public void onError(String title, String message) {
						// clean up everything if the current reader is not present or connectable
						PreferencesHelper.clearReaderType(merchantId, getApplicationContext());
					}
					@Override
					public void onBluetoothUnavailableError() {
						// clean up everything if the current reader is not present or connectable
						PreferencesHelper.clearReaderType(merchantId, getApplicationContext());
					}
					// Runs updateMerchantViews a second time, so reader items reflect the reader
					// that is now connected.
					@Override
					public void onSuccess(MerchantProduct requestedService) {
						// it worked with the reader, proceed with updating the GUI.
						updateMerchantViews(accountData, merchantData);
					}
				});
			}
			// Runs at once whether or not a reconnect is pending, so the screen is filled even
			// while the reader connects or if it fails.
			updateMerchantViews(accountData, merchantData);
		}
	}

	/*
	 * Update GUI based on current merchant data.
	 */
	private void updateMerchantViews(AccountData accountData, final MerchantData md) {
		View pinCodeButtonContainer = findViewById(R.id.refund_pincode_button_container);
		// The refund pincode entry appears only when the account can refund.
		pinCodeButtonContainer.setVisibility(accountData.canRefund() ? View.VISIBLE : View.GONE);

		// display button to change reader if more than one reader is available
		Collection<CardReaderType> availableReader = getAvailableReader();
		// With zero or one reader the selection button stays hidden; once shown it is not hidden
		// again here.
		if (availableReader.size() > 1) {
			mSetCardReaderButton.setVisibility(View.VISIBLE);
			mSetCardReaderButton.setOnClickListener(new OpenReaderSelectionAction());
			mSetCardReaderDivider.setVisibility(View.VISIBLE);
		}
		// A null current reader hides the terminal items.
		updateReaderItems(getCurrentReader());

		// Bound here rather than in onCreate because the country comes from merchant data.
		findViewById(R.id.support_button).setOnClickListener(new OpenSupportAction(md.paymentCountry()));

		// If the device is forced to portrait, or in extended shelf mode, don't show checkbox
		boolean forcePortrait = getResources().getBoolean(R.bool.force_portrait);
		// Example: with forcePortrait true the checkbox is hidden whatever the shelf decision
		// returns.
		ExtendedShelfDecision shelfDecision = new ExtendedShelfDecision(md.isRegisterEnabled(), forcePortrait);
		boolean extendedShelfActive = shelfDecision.startExtendedShelf(); 
		if(!forcePortrait && !extendedShelfActive) {
			final CheckBox orientationCheckbox = (CheckBox) findViewById(R.id.orientation_checkbox);
			Optional<Integer> savedOrientation = PreferencesHelper.getUserPreferredOrientation(this, md.masterAccountData().id());
			// The old listener is removed first, so the setChecked calls below neither save a
			// preference nor trigger determineOrientation.
			orientationCheckbox.setOnCheckedChangeListener(null);
			// Checked means landscape; it stays checked unless the saved orientation is exactly
			// portrait, so no saved value or any other value shows landscape.
			orientationCheckbox.setChecked(true);

			if (savedOrientation.isPresent()) {
				if (savedOrientation.get() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					orientationCheckbox.setChecked(false);
				}
			}
			orientationCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// The preference is stored under the master account id, and
						// determineOrientation then applies it right away.
						if (isChecked) {
							PreferencesHelper.saveUserPreferredOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,md.masterAccountData().id(), AccountActivity.this);
						} else {
							PreferencesHelper.saveUserPreferredOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, md.masterAccountData().id(), AccountActivity.this);
						}
						determineOrientation();
					}
				});
		} else {
			// Container and separator are hidden together so no empty divider is left behind.
			findViewById(R.id.orientation_container).setVisibility(View.GONE);
			findViewById(R.id.orientation_separator).setVisibility(View.GONE);
		}
	}

	/**
	 * Example: a null reader or a non-chip reader gives GONE, and only a chip reader shows
	 * terminal management.
	 */
	private void updateReaderItems(CardReaderType readerType){
		int visibility;
		
		if(readerType == null){
			visibility = View.GONE;
		} else if(CardReaderUtils.isChipReader(readerType)){
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}

		mManageTerminalsView.setVisibility(visibility);
		// The divider always follows the terminal item's visibility.
		mReaderItemDivider .setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	/**
	 * As parent activity of the settings is this one we don't need to do any navigation here.
	 */
	@Override
	protected void startAccountActivity(Intent ignored) {
		Log.d(TAG, "Ignoring navigation drawer event");
	}
}
