/*
 * Shows the receipt-email form in an AlertDialog fragment and acts as the view the presenter
 * drives. onCreateDialog builds a per-dialog object graph from the fragment arguments, injects the
 * presenter and inflates the layout containing SendWebReceiptCustomView. onStart attaches the
 * presenter and the text listener and takes over the positive button; onStop detaches both, so
 * presenter callbacks reach this dialog only while it is started. The positive button is enabled
 * from presenter validation of each edit, and it switches between send, retry and close depending
 * on the page the custom view shows.
 */
package de.raltenia.payment.ui.webreceipt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.common.base.Optional;

import dagger.ObjectGraph;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.ui.payment.receipt.SendWebReceiptModule;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class SendWebReceiptDialog extends DialogFragment implements SendWebReceiptCustomView.EmailChangedListener, SendWebReceiptView {

    @Inject
    SendWebReceiptPresenter mSendWebReceiptPresenter;

    private String mEmailAddress;
    private SendWebReceiptCustomView mSendWebReceiptCustomView;

    /**
     * The email key is left out when no address is given, so getString later returns null; the
     * transaction id is always stored.
     */
    public static SendWebReceiptDialog newInstance(String emailAddress, String transactionId) {
        SendWebReceiptDialog result = new SendWebReceiptDialog();

        Bundle args = new Bundle();
        if (emailAddress != null) {
            args.putString("email", emailAddress);
        }
        args.putString("transaction_id", transactionId);

        result.setArguments(args);

        return result;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String emailAddress = getArguments().getString("email");
        String transactionId = getArguments().getString("transaction_id");
        // The module gets this dialog's email and transaction id, so the injected presenter is
        // built for this one transaction.
        ObjectGraph objectGraph = TalnetecApplication.getInstance()
                .getApplicationGraph()
                .plus(new SendWebReceiptModule(emailAddress, transactionId));
        objectGraph.inject(this);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);

        builder.setTitle(R.string.receipt_send_button);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.email_input, null);

        builder.setView(v);

        mSendWebReceiptCustomView = (SendWebReceiptCustomView) v.findViewById(R.id.send_receipt_view);
        // Cancel keeps the dialog's own click handling, so the dialog closes after the keyboard is
        // hidden and any running send is unsubscribed.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hideKeyboard();
                SendWebReceiptDialog.this.mSendWebReceiptPresenter.cancel();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // will be overwritten below to prevent the dialog to be closed right on call
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so its buttons exist from here on and the lookups below
        // return them.
        super.onStart();

        if (mSendWebReceiptPresenter != null) {
            // start pushes the stored address into the view before the text listener is
            // registered, so that setText does not reach onEmailChanged; for that reason showEmail
            // sets the button state itself.
            mSendWebReceiptPresenter.start(this);
        }

        mSendWebReceiptCustomView.registerEmailChangedListener(this);

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Optional<String> emailOptional = mSendWebReceiptCustomView.getEmail();
                    // A present address means page 0 or 2, so the click sends. Absent means the
                    // progress or success page, so the click closes the dialog.
                    if (emailOptional.isPresent()) {
                        mSendWebReceiptPresenter.sendReceipt(emailOptional.get());
                    } else {
                        hideKeyboard();
                        dismiss();
                    }
                }
            });

            // Recomputes the enabled state for the current page. For example, a dialog restarted
            // on the success page keeps OK enabled even though it has no address.
            positiveButton.setEnabled(
                    isPositiveButtonEnabled(mSendWebReceiptCustomView.getEmail().orNull()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mSendWebReceiptPresenter != null) {
            mSendWebReceiptPresenter.stop();
        }

        // Edits made while stopped are no longer reported; by now the presenter is back on its
        // no-op view.
        mSendWebReceiptCustomView.unregisterEmailChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showKeyboard();
    }

    @Override
    public void showEmail(String emailAddress) {
        mEmailAddress = emailAddress;

        mSendWebReceiptCustomView.showEmail(mEmailAddress);

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(isPositiveButtonEnabled(mEmailAddress));
        }
    }

    @Override
    public void showProgress() {
        mSendWebReceiptCustomView.showProgress();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Hidden while sending; showError and showSuccess make it visible again with new text.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String explanation, String emailAddress) {
        mSendWebReceiptCustomView.showError(explanation, emailAddress);

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The same button now resends the address from the failure field, because getEmail
            // reads page 2.
            positiveButton.setText(R.string.retry_button);
            positiveButton.setVisibility(View.VISIBLE);
        }
        showKeyboard();
    }

    @Override
    public void showSuccess() {
        mSendWebReceiptCustomView.showSuccess();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // On success getEmail is absent, so this OK click closes the dialog. The cancel button
            // is removed because there is no longer a send to stop.
            positiveButton.setText(R.string.ok);
            positiveButton.setVisibility(View.VISIBLE);

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
    }


    private void hideKeyboard() {
        mSendWebReceiptCustomView.hideKeyboard(getActivity());
    }

    private void showKeyboard() {
        // Asks the dialog window to show the soft keyboard when it gains focus; getDialog must
        // return a dialog here.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onEmailChanged(String s) {
        // The presenter validates each edit and also keeps the text as the address it shows on the
        // next start.
        boolean emailValid = mSendWebReceiptPresenter.isEmailValid(s);

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(emailValid);
        }
    }

    private boolean isPositiveButtonEnabled(final String email) {
        // Also true on the success page, where getEmail gives null, so the OK button that closes
        // the dialog stays enabled.
        return mSendWebReceiptPresenter.isEmailValid(email) || mSendWebReceiptCustomView.isSuccessfullySent();
    }
}
