/*
 * Adapts a list of AdyenTerminalData to list rows, each showing the terminal's friendly name and
 * an icon chosen by TerminalItemFactory. getView reuses recycled rows by keeping a ViewHolder in
 * the row's tag, so the child views are looked up only when a row is first inflated.
 */
package de.raltenia.payment.ui.terminal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.util.TerminalItemFactory;
import de.talnetec.androidphone.R;

import java.util.List;

/**
 * Adapter that shows a list of terminals
 */
public class TerminalsAdapter extends ArrayAdapter<AdyenTerminalData> {

    private final LayoutInflater mInflater;

    /**
     * resId goes only to ArrayAdapter; getView inflates terminal_item itself.
     */
    public TerminalsAdapter(final Context context, final int resId,
                            final List<AdyenTerminalData> terminals) {
        super(context, resId, terminals);
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View givenView, final ViewGroup parent) {
        View view = givenView;
        ViewHolder holder;
        // Only a newly inflated row gets a holder; a recycled row must already carry one in its
        // tag, or the cast below fails.
        if (view == null) {
            view = mInflater.inflate(R.layout.terminal_item, null);
            holder = new ViewHolder();
            holder.mTerminalName = (TextView) view.findViewById(R.id.device_name);
            holder.mTerminalIcon = (ImageView) view.findViewById(R.id.terminal_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AdyenTerminalData terminalData = getItem(position);
        holder.mTerminalName.setText(terminalData.friendlyName());
        // Every row gets the disabled icon variant that the factory derives from its terminal
        // data.
        holder.mTerminalIcon.setImageResource(
                TerminalItemFactory.createDisabledTerminalIcon(terminalData));
        return view;
    }

    /**
     * Caches a row's name and icon views so that reused rows skip findViewById.
     */
    private class ViewHolder {

        TextView mTerminalName;
        ImageView mTerminalIcon;
    }
}
