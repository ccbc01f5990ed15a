/*
 * Shows the details of one transaction inside a fragment: it inflates a layout, enables the action
 * bar's up arrow, sets the screen title on every resume, and on first creation places a payment
 * info child fragment and an order child fragment into two containers with a single child
 * transaction. The children are added only when there is no saved state, because after recreation
 * the child fragment manager restores them itself.
 */
package de.raltenia.payment.ui.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.raltenia.payment.ui.history.order.OrderFragment;
import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment;
import de.talnetec.androidphone.R;

public class RegisterTransactionFragment extends Fragment {

    public static final String TAG = RegisterTransactionFragment.class.getSimpleName();

    public static RegisterTransactionFragment newInstance() {
        return new RegisterTransactionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.sales_history_details_with_basket, container, false);
        // The cast requires the host to be an AppCompatActivity, otherwise a ClassCastException is
        // thrown here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding again on restore would create a second copy of each child on top of the restored
        // ones.
        if (savedInstanceState == null) {
            addFragments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.transaction_details);
    }

    private void addFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The same animation is used for both enter and exit.
        ft.setCustomAnimations(R.anim.standard_delay_anim, R.anim.standard_delay_anim);
        addPaymentInfoFragment(ft);
        addOrderFragment(ft);
        // Both container ids must exist in the layout inflated by onCreateView, or the adds fail
        // when the transaction runs.
        ft.commit();
    }

    private void addPaymentInfoFragment(FragmentTransaction ft) {
        Fragment fragment = new PaymentInfoFragment();
        ft.add(R.id.payment_info_fragment, fragment);
    }

    private void addOrderFragment(FragmentTransaction ft) {
        Fragment fragment = new OrderFragment();
        ft.add(R.id.order_fragment, fragment);
    }

}
