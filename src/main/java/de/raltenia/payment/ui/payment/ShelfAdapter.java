/*
 * Shows shelf items in a list, each row with an image, a title and a price formatted for the
 * payment country, and filters the rows by a case-insensitive substring of the title. ShelfHolder
 * owns the item list and pushes any replacement list into the one adapter registered with it. The
 * adapter keeps that unfiltered list in originalItems and displays its own copy, which the filter
 * clears and refills. Rows without stored image bytes ask ShelfRequestHandler for the image and
 * cross-fade it in when it arrives.
 */
package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.ShelfItem;
import de.raltenia.payment.ui.ShelfRequestHandler;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ShelfAdapter extends ArrayAdapter<ShelfItem> {

    /**
     * Shallow copy so the adapter's clear and add calls work on its own backing list and never
     * empty or refill the holder's list.
     */
    private static List<ShelfItem> copy(List<ShelfItem> items) {
        List<ShelfItem> copy = new ArrayList<>();
        for (ShelfItem item : items) {
            copy.add(item);
        }
        return copy;
    }
    private final Activity context;
    private final AmountFormatter amountFormatter;
    private final ShelfRequestHandler shelfRequestHandler;
    /**
     * Unfiltered source for the filter: the holder's own list object, or the shared empty list
     * while the holder has none; ShelfHolder.setItems replaces it.
     */
    private List<ShelfItem> originalItems;

    public ShelfAdapter(Activity context, String paymentCountry, int textViewResourceId, ShelfHolder holder, ShelfRequestHandler shelfRequestHandler) {
        super(context, textViewResourceId, copy(holder.getItems()));
        // Lets the holder's setItems reach this adapter; the holder keeps only the most recently
        // registered adapter.
        holder.setChangedListener(this);
        this.context = context;
        this.amountFormatter = AmountFormatter.newInstance(paymentCountry);
        this.originalItems = holder.getItems();
        this.shelfRequestHandler = shelfRequestHandler;
    }

    @Override
    public Filter getFilter() {
        return new ShelfItemAoutCompleteFilter();
    }

    private final class ShelfItemAoutCompleteFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null && constraint.length() > 0) {

                String lowerCaseConstraint = constraint.toString().toLowerCase();
                List<ShelfItem> filteredItems = new ArrayList<>();
                for (ShelfItem item : originalItems) {
                    if (item.getTitle().toLowerCase().contains(lowerCaseConstraint)) {
                        filteredItems.add(item);
                    }
                }
                filterResults = new FilterResults();
                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            } else {
                // A null or empty constraint yields every original item, so clearing the search
                // text restores the full list.
                filterResults = new FilterResults();
                filterResults.count = originalItems.size();
                filterResults.values = originalItems;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the displayed rows; originalItems is left alone,
            // so a later, broader constraint can widen the list again.
            clear();
            for (ShelfItem item : (Collection<ShelfItem>) results.values) {
                add(item);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so an async image
        // load only ever writes into the view it was started for.
        View shelfItemView = context.getLayoutInflater().inflate(R.layout.shelf_item, parent, false);

        ImageView itemImg = (ImageView) shelfItemView.findViewById(R.id.product_img);
        TextView itemTitle = (TextView) shelfItemView.findViewById(android.support.design.R.id.title);

        TextView itemAmount = (TextView) shelfItemView.findViewById(R.id.amount);
        ShelfItem item = getItem(position);

        byte[] image = item.getImage();
        // Stored bytes are decoded right away; otherwise the load is handed to the request handler
        // with a listener bound to this row's ImageView.
        if (image != null) {
            itemImg.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            shelfRequestHandler.loadImage(item, new ImageLoadedListener(itemImg));
        }

        itemTitle.setText(item.getTitle());

        String formattedWithCurrency = amountFormatter.withCurrencySymbol(item.getAmount());
        itemAmount.setText(formattedWithCurrency);

        return shelfItemView;
    }

    private final class ImageLoadedListener implements ImageHelper.ProgressListener {

        private final ImageView itemImg;

        private ImageLoadedListener(ImageView itemImg) {
            this.itemImg = itemImg;
        }

        @Override
        public void onImageLoaded(Bitmap loadedBitmap) {
            // The loaded bitmap is dropped when it is null or when the row is no longer shown.
            if (loadedBitmap != null && itemImg.isShown()) {
                // Cross-fades from whatever the view shows now to the loaded bitmap over 750 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{itemImg.getDrawable(), new BitmapDrawable(loadedBitmap)});
                transitionDrawable.setCrossFadeEnabled(true);
                itemImg.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(750);
            }
        }
    }

    public static final class ShelfHolder {

        private ShelfAdapter adapter;
        private List<ShelfItem> items;

        public List<ShelfItem> getItems() {
            // Falls back to an empty list when items were never set, so callers need no null
            // check.
            return (null == items) ? Collections.<ShelfItem>emptyList() : items;
        }

        public boolean isInitialized() {
            // Tells "never set" apart from "set to an empty list", which getItems cannot.
            return items != null;
        }

        void setChangedListener(ShelfAdapter adapter) {
            this.adapter = adapter;
        }

        public void setItems(List<ShelfItem> items) {
            this.items = items;
            if (adapter != null) {
                // Makes the new list the filter source and replaces the displayed rows with all of
                // it; no filter is re-applied, so a constraint typed earlier no longer limits the
                // rows.
                adapter.originalItems = items;
                adapter.clear();
                for (ShelfItem item : items) {
                    adapter.add(item);
                }
            }
        }
    }
}
