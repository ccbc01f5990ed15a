/*
 * Lists card reader types in a dialog and forwards the tapped one to the fragment tagged
 * "payment_product_fragment". Reader types travel through the arguments as enum ordinals and are
 * mapped back with values() when the content is built. Each row's click calls
 * onPaymentMethodSelected on this dialog, which dismisses itself before forwarding. onError and
 * onAmountOutOfBounds do nothing here.
 */
package de.raltenia.payment.ui.payment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.CardReaderUtils;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PaymentMethodSelectionDialogFragment extends SimpleDialogFragment implements PaymentMethodSelectionListener {

    public static final String LOG_TAG = PaymentMethodSelectionDialogFragment.class.getSimpleName();

    /**
     * Ordinals are stored because a Bundle can hold an Integer list; the readers keep their
     * collection order. The arguments also set cancel_on_touch_outside to true.
     */
    public static PaymentMethodSelectionDialogFragment newInstance(String title, Collection<CardReaderType> readerCollection) {
        PaymentMethodSelectionDialogFragment result = new PaymentMethodSelectionDialogFragment();
        Bundle args = new Bundle();

        ArrayList<Integer> readers = new ArrayList<>();

        for (CardReaderType reader : readerCollection) {
            readers.add(reader.ordinal());
        }

        args.putIntegerArrayList("reader_ids", readers);
        args.putString("title", title);
        args.putBoolean("cancel_on_touch_outside", true);
        result.setArguments(args);
        return result;
    }

    @Override
    public View getContentView() {

        // Rebuilds the readers in their stored order. An ordinal beyond values() would throw
        // ArrayIndexOutOfBoundsException.
        ArrayList<Integer> readerIds = getArguments().getIntegerArrayList("reader_ids");
        List<CardReaderType> readers = new ArrayList<>();

        for (Integer id : readerIds) {
            readers.add(CardReaderType.values()[id]);
        }

        Context context = getActivity().getBaseContext();
        // The dialog itself is passed as the listener, so row clicks come back to
        // onPaymentMethodSelected below.
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(context, readers, this);

        ListView list = (ListView) getActivity().getLayoutInflater().inflate(R.layout.payment_method_dialog, null);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onPaymentMethodSelected(CardReaderType reader) {
        // The dialog is dismissed first, then the choice goes to the fragment found by tag. If
        // that fragment does not implement the listener, the cast failure becomes a
        // RuntimeException.
        try {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            PaymentMethodSelectionListener listener = (PaymentMethodSelectionListener) getActivity().getSupportFragmentManager().findFragmentByTag("payment_product_fragment");
            listener.onPaymentMethodSelected(reader);
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent Fragment of " + LOG_TAG + " must implement PaymentMethodSelectionListener");
        }
    }


    @Override
    public void onError(String errorTitle, String errorMessage) {
    }

    @Override
    public void onAmountOutOfBounds(boolean amountTooLow, long amount, String readerName, String countryCode) {

    }

    /**
     * Rows use the adapter's own layout; the simple_list_item_1 passed to super matters only to
     * ArrayAdapter's default getView, which is overridden here.
     */
    private static class PaymentMethodAdapter extends ArrayAdapter<CardReaderType> {

        private final Context mContext;
        private final PaymentMethodSelectionListener mListener;
        LayoutInflater mInflater;

        public PaymentMethodAdapter(Context context, List<CardReaderType> readerCollection, PaymentMethodSelectionListener listener) {
            super(context, android.R.layout.simple_list_item_1, readerCollection);
            mContext = context;
            mListener = listener;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, but the name, icon and click listener are reset on each
            // call, so a reused row never keeps the previous reader.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.payment_method_list_item, null);
            }

            View paymentView = convertView.findViewById(R.id.payment_method_view);
            TextView paymentName = (TextView) convertView.findViewById(R.id.payment_name);
            ImageView paymentIcon = (ImageView) convertView.findViewById(R.id.payment_image);

            final CardReaderType reader = getItem(position);

            final Resources resources = getContext().getResources();
            paymentName.setText(CardReaderUtils.getNameStringId(resources, reader));

            BitmapDrawable icon = null;

            // ADYEN and MIURA_CHIP share the generic terminal icon. Any other type leaves icon
            // null, which clears the row's image.
            switch (reader) {
                case ADYEN_MKE:
                    icon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icn_mke_payment_selection));
                    break;
                case CASH_PSP:
                    icon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.payment_method_cash));
                    break;
                case ADYEN:
                case MIURA_CHIP:
                    icon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icn_generic_terminal));
                    break;
            }

            if (icon != null) {
                // Bounds are set to the bitmap's pixel size.
                icon.setBounds(0, 0, icon.getBitmap().getWidth(), icon.getBitmap().getHeight());
            }

            paymentIcon.setImageDrawable(icon);

            paymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPaymentMethodSelected(reader);
                }
            });
            return convertView;
        }
    }
}
