/*
 * Confirmation step shown after a staff invitation is sent. newInstance stores the invited account
 * as a Parcelable argument. onCreateView fills the message from it and wires the done button, and
 * onActivityCreated then has the host inject the presenter. Because injection comes after
 * onCreateView, the click handler checks the presenter for null. The host must be a
 * DrawerNavigationActivity and InjectCapable, or the cast in onCreateView or the check in
 * onActivityCreated throws.
 */
package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

/**
 * Confirms that the invitation e-mail went out to the new staff member. Its button leads back to
 * the staff list.
 */
public class StaffInvitedFragment extends Fragment {

    public static final String TAG = StaffInvitedFragment.class.getSimpleName();

    private static final String STAFF_DATA = "staff_data";

    @Inject
    StaffManagementPresenter mStaffManagementPresenter;

    public static StaffInvitedFragment newInstance(AccountData staffData) {
        StaffInvitedFragment fragment = new StaffInvitedFragment();
        Bundle arguments = new Bundle();
        // The parcelled copy in the arguments survives recreation, unlike a field.
        arguments.putParcelable(STAFF_DATA, staffData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staff_invited, container, false);

        // Missing arguments or data leave the layout's own message text.
        AccountData staffData = getArguments() != null
                ? (AccountData) getArguments().getParcelable(STAFF_DATA) : null;
        TextView messageView = (TextView) view.findViewById(R.id.staff_invited_message);
        if (staffData != null) {
            // The formatted name and the e-mail address fill the two placeholders of the message
            // string, in that order.
            messageView.setText(getString(R.string.staff_invited_message, staffData.formattedName(),
                    staffData.email()));
        }

        view.findViewById(R.id.staff_invited_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStaffManagementPresenter != null) {
                    mStaffManagementPresenter.staffInvited();
                }
            }
        });

        // Nothing to go back to: the invitation is sent.
        ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // checkArgument throws IllegalArgumentException with this message when the host cannot
        // inject.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored after returning to this step.
        getActivity().setTitle(R.string.staff_invited_title);
    }
}
