package de.raltenia.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.logic.controller.AccountImageUpdater;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.staff.StaffManagementActivity;
import de.raltenia.payment.ui.util.CircleLetterBitmap;
import de.raltenia.payment.ui.util.CircleTransform;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the main screens (payment, sales history, staff management, account). It puts the
 * screen's own layout ({@link #inflateActivityView(int)}) next to a navigation drawer whose items
 * lead to those screens and to logout, and whose header shows the logged-in account; tapping the
 * header picture replaces the account picture on the backend.
 * <p>
 * Navigation goes through the hooks {@link #startPaymentActivity()},
 * {@link #startSalesHistoryActivity(Intent)}, {@link #startStaffManagementActivity(Intent)} and
 * {@link #startAccountActivity(Intent)}. By default a screen opened from the drawer replaces the
 * current one, so that the payment screen stays the single root below them; the payment screen
 * overrides them to open the others on top of itself, and each screen ignores its own item.
 * <p>
 * The picture upload survives configuration changes through {@link RetainedFragment}, which keeps
 * the running (cached) update observable; {@link DrawerNavigationActivityPresenter} subscribes the
 * current instance to it.
 */
public abstract class DrawerNavigationActivity extends ToplevelActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String RETAINED_FRAGMENT_TAG = "drawer_navigation_retained_fragment";

    /** Request codes of ImageHelper's camera and gallery pickers. */
    private static final int REQUEST_IMAGE_CAMERA = 111;
    private static final int REQUEST_IMAGE_GALLERY = 112;

    @Inject
    DrawerNavigationActivityPresenter mDrawerNavigationActivityPresenter;

    @Inject
    AccountImageUpdater mAccountImageUpdater;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ViewGroup mContentFrame;
    private RetainedFragment mRetainedFragment;
    private boolean mNavDrawerEnabled = true;
    /**
     * What the user last did with the drawer (opened or closed it). DrawerLayout reports a drawer
     * as open only once its slide animation has settled; this flag is true from the request on.
     */
    private boolean mDrawerOpened;

    private ImageView mAccountImageView;
    private TextView mAccountNameView;
    private TextView mMerchantNameView;
    private TextView mAccountEmailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.drawer_navigation_activity);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mContentFrame = (ViewGroup) findViewById(R.id.drawer_content_frame);
        mNavigationView = (NavigationView) findViewById(R.id.drawer_navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerOpened = false;
            }
        });

        setUpActionBar();
        setUpDrawerHeader();

        // The retained fragment outlives a configuration change; a picture upload that is still
        // running reaches the new instance through it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mRetainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(RETAINED_FRAGMENT_TAG);
        if (mRetainedFragment == null) {
            mRetainedFragment = new RetainedFragment();
            fragmentManager.beginTransaction().add(mRetainedFragment, RETAINED_FRAGMENT_TAG).commit();
        } else if (mRetainedFragment.getMerchantUpdateObservable() != null) {
            mDrawerNavigationActivityPresenter.reattachProfileImageSubscriber(mRetainedFragment, this);
        }

        setNavDrawerEnabled(true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMerchantViewsIfLoggedIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance's subscription ends; the upload itself goes on in the retained
        // fragment and a recreated instance subscribes again.
        if (mDrawerNavigationActivityPresenter != null) {
            mDrawerNavigationActivityPresenter.destroy();
        }
    }

    /**
     * Inflates the screen's own layout into the content area next to the drawer. Subclasses call
     * this in onCreate instead of setContentView.
     */
    public void inflateActivityView(int layoutResId) {
        mContentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResId, mContentFrame, true);
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && (mDrawerOpened || mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private void openDrawer() {
        mDrawerOpened = true;
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Closes the drawer if it is open.
     *
     * @return true if it was open
     */
    protected boolean closeDrawerIfOpen() {
        if (isDrawerOpen()) {
            mDrawerOpened = false;
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Enables or disables the drawer and sets the icon of the action bar's home button.
     *
     * @param enabled       true: the drawer can be opened by swiping and by the home button; false:
     *                      it is closed and locked, and the home button acts as back
     * @param homeIconResId the home button's icon; null shows the drawer icon when enabled and
     *                      hides the home button when disabled
     */
    public void setNavDrawerEnabled(boolean enabled, Integer homeIconResId) {
        mNavDrawerEnabled = enabled;
        if (!enabled) {
            // locking closes the drawer
            mDrawerOpened = false;
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (homeIconResId != null) {
            actionBar.setHomeAsUpIndicator(homeIconResId);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else if (enabled) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mNavDrawerEnabled) {
                if (!closeDrawerIfOpen()) {
                    openDrawer();
                }
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        closeDrawerIfOpen();
        int id = item.getItemId();
        if (id == R.id.nav_new_payment) {
            startPaymentActivity();
        } else if (id == R.id.nav_sales_history) {
            startSalesHistoryActivity(new Intent(this, SalesHistoryListActivity.class));
        } else if (id == R.id.nav_staff_management) {
            startStaffManagementActivity(new Intent(this, StaffManagementActivity.class));
        } else if (id == R.id.nav_account) {
            startAccountActivity(new Intent(this, AccountActivity.class));
        } else if (id == R.id.nav_logout) {
            getLocalUiController().logout(mLogoutController);
            // Logout is an action, not a screen, so it is never shown as selected.
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Goes back to the payment screen, which is the root below the other drawer screens.
     */
    protected void startPaymentActivity() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    protected void startStaffManagementActivity(Intent intent) {
        replaceWith(intent);
    }

    protected void startSalesHistoryActivity(Intent intent) {
        replaceWith(intent);
    }

    protected void startAccountActivity(Intent intent) {
        replaceWith(intent);
    }

    private void replaceWith(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * The id of the view that holds the screen's fragments, used by {@link #startFragment} and
     * {@link #getCurrentFragment()}.
     */
    protected int getFragmentContainerId() {
        return R.id.frag_container;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    /**
     * Replaces the fragment in the fragment container and puts the change on the back stack.
     */
    public void startFragment(Fragment fragment, AnimationType animationType) {
        startFragment(fragment, animationType, false);
    }

    /**
     * Replaces the fragment in the fragment container and puts the change on the back stack.
     *
     * @param allowStateLoss true to commit even after the instance state has been saved (for
     *                       screens driven by background events, which are rebuilt anyway)
     */
    public void startFragment(Fragment fragment, AnimationType animationType, boolean allowStateLoss) {
        FragmentTransaction transaction = getTransactionWithAnimation(animationType);
        String tag = fragment.getClass().getSimpleName();
        transaction.replace(getFragmentContainerId(), fragment, tag);
        transaction.addToBackStack(tag);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a modal progress dialog; {@link #dismissProgress()} removes it.
     */
    public void showProgressDialog(String title) {
        dismissProgress();
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(title);
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog, ProgressDialogFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void dismissProgress() {
        // A progress shown a moment ago may still be a pending transaction.
        getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Forgets the finished picture update, so a recreated activity does not subscribe to it again,
     * and shows the state it left.
     */
    public void resetMerchantUpdateObservable() {
        if (mRetainedFragment != null) {
            mRetainedFragment.setMerchantUpdateObservable(null);
        }
        dismissProgress();
        updateMerchantViewsIfLoggedIn();
    }

    /**
     * Fills the drawer header from the current session; without a session it is left as it is.
     * Also shows the staff item only to the master account.
     */
    public void updateMerchantViewsIfLoggedIn() {
        Optional<SessionData> sessionData = getCurrentSessionData();
        if (!sessionData.isPresent() || mNavigationView == null) {
            return;
        }
        AccountData accountData = sessionData.get().accountData();
        MerchantData merchantData = sessionData.get().merchantData();

        Menu menu = mNavigationView.getMenu();
        MenuItem staffItem = menu.findItem(R.id.nav_staff_management);
        if (staffItem != null) {
            staffItem.setVisible(accountData != null && accountData.isMasterAccount());
        }

        if (mAccountNameView != null && accountData != null) {
            mAccountNameView.setText(accountData.formattedName());
            mAccountEmailView.setText(accountData.email());
        }
        if (mMerchantNameView != null && merchantData != null) {
            mMerchantNameView.setText(merchantData.displayName());
        }
        if (mAccountImageView != null && accountData != null) {
            showAccountImage(accountData);
        }
    }

    private void showAccountImage(AccountData accountData) {
        Optional<AccountImage> accountImage = accountData.accountImage();
        Bitmap localImage = null;
        if (accountImage.isPresent() && accountImage.get().getImageContent().isPresent()) {
            byte[] content = accountImage.get().getImageContent().get();
            localImage = BitmapFactory.decodeByteArray(content, 0, content.length);
        }

        if (localImage != null) {
            mAccountImageView.setImageBitmap(new CircleTransform().transform(localImage));
        } else if (accountImage.isPresent() && accountImage.get().thumbnailUrl() != null) {
            Picasso.with(this)
                    .load(accountImage.get().thumbnailUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.default_picture)
                    .into(mAccountImageView);
        } else if (accountData.formattedName().length() > 0) {
            mAccountImageView.setImageBitmap(new CircleLetterBitmap(getResources()).build(accountData.formattedName()));
        } else {
            mAccountImageView.setImageResource(R.drawable.default_picture);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture picked while the drawer is open was asked for by its header; with the drawer
        // closed the result belongs to the screen.
        if (isDrawerOpen() && resultCode == Activity.RESULT_OK
                && (requestCode == REQUEST_IMAGE_CAMERA || requestCode == REQUEST_IMAGE_GALLERY)) {
            Bitmap bitmap = ImageHelper.getBitmap(this, requestCode, data);
            if (bitmap != null) {
                updateAccountImage(bitmap);
            }
        }
    }

    /**
     * Uploads the new account picture: the merchant's picture for the master account, the
     * staff member's own otherwise.
     */
    private void updateAccountImage(Bitmap bitmap) {
        Optional<SessionData> sessionData = getCurrentSessionData();
        if (!sessionData.isPresent() || sessionData.get().accountData() == null) {
            return;
        }
        Observable<Void> update;
        if (sessionData.get().accountData().isMasterAccount()) {
            update = mAccountImageUpdater.updateMasterAccountImage(bitmap);
        } else {
            update = mAccountImageUpdater.updateSubAccountImage(bitmap);
        }
        Observable<Void> merchantUpdateObservable = update
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache();

        showProgressDialog(getString(R.string.drawer_updating_account_image));
        mRetainedFragment.setMerchantUpdateObservable(merchantUpdateObservable);
        mDrawerNavigationActivityPresenter.subscribeToProfileImageUpdate(merchantUpdateObservable, this);
    }

    private void setUpActionBar() {
        // With a theme that brings its own action bar the toolbar stays hidden; otherwise the
        // toolbar becomes the action bar.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.drawer_toolbar);
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
        }
    }

    private void setUpDrawerHeader() {
        View header = mNavigationView.getHeaderCount() > 0 ? mNavigationView.getHeaderView(0) : null;
        if (header == null) {
            return;
        }
        mAccountImageView = (ImageView) header.findViewById(R.id.drawer_account_image);
        mAccountNameView = (TextView) header.findViewById(R.id.drawer_account_name);
        mMerchantNameView = (TextView) header.findViewById(R.id.drawer_merchant_name);
        mAccountEmailView = (TextView) header.findViewById(R.id.drawer_account_email);

        mAccountImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentSessionData().isPresent()) {
                    ImageHelper.showImageSourceAlert(DrawerNavigationActivity.this, false);
                }
            }
        });
    }

    /**
     * Headless fragment kept across configuration changes. It holds the running account picture
     * update, so that the recreated activity can subscribe to its result.
     */
    public static class RetainedFragment extends Fragment {

        private Observable<Void> mMerchantUpdateObservable;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * @return the running update (cached, so a late subscriber gets its result), or null
         */
        public Observable<Void> getMerchantUpdateObservable() {
            return mMerchantUpdateObservable;
        }

        void setMerchantUpdateObservable(Observable<Void> merchantUpdateObservable) {
            mMerchantUpdateObservable = merchantUpdateObservable;
        }
    }
}
