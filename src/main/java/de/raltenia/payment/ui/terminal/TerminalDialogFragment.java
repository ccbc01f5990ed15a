/*
 * Shows a dialog for one payment terminal that lets the user forget it or make it the default.
 * newInstance stores the terminal and its default flag in the fragment arguments, and
 * onCreateDialog reads them back. An instance built without those arguments has no terminal to
 * show. The presenter is injected through the hosting activity when the dialog is built, and each
 * button hands its action to it.
 */
package de.raltenia.payment.ui.terminal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class TerminalDialogFragment extends DialogFragment {
    public static final String TAG = TerminalDialogFragment.class.getSimpleName();
    /**
     * Both fields are read again from the arguments on each onCreateDialog, so they match the
     * arguments when the fragment is recreated.
     */
    private AdyenTerminalData mTerminal;
    private boolean mIsDefault;
    /**
     * Set by the activity's inject call in onCreateDialog and stays null until then. The button
     * listeners use it.
     */
    @Inject
    TerminalOverviewPresenter mPresenter;

    /**
     * Public no-argument constructor, which the framework and the inject adapter use to create
     * instances.
     */
    public TerminalDialogFragment() {
    }

    public static TerminalDialogFragment newInstance(AdyenTerminalData terminal, boolean isDefault) {
        TerminalDialogFragment result = new TerminalDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("terminal", terminal);
        args.putBoolean("is_default", isDefault);
        result.setArguments(args);
        return result;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        mTerminal = getArguments().getParcelable("terminal");
        mIsDefault = getArguments().getBoolean("is_default");
        Activity activity = getActivity();
        // A host activity that is null or not InjectCapable makes checkArgument throw
        // IllegalArgumentException with this message.
        Preconditions.checkArgument(activity instanceof InjectCapable,
                "Activity must be able to inject");
        InjectCapable injectCapable = (InjectCapable) activity;
        injectCapable.inject(this);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);
        builder.setTitle(mTerminal.friendlyName());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String terminalVersion;
        View view = inflater.inflate(R.layout.terminal_dialog, null);
        // When no version is present, the version view keeps whatever the layout puts there.
        if (mTerminal.terminalVersion().isPresent()) {
            terminalVersion = mTerminal.terminalVersion().get();

            // Only the text after the first twelve characters of the version is shown.
            terminalVersion = terminalVersion.substring(12);
            TextView versionTextView = (TextView) view.findViewById(R.id.terminal_version);
            versionTextView.setText(terminalVersion);
        }
        builder.setView(view);
        // Forget removes the terminal through the presenter; the dialog closes after the button
        // click.
        builder.setNegativeButton(R.string.forget, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mPresenter.removeTerminal(mTerminal);
            }
        });
        // A terminal that is already default gets a button that only closes the dialog; any other
        // terminal gets one that makes it the default.
        if (mIsDefault) {
            builder.setPositiveButton(R.string.item_number_pad_done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                }
            });
        } else {
            builder.setPositiveButton(R.string.set_default, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mPresenter.setDefaultTerminal(mTerminal);
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        // A tap outside the dialog cancels it without calling the presenter.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
}
