/*
 * Shows VAT rates as a list of buttons inside a SimpleDialogFragment. newInstance stores the rate
 * set and title in the fragment arguments, and getContentView reads the set back to build a
 * ListView through VatAdapter. A button click calls this fragment's onVatSelected. That method
 * dismisses the dialog and forwards the rate to the parent fragment, which must implement
 * VatSelectionListener.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.common.collect.ImmutableSortedSet;

import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.talnetec.androidphone.R;

import java.util.List;

public class VatSelectionDialogFragment extends SimpleDialogFragment implements VatSelectionListener {

    static final String TAG = VatSelectionDialogFragment.class.getSimpleName();

    /**
     * Use this factory to create the fragment: getContentView reads the "vat" argument set here
     * and cannot build the list without it.
     */
    static VatSelectionDialogFragment newInstance(String title, ImmutableSortedSet<Integer> productVatList) {
        VatSelectionDialogFragment result = new VatSelectionDialogFragment();
        Bundle args = new Bundle();

        // Stored as a Serializable. asList later keeps the set's sort order, so buttons appear in
        // that order.
        args.putSerializable("vat", productVatList);
        args.putString("title", title);
        args.putBoolean("cancel_on_touch_outside", true);

        result.setArguments(args);
        return result;
    }

    @Override
    public View getContentView() {
        @SuppressWarnings("unchecked")

        ImmutableSortedSet<Integer> productVatList = (ImmutableSortedSet<Integer>) getArguments().getSerializable("vat");
        final Context context = getActivity().getBaseContext();

        // This fragment is passed as the listener, so every click goes through onVatSelected,
        // which dismisses the dialog before the parent is told.
        final VatAdapter adapter = new VatAdapter(context, productVatList.asList(), this);

        // Inflated without a parent. The layout's root must be a ListView or this cast fails.
        final ListView list = (ListView) getActivity().getLayoutInflater().inflate(R.layout.payment_method_dialog, null);

        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onVatSelected(int productVat) {
        try {
            // getDialog is null when the fragment is not currently shown as a dialog, so dismissal
            // is skipped.
            if (getDialog() != null) {
                this.getDialog().dismiss();
            }
            // The cast throws ClassCastException when the parent does not implement
            // VatSelectionListener. That exception is rethrown with a message naming this
            // fragment.
            VatSelectionListener listener = (VatSelectionListener) getParentFragment();
            listener.onVatSelected(productVat);
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent Fragment of " + TAG + " must implement VatSelectionListener");
        }
    }

    /**
     * Renders each rate as a button and reports the clicked rate to the listener.
     */
    private static class VatAdapter extends ArrayAdapter<Integer> {

        private final VatSelectionListener mListener;
        private LayoutInflater mInflater;

        public VatAdapter(Context context, List<Integer> vatCollection, VatSelectionListener listener) {
            super(context, android.R.layout.simple_list_item_1, vatCollection);
            this.mListener = listener;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their view. A new one is inflated only when none is given, and
            // its layout must contain payment_method_button.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.single_button_item, null);
            }

            Button button = (Button) convertView.findViewById(R.id.payment_method_button);
            // Clears any compound drawables the shared button layout may carry.
            button.setCompoundDrawables(null, null, null, null);
            // The rate is divided by 100 with integer division, so 1900 shows "19 %" and 750 shows
            // "7 %", dropping the fraction.
            final int vat = (int)getItem(position);
            button.setText(vat / 100 + " %");

            // A new listener is set on every bind. This replaces the recycled button's old one, so
            // a click reports this row's rate.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onVatSelected(vat);
                }
            });

            return convertView;
        }
    }
}
