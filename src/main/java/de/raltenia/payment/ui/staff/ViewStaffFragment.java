/*
 * Read-only detail screen for one staff member. newInstance stores the AccountData in the
 * arguments, and onCreateView reads it back and fills the names, staff id, status icons, pending
 * marker and photo. onActivityCreated then injects the presenter and session controller before
 * filling the OTP row, which depends on both the injected controller and the container found in
 * onCreateView. The edit menu item hands the same data to the presenter's edit screen.
 */
package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.util.CircleLetterBitmap;
import de.raltenia.payment.ui.util.CircleTransform;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class ViewStaffFragment extends Fragment {

    public static final String TAG =
            ViewStaffFragment.class.getSimpleName();

    private AccountData mStaffData;

    @Inject
    StaffManagementPresenter mStaffManagementPresenter;

    @Inject
    SessionDataController mSessionDataController;

    /**
     * Set in fillViews and used later by fillOtpView; it stays null if no arguments were given.
     */
    private View mOtpView;

    public static ViewStaffFragment newInstance(AccountData staffData) {
        ViewStaffFragment fragment = new ViewStaffFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView.
        bundle.putParcelable("staff_data", staffData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Disables the navigation drawer and shows a back arrow, then fills the views only when
     * arguments were supplied; without them the layout stays blank and mStaffData stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        ((DrawerNavigationActivity) getActivity())
                .setNavDrawerEnabled(false, R.drawable.ic_arrow_back_white);
        View view = inflater.inflate(R.layout.staff_view, container, false);

        if (getArguments() != null) {
            mStaffData = getArguments().getParcelable("staff_data");
            getActivity().setTitle(mStaffData.formattedName());
            fillViews(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        Activity activity = getActivity();
        // Fails fast with IllegalArgumentException if the host activity cannot inject, since both
        // @Inject fields would otherwise stay null.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");

        ((InjectCapable) activity).inject(this);


        // Must run after injection, because it reads mSessionDataController.
        fillOtpView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.staff_view_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for any other item, so that the activity or other fragments can handle it.
        boolean handled = false;
        if (item.getItemId() == R.id.staff_edit) {
            mStaffManagementPresenter.editStaff(mStaffData);
            handled = true;
        }
        return handled;
    }

    /**
     * The staff id field shows the external id when it is non-empty and the internal id otherwise;
     * for example, an empty externalId with id "42" shows 42.
     */
    private void fillViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.key_account_first_name)).setText(
                mStaffData.firstName());
        ((TextView) rootView.findViewById(R.id.key_account_last_name)).setText(
                mStaffData.lastName());
        ((TextView) rootView.findViewById(R.id.key_account_email)).setText(mStaffData.email());

        ((TextView) rootView.findViewById(R.id.key_account_staff_id)).setText(
                TextUtils.isEmpty(mStaffData.externalId()) ? mStaffData.id() : mStaffData.externalId());

        int enabledImg;
        // Accounts blocked by the master get the disabled icon.
        if (mStaffData.isBlockedByMaster()){
            enabledImg = R.drawable.icn_active_disabled;
        } else {
            enabledImg = R.drawable.icn_active_enabled;
        }
        ((ImageView) rootView.findViewById(R.id.enabled_img)).setImageResource(enabledImg);

        int refundImg;
        if (mStaffData.canRefund()){
            refundImg = R.drawable.icn_refund_enabled;
        } else {
            refundImg = R.drawable.icn_refund_disabled;
        }
        ((ImageView) rootView.findViewById(R.id.refundable_img)).setImageResource(refundImg);

        mOtpView = rootView.findViewById(R.id.otp_container);
        // The pending marker is visible for every registering state except SUCCESSFUL.
        int pendingVisibility = AccountData.RegisteringState.SUCCESSFUL != mStaffData.registeringState() ?
                View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.account_pending).setVisibility(pendingVisibility);

        ImageView staffImage = (ImageView) rootView.findViewById(R.id.key_account_image);
        Optional<AccountImage> accountImage = mStaffData.accountImage();
        // The photo choice falls through three cases. A stored image's thumbnail is cropped to a
        // circle, with a placeholder shown while it loads. Failing that, a circle bitmap is built
        // from a non-empty formatted name. Otherwise the default picture is cropped to a circle.
        if (accountImage.isPresent()) {
            Picasso.with(getActivity())
                    .load(accountImage.get().thumbnailUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.default_picture)
                    .into(staffImage);
        } else if (mStaffData.formattedName().length() > 0) {
            CircleLetterBitmap bitmap = new CircleLetterBitmap(getResources());
            Bitmap circle = bitmap.build(mStaffData.formattedName());
            staffImage.setImageBitmap(circle);

        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.default_picture)
                    .transform(new CircleTransform())
                    .into(staffImage);
        }
    }

    private void fillOtpView(){
        // The row shows only when a session exists and its merchant has OTP enabled; the icon then
        // reflects the staff member's own OTP flag.
        if (mSessionDataController.getCurrentSessionData().isPresent() && mSessionDataController.getCurrentSessionData().get().merchantData().isOtpEnabled()){
            mOtpView.setVisibility(View.VISIBLE);

            int otpImage = mStaffData.isAccountOtpEnabled() ? R.drawable.icn_otp_enabled : R.drawable.icn_otp_disabled;
            ((ImageView) mOtpView.findViewById(R.id.otp_img)).setImageResource(otpImage);
        } else {
            mOtpView.setVisibility(View.GONE);
        }
    }
}
