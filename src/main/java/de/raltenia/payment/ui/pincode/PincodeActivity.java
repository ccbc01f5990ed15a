/*
 * Screen that shows whether the logged-in account has a pincode and lets the user enable, disable
 * or change it. Button clicks open a NumberPadDialog whose fragment tag names the action, and
 * onInputCompleted checks the input, shows a progress state and hands the request to the
 * PincodeController shared through the application. The controller reports back through the
 * PincodeListener callbacks, which end the progress state and redraw the lock flipper, header and
 * buttons. The activity registers as listener in onResume and unregisters in onPause, and the
 * dialog tag is the only state that tells which action a completed input belongs to.
 */
package de.raltenia.payment.ui.pincode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.base.Optional;
import com.nineoldandroids.animation.ObjectAnimator;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.event.handler.SimpleAlertHandler;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.logic.controller.PincodeController;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.general.NumberPadDialog;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

/**
 * Activity to manage the pincode of the logged in account.
 */
public class PincodeActivity extends ToplevelActivity implements View.OnClickListener,
        PincodeController.PincodeListener, NumberPadDialog.InputCompleteListener {
    private Button mChangeButton;
    private Button mEnableButton;
    private ViewFlipper mLockFlipper;
    private TextView mHeaderTextView;

    /**
     * Shared controller taken from the application object in onCreate, so it can outlive this
     * activity; that is why onDestroy cancels its request only when finishing.
     */
    private PincodeController mPincodeController;

    /**
     * Dialog to show for input pincode.
     */
    private NumberPadDialog mPincodeInputDialog;

    /**
     * Returns false for every request, so this screen handles none itself.
     */
    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

    /**
     * Ends the progress state from showProgress: hides the spinner, fades the flipper back from
     * 0.3 to full alpha in 150 ms and restores the header text saved as the spinner's tag. Only
     * the enable button is re-enabled here; the change button is left to updatePinStatusUi, which
     * each caller runs right afterwards.
     */
    private void hideProgress() {
        View progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mLockFlipper, "alpha", 0.3f, 1f);
        anim.setDuration(150);
        anim.start();
        mHeaderTextView.setText((CharSequence) progressBar.getTag());
        mEnableButton.setEnabled(true);
    }

    /**
     * Returns false as soon as any argument is null or empty, otherwise true; for example ("1234",
     * "") gives false, and a call with no arguments gives true.
     */
    private boolean isValidToProceed(String... strings) {
        boolean isValidToProceed = true;
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                isValidToProceed = false;
                break;
            }
        }

        return isValidToProceed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_button:
                showChangePincodePopup();
                break;

            // The enable button toggles: with a pincode set it opens the disable dialog, otherwise
            // the enable dialog.
            case R.id.enable_button:
                showEnablePincodePopup(!isLoggedInAccountPinCodeCurrentlyEnabled());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.refund_pincode);
        setTitle(getResources().getString(R.string.pincode_title));
        mLockFlipper = (ViewFlipper) findViewById(R.id.lock_flipper);
        mHeaderTextView = (TextView) findViewById(R.id.header_textview);
        mEnableButton = (Button) findViewById(R.id.enable_button);
        mEnableButton.setOnClickListener(this);
        mChangeButton = (Button) findViewById(R.id.change_button);
        mChangeButton.setOnClickListener(this);

        // The cast fails unless the application object is a TalnetecApplication.
        TalnetecApplication application = (TalnetecApplication) getApplicationContext();
        mPincodeController = application.getPincodeController();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Reattach to a pincode dialog restored by the fragment manager
        NumberPadDialog mPincodeInputDialog = findPinCodeDialog();
        if (mPincodeInputDialog != null) {
            mPincodeInputDialog.setInputCompleteListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false on a configuration change, so the pending controller request is
        // cancelled only when the activity really goes away.
        if (isFinishing()) {
            mPincodeController.cancelLatestRequest();
        }
        // Detach from the dialog so it does not call back into a destroyed activity.
        if (mPincodeInputDialog != null) {
            mPincodeInputDialog.setInputCompleteListener(null);
        }
    }

    @Override
    public void onError(String error) {
        hideProgress();
        String alertTitle = getString(R.string.pincode_error_title);
        SimpleAlertHandler handler = new SimpleAlertHandler(this, new AlertEvent(alertTitle, error));
        handler.showAlert();
        // Redraws from the session's current pincode flag rather than from the attempted action.
        updatePinStatusUi(isLoggedInAccountPinCodeCurrentlyEnabled());
    }

    @Override
    public void onInputCompleted(NumberPadDialog dialog, String firstInput, String secondInput) {
        // The tag given to show() identifies which action this input belongs to; findPinCodeDialog
        // relies on the same tags after recreation.
        String tag = dialog.getTag();

        if ("popup_change".equals(tag)) {
            boolean validInput = isValidToProceed(firstInput, secondInput);
            // The change dialog is dismissed before the check, so empty input closes it; the
            // enable and disable dialog below stays open on empty input.
            dialog.dismiss();

            if (validInput) {
                processPincodeChange(firstInput, secondInput);
            } else {
                // Example: current pincode entered but new pincode empty fails the check, so only
                // the message dialog is shown and no request is sent.
                showPincodeDialog(getString(R.string.empty_field_not_allowed));
            }
        } else if ("popup_enable".equals(tag) || "popup_disable".equals(tag)) {
            boolean validInput = isValidToProceed(firstInput);

            if (validInput) {
                dialog.dismiss();
                if ("popup_enable".equals(tag)) {
                    processPinEnable(firstInput);
                } else {
                    processPinDisable(firstInput);
                }
            } else {
                showPincodeDialog(getString(R.string.empty_field_not_allowed));
            }
        }
    }

    private void showPincodeDialog(String message) {
        String ok = getString(R.string.ok);
        String title = getString(R.string.pincode_title);
        SimpleDialogFragment simpleDialog = SimpleDialogFragment.newInstance(title, message, ok, true);
        simpleDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        // The home arrow enabled in onCreate just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener is registered only while the
        // activity is resumed.
        mPincodeController.unregisterPincodeListener();
    }

    @Override
    public void onPinChanged() {
        hideProgress();
        // A successful change means a pincode is set, so the enabled state is drawn.
        updatePinStatusUi(true);
    }

    @Override
    public void onPinStatusChanged(boolean pinEnabled) {
        hideProgress();
        updatePinStatusUi(pinEnabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraw from session data first, then listen for controller results.
        updatePinStatusUi(isLoggedInAccountPinCodeCurrentlyEnabled());

        mPincodeController.registerPincodeListener(this);
    }

    private boolean isLoggedInAccountPinCodeCurrentlyEnabled() {
        Optional<SessionData> sessionData = getCurrentSessionData();
        // An absent session counts as no pincode.
        return sessionData.isPresent() && sessionData.get().accountData().hasPinCode();
    }

    /**
     * Each process method shows progress with its own header before calling the controller, so
     * both buttons stay disabled until a listener callback ends the progress.
     */
    private void processPinEnable(String firstInput) {
        String progresstitle = getString(R.string.pincode_enable_progress);
        showProgress(progresstitle);
        mPincodeController.enablePinCode(firstInput);
    }

    private void processPinDisable(String firstInput) {
        String progresstitle = getString(R.string.pincode_disable_progress);
        showProgress(progresstitle);
        mPincodeController.disablePinCode(firstInput);
    }

    private void processPincodeChange(String firstInput, String secondInput) {
        String progresstitle = getString(R.string.pincode_change_progress);
        showProgress(progresstitle);
        mPincodeController.changePinCode(firstInput, secondInput);
    }

    private void showChangePincodePopup() {
        // The first field asks for the current pincode and the second for the new one; they arrive
        // as firstInput and secondInput and reach changePinCode in that order.
        mPincodeInputDialog = NumberPadDialog.newInstance(NumberPadDialog.Type.DOUBLE_INPUT_PASSWORD,
                getString(R.string.change_pincode));
        mPincodeInputDialog.setFirstHint(getString(R.string.current_pincode_hint));
        mPincodeInputDialog.setSecondHint(getString(R.string.new_pincode_hint));
        mPincodeInputDialog.setInputCompleteListener(this);
        mPincodeInputDialog.show(getSupportFragmentManager(), "popup_change");
    }

    private void showEnablePincodePopup(boolean enableAction) {
        // enableAction picks both the title and the tag; the single field asks for the current
        // pincode either way.
        int titleResId = enableAction ? R.string.enable_pincode : R.string.disable_pincode;
        String title = getString(titleResId);
        mPincodeInputDialog = NumberPadDialog.newInstance(NumberPadDialog.Type.SINGE_INPUT_PASSWORD, title);
        mPincodeInputDialog.setFirstHint(getString(R.string.enter_current_pincode));
        mPincodeInputDialog.setInputCompleteListener(this);
        if (enableAction) {
            mPincodeInputDialog.show(getSupportFragmentManager(), "popup_enable");
        } else {
            mPincodeInputDialog.show(getSupportFragmentManager(), "popup_disable");
        }
    }

    /**
     * Looks up a dialog the fragment manager restored, trying the change, disable and enable tags
     * in turn, and returns the first found, or null if none.
     */
    private NumberPadDialog findPinCodeDialog() {
        FragmentManager ft = getSupportFragmentManager();
        NumberPadDialog dialog = (NumberPadDialog) ft.findFragmentByTag("popup_change");
        if (dialog == null) {
            dialog = (NumberPadDialog) ft.findFragmentByTag("popup_disable");
            if (dialog == null) {
                dialog = (NumberPadDialog) ft.findFragmentByTag("popup_enable");
            }
        }
        return dialog;
    }

    /**
     * Saves the current header text in the spinner's view tag so hideProgress can put it back,
     * then dims the flipper from full to 0.3 alpha over 150 ms and disables both buttons so no
     * second request starts while one is pending.
     */
    private void showProgress(String progressTitle) {
        View progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setTag(mHeaderTextView.getText());

        mHeaderTextView.setText(progressTitle);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mLockFlipper, "alpha", 1f, 0.3f);
        anim.setDuration(150);
        anim.start();
        mEnableButton.setEnabled(false);
        mChangeButton.setEnabled(false);
    }

    /**
     * Flipper child 1 is shown when a pincode is set and child 0 when not; the enable button is
     * labelled with the opposite action, and change is only possible while a pincode is set.
     */
    private void updatePinStatusUi(boolean pinEnabled) {
        if (pinEnabled) {
            mHeaderTextView.setText(R.string.pincode_enabled);
            mLockFlipper.setDisplayedChild(1);
            mEnableButton.setText(R.string.disable_pincode);
            mChangeButton.setEnabled(true);
        } else {
            mHeaderTextView.setText(R.string.pincode_disabled);
            mLockFlipper.setDisplayedChild(0);
            mEnableButton.setText(R.string.enable_pincode);
            mChangeButton.setEnabled(false);
        }
    }
}
