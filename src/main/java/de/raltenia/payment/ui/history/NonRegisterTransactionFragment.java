/*
 * Detail screen for a transaction that has no basket, made of the payment info in a child
 * fragment. onCreate adds a PaymentInfoFragment into the payment_info_fragment container only on
 * first creation. onCreateView inflates the layout holding that container and turns on the host's
 * up arrow. onResume sets the title each time the fragment becomes visible again.
 */
package de.raltenia.payment.ui.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment;
import de.talnetec.androidphone.R;

/**
 * Detail screen of a transaction without a basket (no register): only the payment info child
 * fragment, which pads itself for this host in landscape.
 */
public class NonRegisterTransactionFragment extends Fragment {

    public static final String TAG = NonRegisterTransactionFragment.class.getSimpleName();

    public static NonRegisterTransactionFragment newInstance() {
        return new NonRegisterTransactionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child fragment manager restores the child itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The same animation is used for enter and exit.
            ft.setCustomAnimations(R.anim.standard_delay_anim, R.anim.standard_delay_anim);
            ft.add(R.id.payment_info_fragment, new PaymentInfoFragment());
            // The commit runs asynchronously, so the container id is resolved against the layout
            // inflated in onCreateView.
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_history_details_without_basket, container, false);
        // The cast requires an AppCompatActivity host and throws ClassCastException for any other
        // activity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after another screen changed it.
        getActivity().setTitle(R.string.transaction_details);
    }
}
