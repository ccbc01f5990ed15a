/*
 * ListView adapter for the basket lines returned by ProductBasketState.itemList(). Each row shows
 * the description, unit price, displayed quantity and total, and a VAT label. When units were
 * voided, the row also shows a struck-through voided count, price and VAT. The displayed quantity
 * is the temporary count when one is set, and otherwise the non-voided count. updateList reloads
 * the items after a basket change and, for ADD, asks the ScrollListener to scroll to the added
 * variant's row. VAT labels come from the session VAT data and are matched by rate.
 */
package de.raltenia.payment.logic.shelf.extended.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.ObserverAction;
import de.raltenia.payment.logic.shelf.extended.ProductBasketState;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.ui.util.BasketVatHelper;
import de.talnetec.androidphone.R;

import java.util.List;
import java.util.Map;

public class ProductBasketListAdapter extends BaseAdapter {

    private static final String LOG_TAG = ProductBasketListAdapter.class.getSimpleName();

    private final AmountFormatter mAmountFormatter;
    private LayoutInflater mLayoutInflater;

    // Vat label by Vat class
    private Map<Vat, String> mVatLabels;

    /**
     * Replaced wholesale by initItems. Positions in getView, getItem and updateList all index this
     * snapshot.
     */
    private List<ProductBasketState.ProductBasketStateItem> mItems;
    private final ProductBasketState mBasketState;
    private Context mContext;
    private boolean mNeedsAnimation = false;
    private ScrollListener mListener;

    private final BasketVatHelper mVatHelper;

    public ProductBasketListAdapter(Context context, AmountFormatter amountFormatter, ProductBasketState basket,
                                    SessionData.SessionVatData vatData, BasketVatHelper vatHelper, ScrollListener listener) {
        this.mContext = context;
        this.mAmountFormatter = amountFormatter;
        this.mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = Lists.newLinkedList();

        // Labels keyed by Vat. getVat later rebuilds a Vat from a variant's rate so it can be
        // looked up here.
        mVatLabels = vatData.vatLabelsByVat();

        mBasketState = basket;
        mVatHelper = vatHelper;
        this.mListener = listener;
        initItems(basket);
    }

    private void initItems(ProductBasketState basket) {
        mItems = basket.itemList();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ProductBasketState.ProductBasketStateItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder is created once per inflated row and kept in its tag, so recycled rows
        // skip the findViewById calls.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.product_basket_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final ProductBasketState.ProductBasketStateItem basketItem = getItem(position);
        holder.fillView(basketItem, mVatLabels);

        if (mNeedsAnimation && position == getCount() - 1) {
            Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
            slideIn.setDuration(250);
            convertView.startAnimation(slideIn);
            mNeedsAnimation = false;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns absent when the given row view has no quantity_text_view.
     */
    public Optional<TextView> extractQuantityEditView(View listItemView) {
        return Optional.fromNullable((TextView) listItemView.findViewById(R.id.quantity_text_view));
    }

    /**
     * After this call the listener is null, so updateList must not be called with ADD any more,
     * since that path calls the listener.
     */
    public void destroy() {
        mListener = null;
    }

    /**
     * Items are reloaded before notifyDataSetChanged so the redraw reads the new list. For ADD,
     * the first row with the variant id is scrolled to. For example, variants [v1, v2, v3] and ADD
     * for v3 call scrollToPosition(2).
     */
    public void updateList(ProductBasketState board, ObserverAction state, String variantId) {
        initItems(board);
        notifyDataSetChanged();
        if (state.equals(ObserverAction.ADD)) {
            for( int i = 0; i < mItems.size(); i++){
                if( variantId.equals(mItems.get(i).variant().getId())){
                    mListener.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * A temporary count, which is null when none is set, overrides the non-voided count so an
     * unconfirmed edit is shown. For example, non-voided 3 and temporary 5 display 5.
     */
    private int getVisibleQuantity(final ProductBasketState.ProductBasketStateItem basketItem) {
        ProductVariant variant = basketItem.variant();
        Integer temp = mBasketState.countTemporary(variant);

        return temp != null ? temp : mBasketState.countNonVoided(variant);
    }

    /**
     * Added minus voided. For example, 4 added and 1 voided gives 3.
     */
    private int getConfirmedQuantity(final ProductBasketState.ProductBasketStateItem basketItem) {

        return basketItem.addedQuantity() - basketItem.voidedQuantity();
    }

    /**
     * Gross price times the displayed quantity. For example, price 250 with a temporary count of 2
     * gives 500, even before the count is confirmed.
     */
    private long calculateTotalVisiblePrice(final ProductBasketState.ProductBasketStateItem basketItem) {
        ProductVariant variant = basketItem.variant();
        return variant.getGrossPrice() * getVisibleQuantity(basketItem);
    }

    public interface ScrollListener {
        void scrollToPosition(int position);
    }

    private final class ViewHolder {

        private TextView itemDescription;
        private TextView itemPrice;
        private TextView itemTotalPrice;
        private TextView quantityTextView;
        private TextView vatTextView;
        private TextView itemVoidedPrice;
        private TextView itemTotalVoidedPrice;
        private TextView vatVoidedTextView;

        private ViewHolder(View itemView) {
            itemDescription = (TextView) itemView.findViewById(R.id.description_view);
            itemPrice = (TextView) itemView.findViewById(R.id.price_view);

            itemTotalPrice = (TextView) itemView.findViewById(R.id.total_price_view);
            quantityTextView = (TextView) itemView.findViewById(R.id.quantity_text_view);
            vatTextView = (TextView) itemView.findViewById(R.id.vat_view);

            itemVoidedPrice = (TextView) itemView.findViewById(R.id.price_voided_view);
            itemTotalVoidedPrice = (TextView) itemView.findViewById(R.id.total_voided_price_view);
            vatVoidedTextView = (TextView) itemView.findViewById(R.id.vat_voided_view);
        }

        void fillView(ProductBasketState.ProductBasketStateItem basketItem, final Map<Vat, String> taxLabelMap) {
            final ProductVariant variant = basketItem.variant();

            final int voidedQuantity = basketItem.voidedQuantity();

            final int visibleQuantity = getVisibleQuantity(basketItem);
            final int confirmedQuantity = getConfirmedQuantity(basketItem);

            // A custom variant shows only the product name. Otherwise the variant name is appended
            // unless it equals the product name. For example, "Coffee" with variant "Large" gives
            // "Coffee Large", while variant "Coffee" gives "Coffee". An absent variant name
            // appends a space and an empty string.
            if (variant.isCustomProductVariant()) {
                itemDescription.setText(variant.getProductName());
            } else {
                if (variant.getProductName().equals(variant.getName().orNull())) {
                    itemDescription.setText(variant.getProductName());
                } else {
                    itemDescription.setText(variant.getProductName() + ' ' + variant.getName().or(""));
                }
            }

            //check vat and if necessary create new vat object
            final Vat vat = getVat(variant.getVatRate());

            final long productPrice = variant.getGrossPrice();
            final String priceString = mAmountFormatter.withCurrencySymbol(productPrice);
            if (!taxLabelMap.containsKey(vat)) {
                Log.w(LOG_TAG, "No VAT label for VAT "+vat);
            }

            // A missing label becomes an empty string, which routes to the branch below that hides
            // both VAT views.
            final String taxLabelString = taxLabelMap.containsKey(vat) ? taxLabelMap.get(vat) : "";

            vatTextView.setVisibility(View.VISIBLE);
            vatVoidedTextView.setVisibility(View.VISIBLE);
            // Precedence is: a to-go value shows "X", then a non-empty label, and otherwise both
            // VAT views are made INVISIBLE.
            if (variant.hasToGoValue()) {
                vatTextView.setText("X");
                vatVoidedTextView.setText("X");
            } else if (!TextUtils.isEmpty(taxLabelString)) {
                vatTextView.setText(taxLabelString);
                vatVoidedTextView.setText(taxLabelString);
            } else {
                vatTextView.setVisibility(View.INVISIBLE);
                vatVoidedTextView.setVisibility(View.INVISIBLE);
            }

            // Unit and total price are removed from the layout (GONE) unless the confirmed
            // quantity is positive. Voided views only turn INVISIBLE and keep their space.
            final int defaultVisibility = (confirmedQuantity > 0) ? View.VISIBLE : View.GONE;
            itemPrice.setVisibility(defaultVisibility);
            itemTotalPrice.setVisibility(defaultVisibility);


            final int voidedVisibility = (voidedQuantity > 0) ? View.VISIBLE : View.INVISIBLE;
            itemVoidedPrice.setVisibility(voidedVisibility);
            itemTotalVoidedPrice.setVisibility(voidedVisibility);
            // This overrides the visibility set above, so the voided VAT label shows only when
            // units were voided.
            vatVoidedTextView.setVisibility(voidedVisibility);

            quantityTextView.setText(String.valueOf(visibleQuantity));

            final long totalVisiblePrice = calculateTotalVisiblePrice(basketItem);
            final String totalPriceString = mAmountFormatter.withCurrencySymbol(totalVisiblePrice);
            itemTotalPrice.setText(totalPriceString);
            // The unit price text is written only when the displayed quantity is positive.
            if (visibleQuantity > 0) {
                itemDescription.setTextColor(mContext.getResources().getColor(R.color.talnetec_blue));
                itemPrice.setText(priceString);
            }

            //  Set strike through text
            final Resources resources = mContext.getResources();
            // Colour follows the confirmed quantity, not the displayed one. A row whose units are
            // all voided turns light grey.
            final int color = (confirmedQuantity > 0) ? resources.getColor(R.color.talnetec_blue) : resources.getColor(R.color.talnetec_light_grey);
            itemDescription.setTextColor(color);
            // The voided line reads count, "x", then unit price, for example "2x " followed by the
            // formatted price. The struck-through total comes from BasketVatHelper.
            if (voidedQuantity > 0) {
                String voidedPrice = voidedQuantity + "x " + priceString;
                itemVoidedPrice.setText(voidedPrice);

                final long totalVoidedPrice = mVatHelper.calculateItemVoidedGrossAmount(basketItem);
                final String totalVoidedPriceString = mAmountFormatter.withCurrencySymbol(totalVoidedPrice);
                itemTotalVoidedPrice.setText(totalVoidedPriceString);
                // The flag is ORed in so the view's other paint flags are kept.
                itemVoidedPrice.setPaintFlags(itemVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemTotalVoidedPrice.setPaintFlags(itemTotalVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vatVoidedTextView.setPaintFlags(vatVoidedTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        /**
         * Takes the label of the first map key whose rate matches, in keySet order. With no match
         * the label is null, which leads to the warning and the empty label in fillView.
         */
        private Vat getVat(int vatRate) {
            Vat vat;
            for (final Vat existingVat : mVatLabels.keySet()) {
                if (vatRate == existingVat.rate()) {
                    vat = Vat.create(vatRate, existingVat.label());
                    return vat;
                }
            }
            vat = Vat.create(vatRate, null);
            return vat;
        }
    }
}
