/*
 * Shows a progress layout whose title survives rotation. update stores the title and pushes it to
 * the ProgressView if the view exists. onSaveInstanceState saves the title under "savedTitle", and
 * onCreateView restores it before applying it to the freshly inflated view.
 */
package de.raltenia.payment.ui.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;

/**
 * Just used to hold the progressView - for RotationChange.
 *
 */
public class ProgressFragment extends Fragment {
    /**
     * fragment tag.
     */
    public static final String TAG = ProgressFragment.class.getSimpleName();

    private String mTitle;
    private ProgressView mProgressView;

    /**
     * Updates the title.
     *
     * @param title
     *            - new title
     */
    public void update(final String title) {

        // Kept even before the view exists, so onCreateView can apply it later.
        mTitle = title;
        if (mProgressView != null) {
            mProgressView.setTitle(mTitle);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_progress, container, false);

        // Runs before mProgressView is reassigned, so the restored title reaches the new view
        // through the check below.
        restore(savedInstanceState);

        mProgressView = (ProgressView) view.findViewById(R.id.progress_view);
        // A null or empty title leaves whatever text the layout's ProgressView already shows.
        if (mTitle != null && !"".equals(mTitle)) {
            mProgressView.setTitle(mTitle);
        }

        // When this fragment is hosted by PaymentActivity, the navigation drawer is disabled as
        // the view is created.
        if (getActivity() instanceof PaymentActivity) {
            ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false, null);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mTitle != null) {
            outState.putString("savedTitle", mTitle);
        }
    }

    private void restore(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("savedTitle");
            if (mProgressView != null) {
                mProgressView.setTitle(mTitle);
            }
        }
    }

}
