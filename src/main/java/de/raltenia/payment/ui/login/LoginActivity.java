/*
 * Entry activity that shows either a permissions view or the login form, starts an automatic login
 * when the controller allows it, and swaps fragments in R.id.container for web registration,
 * account activation and activation success. Login results come back through
 * LocalLoginStatusListener. It is registered with LoginController in onStart and removed in
 * onStop, and it hides the progress dialog and shows the next screen or an alert. Progress dialogs
 * always use the tag "progress_fragment", so only one is shown at a time. Cancelling one tells the
 * controller to abort the matching request. mLoginFinished is saved in the instance state so that
 * a recreated activity does not start another automatic login.
 */
package de.raltenia.payment.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import dagger.ObjectGraph;

import de.raltenia.payment.DebugUtil;
import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.event.handler.SimpleAlertHandler;
import de.raltenia.payment.event.handler.SimpleConfirmationHandler;
import de.raltenia.payment.event.logout.AppFinishEvent;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.event.notification.MerchantMigrationEvent;
import de.raltenia.payment.injection.LoginActivityModule;
import de.raltenia.payment.logic.controller.LoginController;
import de.raltenia.payment.logic.data.AccountActivationData;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.ui.ActivityLogoutCatcher;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

/**
 * The first activity the user sees. Handles the auto login, the account activation and the
 * regular login with username and password.
 */
public class LoginActivity extends ToplevelActivity
		implements AccountActivationSuccessListener, CorePermissionsManager.UiActionListener, LoginActivityListener {
	
	private static final String LOG_TAG = LoginActivity.class.getSimpleName();

	/**
	 * State variable, stored in the instance state bundle: has the login finished?
	 */
	private static final String LOGIN_FINISHED = "de.raltenia.payment.ui.login.state.login_finished";

	/**
	 * Used both as the fragment tag and as the back-stack entry name, so
	 * popBackStack(WEB_FRAGMENT_TAG, ...) can find the registration form.
	 */
	private static final String WEB_FRAGMENT_TAG = "web_fragment";

	private static final String LOGIN_SETTINGS_DIALOG_TAG = "login_settings_dialog_tag";

	private static final String ACCOUNT_ACTIVATION_FRAGMENT_TAG = "login_activation_fragment_tag";

	/**
	 * Here, id of the fragment, first on the backstack is to be stored!
	 */
	private int firstBackStackEntryId;

	/**
	 * Set to true by onAccountActivation and onLoginFinished, and restored in onCreate; while
	 * true, onCreate skips auto-login.
	 */
	private boolean mLoginFinished;

	/** Allows showing up snack bars */
	private Snackbar mSnackBar;

	/** Performs the login requests */
	@Inject
	LoginController loginController;

	/** Abstract access to the session token */
	@Inject
	TokenBox mTokenBox;

	private ObjectGraph mObjectGraph;

    private CorePermissionsManager mPermissionsManager;

	/**
	 * Set by reload() and consumed in onPostResume once no activation fragment is present.
	 */
	private boolean mReloadLogin;

	private LocalLoginStatusListener mLoginStatusListener;


	public LoginActivity() {
		super();
		mLoginFinished = false;
	}

	@Override
    public void cancelRegistration() {
        // Yes pops the back stack inclusively up to the WEB_FRAGMENT_TAG entry, removing the
        // registration form; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeAlertDialog);
        builder.setTitle(R.string.sign_up_title).setMessage(R.string.signup_leave_message).
                setPositiveButton(R.string.alert_title_abort_transaction_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        getSupportFragmentManager().popBackStack(WEB_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }).setNegativeButton(R.string.alert_title_abort_transaction_no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) { }
        });
        builder.show();
    }

	/**
	 * No update check is performed.
	 */
	private void checkForUpdates() {
	}
	
	protected void doAutoLogin() {
		showLoginProgressDialog();
		// The progress dialog is shown first so the listener callbacks (onLoginFinished,
		// onAlertEvent, ...) have a dialog to hide.
		loginController.doAutoLogin(false);
	}

	@Override
	public void doLogin(final String login, final String password) {
		showLoginProgressDialog();
		loginController.doLogin(false, login, password);
	}

	@Override
	public void onPositiveButtonClicked(final DialogFragment inDialog) {
		// Only the settings dialog from onShowErrorWithSettings carries this tag: positive opens
		// the app's system settings, negative (below) finishes the activity; any other dialog goes
		// to the superclass.
		if (LOGIN_SETTINGS_DIALOG_TAG.equals(inDialog.getTag())) {
			SettingsUtils.openSystemSettingsForApp(this);
		} else {
			super.onPositiveButtonClicked(inDialog);
		}
	}

	@Override
	public void onNegativeButtonClicked(final DialogFragment inDialog) {
		if (LOGIN_SETTINGS_DIALOG_TAG.equals(inDialog.getTag())) {
			finish();
		} else {
			super.onNegativeButtonClicked(inDialog);
		}
	}

	@Override
	protected ActivityLogoutCatcher getLogoutCatcher() {
		return null;
	}

	@Override
	public boolean handleRequest(final Request inRequest) {
		return false;

	}

	private void hideProgress() {
		// Same tag that showProgress uses, so this finds whichever login or catalog progress
		// dialog is shown.
		ProgressDialogFragment f = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
				"progress_fragment");
		// Do nothing if the fragment was not found!
		if (f != null) {
			// Remove the progress dialog
			getSupportFragmentManager().beginTransaction().remove(f).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// While the registration form is on screen, Back asks for confirmation instead of popping
		// it directly.
		Fragment lf = getSupportFragmentManager().findFragmentByTag(WEB_FRAGMENT_TAG);
		if (lf != null) {
			cancelRegistration();
		} else {
			// Back only reaches the superclass when the local UI controller returns false.
			if (getLocalUiController().onBackPressed()) {
				// Not necessary if the fragment/controller has been able to consume the event
			} else {
				// Does not consume event, pass it further
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

		if (mPermissionsManager == null) {
			mPermissionsManager = new CorePermissionsManager(this);
		}

		// A new listener on each creation; it only receives callbacks between onStart and onStop.
		mLoginStatusListener = new LocalLoginStatusListener();
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LOGIN_FINISHED)) {
			mLoginFinished = savedInstanceState.getBoolean(LOGIN_FINISHED);
		}

		// init hockey api
		handleHockeyApi();

		// Show the login views only if all the necessary permissions are granted.
        // If we don't have the permissions, ask for them.
	    if (mPermissionsManager.hasPermissions()) {
			// setupViews adds the login fragment only when savedInstanceState is null, so a
			// restored activity keeps its restored fragments.
			setupViews(savedInstanceState);
		} else {
			setUpPermissionsView();
            mPermissionsManager.requestPermissions();
		}

		// Needed for onEventMainThread(AppFinishEvent) to be called; onDestroy unregisters it.
		getEventBus().register(this);

		// Both checks stop a recreated activity from sending a second auto-login, whether the
		// first one has finished or is still running.
		if(!mLoginFinished && !loginController.isLoginRequestInProgress()){ // if login flow has not been finished yet
            if (loginController.isAutoLoginPossible()) {
                doAutoLogin();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and results are forwarded; the permission names are dropped.
        mPermissionsManager.onRequestPermissionResult(requestCode, grantResults);
    }

    @Override
	protected void buildGraphAndInjectSelf() {
		// Instantiate special activity injection graph
		mObjectGraph = TalnetecApplication.getInstance().getApplicationGraph().plus(
				new LoginActivityModule());
		// Let the injection occur
		mObjectGraph.inject(this);
	}

	@Override
	public void inject(final Object inClass) {
		// Lets other objects be injected from this activity's graph; it throws if
		// buildGraphAndInjectSelf has not run yet.
		mObjectGraph.inject(inClass);
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so results arriving while the activity is stopped
        // do not touch its fragments.
        loginController.registerLoginStatusListener(mLoginStatusListener);
    }

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// No permissions: show the permissions view and ask again. With permissions, a shown
		// permissions view is replaced by the login fragment, unless the account activation
		// fragment is present.
		if (!mPermissionsManager.hasPermissions() || !isAccountActivationFragmentFound()) {
			if (mPermissionsManager.hasPermissions()) {
				// Replaces only the permissions view; a login form, web form or success fragment
				// already in the container stays.
				if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof PermissionsFragment) {
					showLoginFragment();
				}
			} else {
				setUpPermissionsView();
				mPermissionsManager.requestPermissions();
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mReloadLogin) {
			// With the activation fragment present, the flag stays true and the reload is retried
			// on the next post-resume.
			if (!isAccountActivationFragmentFound()) {
				showLoginFragment();
				mReloadLogin = false;
			}
		}
	}

	/**
	 * @return true if activation fragment is found, false otherwise
	 */
	private boolean isAccountActivationFragmentFound() {
		final Fragment accountActivationFragment = getSupportFragmentManager().findFragmentByTag(ACCOUNT_ACTIVATION_FRAGMENT_TAG);
		return (accountActivationFragment != null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    loginController.unregisterLoginStatusListener();
	}

	private void handleHockeyApi() {
		checkForUpdates();
		// When DebugUtil reports crashes, the stored session token is cleared.
		boolean hasCrashes = DebugUtil.checkForCrashes(LoginActivity.this, null);
		if (hasCrashes) {
			mTokenBox.clearSessionToken();
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        //cancel the login request if the activity is being destroyed
        if(isFinishing()){
            loginController.cancelLoginRequest();
        }
        getEventBus().unregister(this);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and request code 111 or 112 reach ImageHelper.getBitmap; all
        // others are ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == 111 || requestCode == 112)) {
            Bitmap bitmap = ImageHelper.getBitmap(this, requestCode, data);
            if (bitmap != null) {
               AccountActivationFragment f = (AccountActivationFragment) getSupportFragmentManager().findFragmentByTag(ACCOUNT_ACTIVATION_FRAGMENT_TAG);
                // The image is dropped if the activation fragment is gone or not visible.
                if (f != null && f.isVisible()) {
                    f.setAccountImage(bitmap);
                }
            }
        }
    }
	
	@Override
	public void onAccountActivated(final AccountActivationData inAccountActivationData) {
		FragmentTransaction ft = getTransactionWithAnimation(AnimationType.SlideRightToLeftReversable);
		// Replaces the activation form and records the commit id, so onNewIntent can pop back past
		// this entry.
		ft.replace(R.id.container, new AccountActivationSuccessFragment(), "login_activation_successful_fragment_tag");
		ft.addToBackStack("login_activation_successful_fragment_tag");
		firstBackStackEntryId = ft.commit();
	}

	@Override
	public void showLoginScreen() {
		// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the activation entry itself is
		// popped as well.
		getSupportFragmentManager().popBackStack(ACCOUNT_ACTIVATION_FRAGMENT_TAG, 1);
	}
	
	protected LoginController getLoginController() {
	    return loginController;
	}
	
    public void onEventMainThread(AppFinishEvent event){
        finish();
    }
    
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleHockeyApi();
        // Pops inclusively to the last stored transaction and shows what was under it. Because the
        // value defaults to 0, no back-stack entry has been stored by this class at that point.
        getSupportFragmentManager().popBackStackImmediate(firstBackStackEntryId,1);
    }

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(LOGIN_FINISHED, mLoginFinished);
        // The controller keeps its own state in the same bundle, next to LOGIN_FINISHED.
        loginController.onSaveInstanceState(outState);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loginController.onRestoreInstanceState(savedInstanceState);
    }

	@Override
    public void popToLoginFragment() {
        // Flag 1 pops inclusively, removing the registration form and leaving the fragment beneath
        // it.
        getSupportFragmentManager().popBackStack(WEB_FRAGMENT_TAG, 1);
    }
	

	protected void setupViews(final Bundle savedInstanceState) {
		// Do not execute it, if it has already been executed
		if (savedInstanceState == null) {
            boolean lastLoginExist = loginController.isAutoLoginPossible();
	        // The second argument is true only when the controller reports auto-login possible;
	        // showLoginFragment always passes false.
	        Fragment frag = LoginFragment.newInstance(false, lastLoginExist);
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.add(R.id.container, frag);
	        ft.commit();
		}
	}

	protected void setUpPermissionsView() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Uses replace, not add, so whatever is in the container is swapped for the permissions
        // view.
        ft.replace(R.id.container, new PermissionsFragment());
        ft.commit();
	}

	@Override
    public void showError(String inTitle, String inMsg) {
        // Posts the alert on the event bus instead of showing a dialog here.
        getEventBus().post(new AlertEvent(inTitle, inMsg));
    }
	
	protected void showLoginProgressDialog() {
        LoginProgressDialogFragment progressDialog = LoginProgressDialogFragment
                .newInstance(getResources());
        showProgress(progressDialog);
    }

    /**
     * Displays the given fragment as progress dialog, replacing any progress dialog
     * that is already shown.
     */
    private void showProgress(final ProgressDialogFragment inProgressDialogFragment) {
        Preconditions.checkNotNull(inProgressDialogFragment);

        FragmentManager fm = getSupportFragmentManager();
        // Remove the fragment if it is already there.
        ProgressDialogFragment fragmentDialog = (ProgressDialogFragment) fm.findFragmentByTag("progress_fragment");
        if (fragmentDialog != null) {
            // Remove it right now
            fm.beginTransaction().remove(fragmentDialog).commit();
        }
        // The fixed tag lets hideProgress and later showProgress calls find this dialog.
        inProgressDialogFragment.show(getSupportFragmentManager(),
                "progress_fragment");
    }
    
    /**
     * Shows the web registration form.
     * onBackPressed() -> cancelRegistration()
     */
    @Override
    public void showWebForm() {
        Fragment registrationFragment = new WebRegistrationFragment();
        // Its back-stack entry uses WEB_FRAGMENT_TAG, which cancelRegistration and
        // popToLoginFragment pop by name.
        FragmentTransaction ft = getTransactionWithAnimation(AnimationType.FadeIn_NoOutAnimation);
        ft.replace(R.id.container, registrationFragment, WEB_FRAGMENT_TAG);
        ft.addToBackStack(WEB_FRAGMENT_TAG);
        firstBackStackEntryId = ft.commit();
    }

    @Override
    public void reload() {
        // Only sets the flag; the login fragment is swapped in during onPostResume.
        mReloadLogin = true;
    }
    
    @Override
    public void showDeniedPermissionNotification() {
        // Indefinite duration keeps the rationale on screen until showLoginFragment dismisses it.
        mSnackBar = Snackbar.make(findViewById(R.id.login_view), R.string.permissions_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a package: URI so the settings intent opens this app's details
                        // screen.
                        Uri uri = Uri.fromParts("package", "de.talnetec.androidphone", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        mSnackBar.setActionTextColor(getResources().getColor(R.color.talnetec_blue));
        ((TextView)mSnackBar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
        mSnackBar.show();
    }

	private void showLoginFragment() {
		// Removes the permission rationale snackbar, if one was shown, once the login form
		// replaces the permissions view.
		if (mSnackBar != null) {
			mSnackBar.dismiss();
		}
		Fragment frag = LoginFragment.newInstance(false, false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, frag);
        ft.commit();
	}
	
	//this method opens the webview for migration for the customers whose accounts are migrated.
	private void openMigrationNotificationWebview(final String triedUserName, final String triedPassword){
		// Username and password go as intent extras to WebviewMigrationNotificationActivity.
		Intent intent = new Intent(this, WebviewMigrationNotificationActivity.class);
		intent.putExtra("username", triedUserName);
		intent.putExtra("password", triedPassword);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	/** This <code>LoginStatusListener</code> is registered at the <code>LoginController</code> and
	 *  waits for login result information like new account activation, confirmation dialogs, account
	 *  status and similar.
	 */
	private class LocalLoginStatusListener implements LoginController.LoginStatusListener {

		@Override
		public void onAccountActivation(
				final String inToken, final String inPassword, final AccountData inAccountData) {
			hideProgress();

			// Marks the flow finished, so recreating the activity on the activation screen does
			// not start auto-login.
			mLoginFinished = true;

			Fragment accountActivationFragment = AccountActivationFragment.newInstance(inToken, inPassword, inAccountData);
			FragmentTransaction ft = getTransactionWithAnimation(AnimationType.SlideRightToLeftReversable);
			ft.replace(R.id.container, accountActivationFragment, ACCOUNT_ACTIVATION_FRAGMENT_TAG);
			// The back-stack name matches ACCOUNT_ACTIVATION_FRAGMENT_TAG, which showLoginScreen
			// pops inclusively.
			ft.addToBackStack(ACCOUNT_ACTIVATION_FRAGMENT_TAG);
            firstBackStackEntryId = ft.commit();
		}

		@Override
		public void onAlertEvent(final AlertEvent inAlertEvent) {
             // Hide progress and show alert -if there is no request in progress (if no other login request is in progress)
            if(!loginController.isLoginRequestInProgress()){
                hideProgress();
                final SimpleAlertHandler handler = new SimpleAlertHandler(
                        LoginActivity.this, inAlertEvent);
                handler.showAlert();
            }
		}
		
        @Override
        public void onMerchantIsMigrated(final MerchantMigrationEvent inMerchantMigrationEvent) {
            if(!loginController.isLoginRequestInProgress()){
                hideProgress();
            }
            // The migration screen opens even while a request is still running; only hiding the
            // progress dialog depends on that check.
            openMigrationNotificationWebview(
                    inMerchantMigrationEvent.getUsername(),
                    inMerchantMigrationEvent.getPassword());
        }

		@Override
		public void onShowErrorWithSettings(final String inTitle, final String inMessage) {
			hideProgress();
			SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
					inTitle, inMessage,
					getString(R.string.button_settings),
					getString(R.string.cancel), false);
			dialog.setListeningActivity(LoginActivity.this);
			// The tag routes its button clicks to the LOGIN_SETTINGS_DIALOG_TAG branches of
			// onPositiveButtonClicked and onNegativeButtonClicked.
			dialog.show(getSupportFragmentManager(), LOGIN_SETTINGS_DIALOG_TAG);
		}

		@Override
		public void onCatalogRequest() {
			hideProgress();

			// Swaps the login dialog for the catalog dialog; cancelling this one cancels the
			// extended shelf request, not the login.
			ProgressDialogFragment progressDialog = CatalogRequestProgressDialogFragment
					.newInstance(getResources());

			showProgress(progressDialog);
		}

		@Override
		public void onConfirmationEvent(final ConfirmationEvent inConfirmationEvent) {
			hideProgress();
			SimpleConfirmationHandler helper = new SimpleConfirmationHandler(LoginActivity.this,
					inConfirmationEvent);
			helper.showConfirmation();
		}


        @Override
        public void onContactSupportRequested(final MerchantData inMerchantData) {
            Intent intent = new Intent(LoginActivity.this, ErrorWithContact.class);
            // Payment country, master account id and ErrorKind.ErrorLoadingExtendedShelf are
            // passed to ErrorWithContact.
            intent.putExtra("merchant_country", inMerchantData.paymentCountry());
            String merchantId = inMerchantData.masterAccountData().id();
            intent.putExtra("merchant_id", merchantId);
            intent.putExtra("errorExtra", ErrorKind.ErrorLoadingExtendedShelf);
            startActivity(intent);
        }


        @Override
        public void onForceUpdate(ConfirmationEvent inConfirmationEvent) {
            // The handler comes from the local UI controller; the progress dialog is not hidden
            // first in this callback.
            final SimpleConfirmationHandler handler = getLocalUiController().getForceUpdateHandler(inConfirmationEvent);
            handler.showConfirmation();
        }

        @Override
        public void onLoginFinished(){
            mLoginFinished = true;
            hideProgress();
        }
	}

    /**
     * Frame for all cancellable login progress dialogs. Handles the user
     * cancellation of a login related progress.
     */
    private static abstract class LoginProgressDialogFragmentFrame extends ProgressDialogFragment {

        /**
         * Null until onActivityCreated runs; getLoginController then returns an absent Optional.
         */
        private LoginController mLoginController;

        public LoginProgressDialogFragmentFrame() {}

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Activity activity = getActivity();
            // Throws IllegalArgumentException when the dialog is attached to any activity other
            // than LoginActivity.
            Preconditions.checkArgument(activity instanceof LoginActivity);

            mLoginController = ((LoginActivity) activity).getLoginController();
        }

        protected Optional<LoginController> getLoginController() {
            return Optional.fromNullable(mLoginController);
        }

    }

    /**
     * The same as {@link LoginActivity.LoginProgressDialogFragment} but will not cancel any login operation,
     * only extended shelf load.
     */
    public static class CatalogRequestProgressDialogFragment extends LoginProgressDialogFragmentFrame {

        public static CatalogRequestProgressDialogFragment newInstance(final Resources inResources) {
            Preconditions.checkNotNull(inResources);

            final CatalogRequestProgressDialogFragment fragment =
                    new CatalogRequestProgressDialogFragment();

            // The message goes into the arguments bundle, which the fragment keeps when it is
            // recreated.
            Bundle initArgs = createArguments(inResources.getString(R.string.basket_loading_catalog));
            fragment.setArguments(initArgs);

            return fragment;
        }

        public CatalogRequestProgressDialogFragment() {}

        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);

            final Optional<LoginController> loginController = getLoginController();

            if (loginController.isPresent()) {
                // Without a controller, the cancel only logs a warning and no request is
                // cancelled.
                loginController.get().cancelExtendedShelfRequest();
            } else {
                Log.w(LOG_TAG, "Login controller unavailable: this isn't expected");
            }
        }

    }

    /**
     * Cancels the login request when the user cancels the dialog.
     */
    public static class LoginProgressDialogFragment extends LoginProgressDialogFragmentFrame {

        /**
         * Requires non-null resources because the message is read from them before the fragment is
         * returned.
         */
        public static LoginProgressDialogFragment newInstance(final Resources inResources) {
            Preconditions.checkNotNull(inResources);
            final LoginProgressDialogFragment fragment = new LoginProgressDialogFragment();

            Bundle initArgs = createArguments(inResources.getString(R.string.loggin_in));
            fragment.setArguments(initArgs);

            return fragment;
        }

        public LoginProgressDialogFragment() {}

        @Override
        public void onCreate(final Bundle inSavedInstanceState) {
            super.onCreate(inSavedInstanceState);
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);

            final Optional<LoginController> loginController = getLoginController();

            if (loginController.isPresent()) {
                // Cancels the same login request that onDestroy cancels when the activity
                // finishes.
                loginController.get().cancelLoginRequest();
            } else {
                Log.w(LOG_TAG, "Login controller unavailable: this isn't expected");
            }
        }

    }

}
