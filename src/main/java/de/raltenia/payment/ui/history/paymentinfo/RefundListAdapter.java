/*
 * Backs a list view with one row per refund, showing the date and amount text that RefundInfo
 * formats itself. getView inflates a row only when the list has none to recycle. It keeps the
 * row's two text views in a ViewHolder stored as the row's tag, so findViewById runs once per
 * inflated row and not on every bind.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the refund list in the transaction details: the refund's date and its (negated)
 * amount, both already formatted.
 */
public class RefundListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<RefundInfo> mRefunds;

    public RefundListAdapter(Context context, List<RefundInfo> refunds) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A given
        // list is kept by reference, not copied.
        mRefunds = refunds != null ? refunds : new ArrayList<RefundInfo>();
    }

    @Override
    public int getCount() {
        return mRefunds.size();
    }

    @Override
    public RefundInfo getItem(int position) {
        return mRefunds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list's contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row; the list view attaches it itself.
            row = mInflater.inflate(R.layout.refund_list_item, parent, false);
            holder = new ViewHolder();
            holder.mDate = (TextView) row.findViewById(R.id.refund_date);
            holder.mAmount = (TextView) row.findViewById(R.id.refund_amount);
            row.setTag(holder);
        } else {
            // The cast holds because every recycled row was made by the branch above, which set
            // the tag.
            holder = (ViewHolder) row.getTag();
        }

        RefundInfo refund = getItem(position);
        holder.mDate.setText(refund.formattedDate());
        holder.mAmount.setText(refund.formattedAmount());
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are information only.
        return false;
    }

    private static final class ViewHolder {
        TextView mDate;
        TextView mAmount;
    }
}
