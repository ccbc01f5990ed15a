package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import dagger.ObjectGraph;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.injection.StaffManagementModule;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.error.ErrorFragment;
import de.raltenia.payment.ui.general.ProgressFragment;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

/**
 * Drawer screen that hosts the staff fragments (list, view, add, edit, invited). The
 * {@link StaffManagementPresenter}, bound to this activity by {@link StaffManagementModule}, swaps
 * them in the fragment container; every swap is a back stack entry, and back on the list leaves
 * the screen.
 */
public class StaffManagementActivity extends DrawerNavigationActivity {

    private static final String TAG = StaffManagementActivity.class.getSimpleName();

    @Inject
    StaffManagementPresenter mStaffManagementPresenter;

    private ObjectGraph mActivityGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateActivityView(R.layout.staff_management_activity);
        setTitle(R.string.nav_item_staff_list);

        mStaffManagementPresenter.start(getFragmentContainerId());
        if (savedInstanceState == null) {
            mStaffManagementPresenter.requestStaffList();
        } else {
            // The recreated graph has a new presenter without a list; the restored fragments
            // show it once it is loaded.
            mStaffManagementPresenter.refreshStaffList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNavigationView().setCheckedItem(R.id.nav_staff_management);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStaffManagementPresenter != null) {
            mStaffManagementPresenter.stop();
        }
        mActivityGraph = null;
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        mActivityGraph = getApplicationGraph().plus(new StaffManagementModule(this));
        mActivityGraph.inject(this);
    }

    @Override
    public void inject(Object object) {
        // Valid between buildGraphAndInjectSelf and onDestroy.
        mActivityGraph.inject(object);
    }

    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

    @Override
    protected void startStaffManagementActivity(Intent intent) {
        Log.d(TAG, "Ignoring navigation drawer event");
    }

    @Override
    public void onBackPressed() {
        if (closeDrawerIfOpen()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = getCurrentFragment();
        if (current instanceof ProgressFragment) {
            // While the list loads, back leaves the screen; a running invite or update is not
            // interrupted.
            if (mStaffManagementPresenter.getStaffList() == null) {
                finish();
            }
            return;
        }
        if (current instanceof StaffInvitedFragment || current instanceof ErrorFragment) {
            // Below these lies the progress screen of the finished request: go back to the list.
            if (mStaffManagementPresenter.getStaffList() == null) {
                finish();
            } else {
                fragmentManager.popBackStack(StaffListFragment.TAG, 0);
            }
            return;
        }
        // The first entry is the staff list; popping it would leave an empty screen.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isDrawerOpen()) {
            // a picture for the drawer's account, handled by the base class
            return;
        }
        // The picture of a new staff member, asked for by AddStaffFragment through ImageHelper.
        if (resultCode == Activity.RESULT_OK && (requestCode == 111 || requestCode == 112)) {
            Fragment current = getCurrentFragment();
            if (current instanceof AddStaffFragment) {
                Bitmap bitmap = ImageHelper.getBitmap(this, requestCode, data);
                if (bitmap != null) {
                    ((AddStaffFragment) current).setAccountImage(bitmap);
                }
            }
        }
    }
}
