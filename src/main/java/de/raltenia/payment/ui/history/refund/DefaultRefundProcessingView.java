/*
 * Shows each refund stage inside the host activity through its FragmentManager: a non-cancelable
 * progress dialog, an error dialog, a PIN pad, the partial-amount fragment, or a switch to the
 * refund history. The progress dialog is found again by its tag, so the error and success paths
 * can dismiss it. Entered PINs go back to the RefundProcessingPresenter through confirmRefund().
 * The public helpers at the end let ApiRefundProcessingView reuse the host activity and the text
 * resources.
 */
package de.raltenia.payment.ui.history.refund;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.raltenia.payment.ui.general.NumberPadDialog;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.talnetec.androidphone.R;

public class DefaultRefundProcessingView implements RefundProcessingView {

    private final RefundProcessingPresenter mRefundProcessingPresenter;
    private final FragmentManager mFragmentManager;
    private final Resources mResources;
    /**
     * Id of the layout container that the partial-amount fragment replaces.
     */
    private final int mFragmentContainerId;
    private final Activity mHostActivity;

    public DefaultRefundProcessingView(RefundProcessingPresenter refundProcessingPresenter,
                                       Resources resources,
                                       int fragmentContainerId,
                                       FragmentManager fragmentManager,
                                       Activity hostActivity) {

        mRefundProcessingPresenter = refundProcessingPresenter;
        mResources = resources;
        mFragmentContainerId = fragmentContainerId;
        mFragmentManager = fragmentManager;
        mHostActivity = hostActivity;
    }


    @Override
    public void showRefundProgress() {
        String title = mResources.getString(R.string.alert_text_processing);
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(title);
        progress.setCancelable(false);
        // This tag must match the one used in hideRefundProgress(), which looks the dialog up by
        // it.
        progress.show(mFragmentManager, "refund_progress_fragment");
    }

    private void hideRefundProgress() {
        ProgressDialogFragment progress = (ProgressDialogFragment) mFragmentManager.findFragmentByTag("refund_progress_fragment");
        // The lookup returns null when no fragment with that tag is in the manager.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void showRefundError(String error) {
        hideRefundProgress();

        String title = mResources.getString(R.string.alert_refund_title);
        String ok = mResources.getString(R.string.ok);

        SimpleDialogFragment
                .newInstance(title, error, ok, true)
                .show(mFragmentManager, null);
    }

    @Override
    public void showRefundSuccess(boolean registerTransaction) {
        hideRefundProgress();

        // This lookup happens before the back press and shows whether the partial-amount fragment
        // is present. The next line casts the host, so it must be a SalesHistoryDetailActivity.
        Fragment refundFragment = mFragmentManager.findFragmentByTag(RefundAmountFragment.TAG);

        ((SalesHistoryDetailActivity) mHostActivity).setShowRefundHistory();

        // When registerTransaction is false and the fragment is present, the back press pops the
        // entry added with addToBackStack and returns to the previous screen.
        if (refundFragment != null && !registerTransaction) {
            mHostActivity.onBackPressed();
        }
    }


    @Override
    public void showPinView() {
        NumberPadDialog numberPadDialog = NumberPadDialog.newInstance(NumberPadDialog.Type.SINGE_INPUT_PASSWORD,
                getHostActivity().getString(R.string.pincode_title));
        numberPadDialog.setFirstHint(mResources.getString(R.string.enter_current_pincode));
        numberPadDialog.setInputCompleteListener(new NumberPadDialog.InputCompleteListener() {
            @Override
            public void onInputCompleted(NumberPadDialog dialog, String input1, String input2) {
                // Only the first input is passed on as the PIN.
                mRefundProcessingPresenter.confirmRefund(input1);
            }
        });
        numberPadDialog.show(mFragmentManager, null);
    }

    @Override
    public void showPinEditorView() {
        Intent i = new Intent(mHostActivity, PincodeActivity.class);
        startActivityByIntent(i);
    }

    @Override
    public void showPartialRefundAmountView() {
        RefundAmountFragment refund = RefundAmountFragment.newInstance();

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // opposite way.
        ft.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);

        ft.replace(mFragmentContainerId, refund, RefundAmountFragment.TAG);
        // The back-stack entry lets the back button, or onBackPressed() in showRefundSuccess,
        // return to the fragment this one replaced.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Public so that ApiRefundProcessingView can start PincodeActivity with its own flags through
     * this host.
     */
    public void startActivityByIntent(Intent i) {
        mHostActivity.startActivity(i);
    }

    public Activity getHostActivity() {
        return mHostActivity;
    }

    public String getRefundAlertTitle() {
        return mResources.getString(R.string.alert_refund_title);
    }

    public String getRefundSuccessMessage() {
        return mResources.getString(R.string.alert_text_success);
    }

}
