/*
 * Drives the staff management screens. It swaps the list, view, edit, add, progress, invite-sent
 * and error fragments into one container of the activity, and it runs the interactor's list,
 * invite and permission-update calls on the IO scheduler with results delivered on the main
 * thread. start must be called first, because every fragment transaction targets the container id
 * it stores. A successful invite or update starts a refresh of the cached, sorted staff list; the
 * list screen reads that list through getStaffList once its registered listener is told to update.
 * Each call keeps its Subscription, and stop cancels all three.
 */
package de.raltenia.payment.ui.staff;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountDataComparator;
import de.raltenia.payment.ui.error.ErrorFragment;
import de.raltenia.payment.ui.general.ProgressFragment;
import de.talnetec.androidphone.R;

import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StaffManagementPresenter {

    /**
     * Callback the list screen registers through setUpdateStaffListener; updateView is invoked on
     * the main thread each time a fetched list has been sorted and cached.
     */
    interface StaffListUpdateListener {
        void updateView();
    }

    private final StaffManagementActivity mActivity;
    private StaffManagementInteractor mInteractor;
    private Resources mResources;
    private EventTracker mEventTracker;
    /**
     * Latest fetched staff list, sorted with AccountDataComparator; null until the first fetch
     * delivers.
     */
    private List<AccountData> mStaffList;
    /**
     * Id of the container that every transaction replaces; zero until start is called.
     */
    private int mContainerId;

    /**
     * May be null: onNext skips it then, but a failed fetch requires it to be set.
     */
    private StaffListUpdateListener mStaffUpdateListener;

    /**
     * Kept so that a new refresh or stop can cancel the pending call.
     */
    private Subscription mStaffListSubscription;
    private Subscription mAddStaffSubscription;
    private Subscription mUpdateStaffSubscription;


    public StaffManagementPresenter(Resources resources,
                                    EventTracker eventTracker,
                                    StaffManagementInteractor interactor,
                                    StaffManagementActivity activity) {
        mInteractor = interactor;
        mResources = resources;
        mEventTracker = eventTracker;
        mActivity = activity;
    }

    /**
     * Pushes the add screen onto the back stack under no name, so Back returns to whatever was
     * shown before.
     */
    public void addStaff() {
        AddStaffFragment addFragment = AddStaffFragment.newInstance();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, addFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Shows a progress screen naming the staff member, then starts the invite; the result replaces
     * the progress screen with either the invite-sent screen or an error screen.
     */
    public void inviteStaff(AccountData staff, byte[] image) {
        String addingProgressMessage = mResources.getString(R.string.inviting_staff,
                staff.formattedName());
        showProgress(addingProgressMessage);
        mAddStaffSubscription = addStaffMember(staff, image);
    }

    /**
     * Shows a progress screen naming the staff member, then starts the permission update; the
     * outcome is handled in updateStaffMember.
     */
    public void updateStaff(AccountData staffData) {
        String updatingProgressMessage = mResources.getString(R.string.updating_staff,
            staffData.formattedName());
        showProgress(updatingProgressMessage);
        mUpdateStaffSubscription = updateStaffMember(staffData);
    }

    public void editStaff(AccountData staff) {
        EditStaffFragment fragment = EditStaffFragment.newInstance(staff);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The named back-stack entry lets updateStaffMember pop this screen, together with everything
     * pushed above it, by tag.
     */
    public void viewStaff(AccountData staff) {
        ViewStaffFragment fragment = ViewStaffFragment.newInstance(staff);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, fragment)
                .addToBackStack(ViewStaffFragment.TAG)
                .commit();
    }

    /**
     * Cancels any fetch still in flight before starting a new one, so only the latest request can
     * overwrite mStaffList.
     */
    public void refreshStaffList() {
        if (mStaffListSubscription != null) {
            mStaffListSubscription.unsubscribe();
        }
        mStaffListSubscription = fetchStaffList();
    }


    /**
     * Pops back to the named list entry without removing it (flag 0), which drops the add,
     * progress and invite-sent screens stacked above it.
     */
    public void staffInvited() {
        mActivity.getSupportFragmentManager().popBackStack(StaffListFragment.TAG, 0);
    }

    public void start(int containerId) {
        mContainerId = containerId;
    }


    /**
     * Starts the fetch before the list screen is shown, and the list arrives later through the
     * update listener. The entry is named so the error and invite flows can return to it by tag.
     */
    public void requestStaffList() {
        refreshStaffList();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, new StaffListFragment())
                .addToBackStack(StaffListFragment.TAG)
                .commit();
    }

    /**
     * Cancels the list fetch and the last invite and update calls; the null checks cover calls
     * that were never started.
     */
    public void stop() {
        if (mStaffListSubscription != null) {
            mStaffListSubscription.unsubscribe();
        }

        if (mAddStaffSubscription != null) {
            mAddStaffSubscription.unsubscribe();
        }

        if (mUpdateStaffSubscription != null) {
            mUpdateStaffSubscription.unsubscribe();
        }
    }

    /**
     * Each progress screen gets its own back-stack entry, which hideProgress pops later.
     */
    public void showProgress(String progressMessage) {
        ProgressFragment progressFragment = new ProgressFragment();
        progressFragment.update(progressMessage);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, progressFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Runs the permission update off the main thread and reacts to its completion or its error.
     */
    private Subscription updateStaffMember(final AccountData staffData) {
        return mInteractor.updatePermissions(staffData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<AccountData>() {
                    @Override
                    public void onError(Throwable e) {
                        // The error screen is pushed over the progress screen. Dismissing it pops
                        // back to the list entry, which removes both screens.
                        showEditStaffError(e.getMessage(), staffData);
                        // String.valueOf turns a null exception message into the text "null",
                        // because ImmutableMap rejects null values.
                        mEventTracker.trackEvent("StaffPermissionsUpdateFailed",
                                ImmutableMap.of("exception", String.valueOf(e.getMessage()),
                                        "StaffEmail", staffData.email()));
                    }

                    @Override
                    public void onCompleted() {
                        // Order matters here. The list refresh starts first, then the progress
                        // entry is popped. Next, the old view entry and everything above it is
                        // popped (flag 1 is inclusive), and finally a fresh view screen with the
                        // updated data is pushed.
                        refreshStaffList();
                        hideProgress();
                        mActivity.getSupportFragmentManager()
                                .popBackStack(ViewStaffFragment.TAG, 1);
                        viewStaff(staffData);
                        mEventTracker.trackEvent("StaffPermissionsUpdated",
                                ImmutableMap.of("StaffEmail", staffData.email()));
                    }
                });
    }


    /**
     * Builds an error screen titled with the staff member's name and an OK button; dismissing it
     * returns to the list screen rather than to the edit screen.
     */
    private void showEditStaffError(String message, final AccountData staffData) {
        String retry = mActivity.getString(R.string.ok);
        String title = mActivity.getString(R.string.staff_update_error,
                staffData.formattedName());
        ErrorFragment.ErrorFinishListener listener = new ErrorFragment.ErrorFinishListener() {
            @Override
            public void onFinishError() {
                mActivity.getSupportFragmentManager()
                        .popBackStack(StaffListFragment.TAG, 0);
            }
        };
        showError(title, message, retry, null, listener);
    }


    /**
     * Sends the staff fields and photo bytes to the interactor off the main thread; success shows
     * the invite-sent screen and failure shows an error screen.
     */
    private Subscription addStaffMember(final AccountData staffData, byte[] image) {
        return mInteractor.addStaffMember(staffData.email(), staffData.firstName(),
                staffData.lastName(), staffData.id(), staffData.canRefund(),
                staffData.isAccountOtpEnabled(), image)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = e.getMessage();
                        showAddStaffError(errorMessage, staffData);
                        mEventTracker.trackEvent("StaffAddFailed",
                                ImmutableMap.of("exception", String.valueOf(errorMessage),
                                        "StaffEmail", staffData.email()));
                        // Reports the failed outcome to Answers as the string attribute "false";
                        // the success path reports "true".
                        sendStaffInviteEventToFabric("false");
                    }

                    @Override
                    public void onCompleted() {
                        refreshStaffList();
                        showInviteSent(staffData);
                        mEventTracker.trackEvent("StaffAdded",
                                ImmutableMap.of("StaffEmail", staffData.email()));
                        sendStaffInviteEventToFabric("true");
                    }
                });
    }

    private void sendStaffInviteEventToFabric(String success) {
        CustomEvent event = new CustomEvent("Staff Invite")
                .putCustomAttribute("Success", success);
        Answers.getInstance().logCustom(event);
    }

    private void showInviteSent(AccountData staffData) {
        StaffInvitedFragment fragment = StaffInvitedFragment.newInstance(staffData);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Works like showEditStaffError, but uses the invite title and passes an invitation error
     * image.
     */
    private void showAddStaffError(String message, final AccountData staffData) {
        String title = mActivity.getString(R.string.staff_invite_error,
                staffData.formattedName());
        String retry = mActivity.getString(R.string.ok);
        ErrorFragment.ErrorFinishListener listener = new ErrorFragment.ErrorFinishListener() {
            @Override
            public void onFinishError() {
                mActivity.getSupportFragmentManager()
                        .popBackStack(StaffListFragment.TAG, 0);
            }
        };
        showError(title, message, retry, R.drawable.staff_invitation_error, listener);
    }


    /**
     * Fetches the staff list off the main thread; each emitted list is sorted in place and cached
     * before the listener redraws.
     */
    private Subscription fetchStaffList() {
        return mInteractor.getStaffList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<List<AccountData>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Throws NullPointerException if no list screen has registered a listener
                        // by the time the fetch fails.
                        Preconditions.checkNotNull(mStaffUpdateListener);
                        showUpdateListError(e.getMessage());
                        mEventTracker.trackEvent("StaffListRetrievalError",
                            ImmutableMap.of("exception", String.valueOf(e.getMessage())));
                    }

                    @Override
                    public void onNext(List<AccountData> staffList) {
                        // Sorts the received list in place, so the interactor must emit a mutable
                        // list.
                        Collections.sort(staffList, new AccountDataComparator());
                        mStaffList = staffList;
                        if (null != mStaffUpdateListener) {
                            mStaffUpdateListener.updateView();
                        }
                        mEventTracker.trackEvent("StaffListRetrieved");
                    }
                });
    }

    /**
     * Pops only when the container currently shows a progress screen, so a second call, or a call
     * made after an error screen was pushed, leaves the stack unchanged.
     */
    protected void hideProgress() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(mContainerId);
        if (fragment instanceof ProgressFragment) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns the cached list itself, which is null before the first successful fetch.
     */
    protected List<AccountData> getStaffList() {
        return mStaffList;
    }

    protected void setUpdateStaffListener(StaffListUpdateListener listener) {
        mStaffUpdateListener = listener;
    }

    protected void removeUpdateStaffListener() {
        mStaffUpdateListener = null;
    }

    /**
     * The Retry button restarts the fetch and pops the error screen, which returns to whatever was
     * below it.
     */
    private void showUpdateListError(String message) {
        String title = mActivity.getString(R.string.staff_list_general_error);
        String retry = mActivity.getString(R.string.retry_button);
        ErrorFragment.ErrorFinishListener listener = new ErrorFragment.ErrorFinishListener() {
            @Override
            public void onFinishError() {
                refreshStaffList();
                mActivity.getSupportFragmentManager().popBackStack();
            }
        };
        showError(title, message, retry, null, listener);
    }

    /**
     * Reuses an ErrorFragment already registered under ErrorFragment.TAG. In that case only the
     * listener is set on it, so it keeps its earlier title, message and image. imageResource is
     * boxed so that callers can pass null. The screen is always pushed as a new back-stack entry
     * in the container.
     */
    private void showError(String errorTitle,
                           String errorMessage,
                           String buttonText,
                           Integer imageResource,
                           ErrorFragment.ErrorFinishListener listener) {

        ErrorFragment errorFragment = (ErrorFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(ErrorFragment.TAG);
        if (errorFragment == null) {
            errorFragment = ErrorFragment.newInstance(errorTitle, errorMessage, buttonText,
                    imageResource);
        }

        errorFragment.init(listener);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mContainerId, errorFragment)
                .addToBackStack(null)
                .commit();
    }
}
