/*
 * Shows one staff account for editing and sends an edited copy to the staff presenter. The account
 * is placed in the fragment arguments by newInstance, read back in onCreateView and bound to the
 * views there. onActivityCreated then injects the presenter and session controller and decides
 * whether the OTP switch is shown. The switches are the only editable inputs. When the done menu
 * item is picked, processUpdate copies the account's other fields into a new AccountData with the
 * switch states and passes it to StaffManagementPresenter.updateStaff.
 */
package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.util.CircleLetterBitmap;
import de.raltenia.payment.ui.util.CircleTransform;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class EditStaffFragment extends Fragment {

    /** The constant TAG. */
    public static final String TAG = EditStaffFragment.class.getSimpleName();
    /** The argument key of the staff data. */
    private final static String STAFF_DATA = "staff_data";
    /** The presenter */
    @Inject
    StaffManagementPresenter mStaffManagementPresenter;

    /**
     * Supplies the current session; fillOtpView uses that session's merchant data to decide
     * whether the OTP switch is offered.
     */
    @Inject
    SessionDataController mSessionDataController;

    /** The staff data. */
    private AccountData mStaffData;

    /** The refundable switch. */
    private Switch mRefundableSwitch;

    /** The enabled switch. */
    private Switch mEnabledSwitch;

    /** The otp switch. */
    private Switch mOtpSwitch;

    /** The otp view container. */
    private View mOtpView;

    /**
     * Creates a new instance of this fragment.
     *
     * @param staffData the staff data
     * @return the edit staff fragment
     */
    public static EditStaffFragment newInstance(final AccountData staffData) {

        final EditStaffFragment fragment = new EditStaffFragment();
        final Bundle args = new Bundle();

        // The account is stored as a Parcelable so onCreateView can read it back from the
        // arguments.
        args.putParcelable(STAFF_DATA, staffData);
        fragment.setArguments(args);
        return fragment;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment
     *      #onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the injected fields and the bound account on this same
        // object when the activity is recreated.
        setRetainInstance(true);
        getActivity().setTitle(R.string.edit_staff);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment
     *      #onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     *      android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.staff_edit, container, false);
        // Without arguments no view is bound, and every field that is filled here stays null.
        if (null != getArguments()) {
            mStaffData = getArguments().getParcelable(STAFF_DATA);

            final ImageView accountImage = (ImageView) view.findViewById(R.id.key_account_image);
            // The OTP container is only looked up here; fillOtpView sets its visibility later,
            // once injection has run.
            mOtpView = view.findViewById(R.id.otp_container);

            ((TextView) view.findViewById(R.id.key_account_first_name)).setText(mStaffData.firstName());
            ((TextView) view.findViewById(R.id.key_account_last_name)).setText(mStaffData.lastName());
            ((TextView) view.findViewById(R.id.key_account_email)).setText(mStaffData.email());
            ((TextView) view.findViewById(R.id.key_account_staff_id)).setText(TextUtils.isEmpty(mStaffData
            .externalId()) ? mStaffData.id() : mStaffData.externalId());

            // The pending marker shows whenever the registering state is not SUCCESSFUL, not only
            // when it is PENDING.
            view.findViewById(R.id.account_pending).setVisibility(AccountData.RegisteringState.SUCCESSFUL
                    != mStaffData.registeringState() ? View.VISIBLE : View.GONE);

            mRefundableSwitch = (Switch) view.findViewById(R.id.refund_switch);
            mEnabledSwitch = (Switch) view.findViewById(R.id.enabled_switch);

            mRefundableSwitch.setChecked(mStaffData.canRefund());
            // The enabled switch shows the inverse of isBlockedByMaster, and processUpdate inverts
            // it back when it builds the update.
            mEnabledSwitch.setChecked(!mStaffData.isBlockedByMaster());

            // The picture is chosen in three steps. A thumbnail URL loads through Picasso, cropped
            // to a circle, with the default picture as placeholder. Without one, a non-empty
            // formatted name is drawn as a letter bitmap. Otherwise the default picture itself is
            // circle-cropped.
            if (mStaffData.accountImage().isPresent()) {
                Picasso.with(getActivity())
                        .load(mStaffData.accountImage().get().thumbnailUrl())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.default_picture)
                        .into(accountImage);
            } else {
                if (mStaffData.formattedName().length() > 0) {
                    final CircleLetterBitmap initialsCreator = new CircleLetterBitmap(getResources());
                    final Bitmap bmp = initialsCreator.build(mStaffData.formattedName());
                    accountImage.setImageBitmap(bmp);
                } else {
                    Picasso.with(getActivity())
                            .load(R.drawable.default_picture)
                            .transform(new CircleTransform())
                            .into(accountImage);
                }
            }

            // This also turns on the up arrow, which needs the host to be an AppCompatActivity;
            // processUpdate turns the arrow off again before sending the update.
            getActivity().setTitle(R.string.edit_staff);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    /**
     * Commit an update to account data
     */
    private void processUpdate() {
        // These reads capture the current switch states. otpEnabled stays null when fillOtpView
        // never created mOtpSwitch, which happens when there is no session or its merchant has OTP
        // disabled.
        final boolean canRefund = mRefundableSwitch.isChecked();
        final Boolean otpEnabled = null != mOtpSwitch ? mOtpSwitch.isChecked() : null;
        final boolean isActivated = mEnabledSwitch.isChecked();

        // The account is rebuilt from the original data, so only canRefund, isBlockedByMaster and,
        // when shown, the OTP flag take values from the switches.
        final AccountData.Builder builder =
                new AccountData.Builder()
                        .isMasterAccount(mStaffData.isMasterAccount())
                        .email(mStaffData.email())
                        .firstName(mStaffData.firstName())
                        .lastName(mStaffData.lastName())
                        .id(mStaffData.id())
                        .accountImage(mStaffData.accountImage().orNull())
                        .canRefund(canRefund)
                        .isBlockedByMaster(!isActivated)
                        .externalId(mStaffData.externalId());

        // When the OTP switch was never shown, isAccountOtpEnabled is not called on the builder at
        // all.
        if (null != otpEnabled) {
            builder.isAccountOtpEnabled(otpEnabled);
        }

        // Update the presenter
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setDisplayHomeAsUpEnabled(false);
        // The presenter receives the built copy, while mStaffData keeps the original values.
        mStaffManagementPresenter.updateStaff(builder.build());
    }

    /* (non-Javadoc)
     * @see android.support.v4.app
     *      .Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // This is required before onCreateOptionsMenu is called, and that method adds the done
        // item.
        setHasOptionsMenu(true);

        // Injection happens here, after onCreateView, so the injected fields are still null while
        // the views are being bound. checkArgument throws IllegalArgumentException if the host
        // activity cannot inject.
        Preconditions.checkArgument(activity instanceof InjectCapable,
                "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);

        // This call must follow inject because fillOtpView reads mSessionDataController, and it
        // also relies on mOtpView and mStaffData set in onCreateView.
        fillOtpView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // add the menu items
        inflater.inflate(R.menu.staff_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // Only the done item is handled here; returning false for any other item leaves it to
        // other handlers.
        if (item.getItemId() == R.id.staff_edit_done) {
            processUpdate();
            handled = true;
        }
        return handled;
    }

    /**
     * Fills the otp view if present
     */
    private void fillOtpView() {
        // The OTP switch appears only when a session is present and its merchant has OTP enabled,
        // and it starts from the account's current OTP flag.
        if (mSessionDataController.getCurrentSessionData().isPresent()
                && mSessionDataController.getCurrentSessionData().get().merchantData().isOtpEnabled()) {
            mOtpView.setVisibility(View.VISIBLE);
            mOtpSwitch = (Switch) mOtpView.findViewById(R.id.otp_switch);
            mOtpSwitch.setChecked(mStaffData.isAccountOtpEnabled());
        } else {
            // With the container hidden, mOtpSwitch stays null, and processUpdate treats that as
            // no OTP change.
            mOtpView.setVisibility(View.GONE);
        }
    }
}
