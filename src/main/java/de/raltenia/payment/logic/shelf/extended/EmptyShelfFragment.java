/*
 * Shows the empty-catalog screen inside a ProductShelfFragment by inflating the empty_shelf
 * layout, with a button that switches to payment input. onAttach searches the parent fragments and
 * throws if no ProductShelfFragment is found, so this fragment only works when nested under one.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.talnetec.androidphone.R;

public class EmptyShelfFragment extends Fragment {
    public static EmptyShelfFragment newInstance() {
        return new EmptyShelfFragment();
    }

    private TextView mCatalogEmptyHeader;
    private TextView mCatalogEmptyDescription;
    private Button mSwitchToPayment;
    private ViewFlipper mViewFlipper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getProductShelfFragment() == null) {
            throw new RuntimeException("Couldn't find parent "+ ProductShelfFragment.class.getSimpleName()+" ; this shouldn't happen");
        }
    }

    /**
     * Walks up the parent fragments until it reaches a ProductShelfFragment or the top, so the
     * parent is found at any nesting depth; returns null when there is none.
     */
    private ProductShelfFragment getProductShelfFragment() {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof ProductShelfFragment)) {
            parent = parent.getParentFragment();
        }
        if (parent instanceof ProductShelfFragment) {
            return (ProductShelfFragment) parent;
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.empty_shelf, container, false);

        mViewFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        mCatalogEmptyHeader = (TextView) v.findViewById(R.id.catalog_empty_header);
        mCatalogEmptyDescription = (TextView) v.findViewById(R.id.catalog_empty_description);

        mSwitchToPayment = (Button) v.findViewById(R.id.switch_to_payment);
        mSwitchToPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks exactly two levels up rather than using getProductShelfFragment, and does
                // nothing when that fragment is not a ShelfPaymentSwitcher.
                Fragment outerFragment = getParentFragment().getParentFragment();
                if (outerFragment instanceof ShelfPaymentSwitcher) {
                    ((ShelfPaymentSwitcher) outerFragment).switchToPaymentInput();
                }
            }
        });


        return v;
    }
}
