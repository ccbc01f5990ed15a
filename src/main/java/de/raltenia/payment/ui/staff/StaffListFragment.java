/*
 * Shows the staff list and forwards the user's actions to the StaffManagementPresenter, which
 * calls back through StaffListUpdateListener. onCreateView wires up the list, the pull-to-refresh
 * container and the add button. onActivityCreated then injects the presenter, registers this
 * fragment as its listener and draws the current list. Each updateView either shows a loading
 * message while the presenter has no list yet, or replaces the adapter and ends the progress and
 * refresh indicators. onDestroy removes the listener again.
 */
package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.talnetec.androidphone.R;

import java.util.List;

import javax.inject.Inject;

public class StaffListFragment
        extends Fragment implements StaffManagementPresenter.StaffListUpdateListener {

    /** The constant TAG. */
    public static final String TAG = StaffListFragment.class.getSimpleName();

    /** The presenter */
    @Inject
    StaffManagementPresenter mStaffManagementPresenter;


    private ListView mListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Handles the pull-to-refresh gesture by forwarding it to refresh.
     */
    private class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refresh();
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.staff_list, container, false);

        // The ListView shows this view in place of the rows whenever its adapter has no items.
        final View emptyView = view.findViewById(android.R.id.empty);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.talnetec_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener());

        mListView = (ListView) view.findViewById(R.id.staff_list_view);
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Only allow the swipe refresh when the list is scrolled to the very top
                int topRowVerticalPosition =
                        (null == mListView || mListView.getChildCount() == 0) ?
                                0 : mListView.getChildAt(0).getTop();
                // For example, firstVisibleItem 0 with its top at -20 pixels means that row is
                // partly scrolled away, so refresh is disabled and the swipe scrolls the list
                // instead.
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // Display the selected account
                final AccountData staffMember = (AccountData) mListView.getItemAtPosition(position);
                // A click goes straight to the presenter with the account at that row; the
                // fragment opens nothing itself.
                mStaffManagementPresenter.viewStaff(staffMember);
            }
        });

        final FloatingActionButton addStaff = (FloatingActionButton) view.findViewById(R.id.add_staff);
        addStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Delegate to the presenter
                mStaffManagementPresenter.addStaff();
            }
        });

        ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(true, R.drawable.ic_burger);

        return view;
    }

    /**
     * The spinner is shown before new data is requested, and updateView stops it once the
     * presenter holds a list.
     */
    private void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mStaffManagementPresenter.refreshStaffList();
    }

    public void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app
     *      .Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        Preconditions.checkArgument(activity instanceof InjectCapable,
                "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);

        // The listener is registered only after injection, because the presenter field is null
        // until then; onDestroy unregisters it.
        mStaffManagementPresenter.setUpdateStaffListener(this);

        // Draws the list the presenter holds at this point, or the loading message if it holds
        // none.
        updateView();
    }

    @Override
    public void updateView() {

        final List<AccountData> staffList = mStaffManagementPresenter.getStaffList();
        // A null list means no data is held yet. An empty list is different: it gets an adapter,
        // which makes the empty view appear.
        if (null == staffList) {
            mStaffManagementPresenter.showProgress(getActivity()
                    .getString(R.string.key_account_staff_list_loadding_message));
        } else {
            // Set a new adapter with the current staff list
            final StaffListAdapter adapter = new StaffListAdapter(getActivity(), staffList);
            // A new adapter is built on each update because StaffListAdapter computes its section
            // index only in its constructor.
            mListView.setAdapter(adapter);
            // Fast scroll uses the adapter's SectionIndexer letters.
            mListView.setFastScrollEnabled(true);

            // Remove the loading status display and stop refreshing
            mStaffManagementPresenter.hideProgress();
            stopRefreshing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.nav_item_staff_list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is injected in onActivityCreated, so it can still be null if the fragment
        // is destroyed before that has run.
        if (mStaffManagementPresenter != null) {
            mStaffManagementPresenter.removeUpdateStaffListener();
        }
    }
}
