/*
 * Fills the rows of the sales slip list, one per order item, from an array copied out of the
 * collection at construction, so later changes to that collection don't reach the list. getView
 * inflates a basket_item row only when no view is offered for recycling, and it keeps a ViewHolder
 * in the row's tag. fillView then rewrites every field of the row, because a recycled row still
 * carries the previous item's text, colours and visibility. Amounts go through the shared
 * AmountFormatter, and VAT labels come from the session VAT data.
 */
package de.raltenia.payment.logic.shelf.extended.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.ui.util.RegisterUtils;
import de.talnetec.androidphone.R;

import java.util.Collection;

/**
 * Adapter that controls the 'sales slip' list of selected items shown to the cashier during the transaction process
 */
public class ProductSalesSlipAdapter extends
        ArrayAdapter<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> {

    private final AmountFormatter mAmountFormatter;

    private final SessionData.SessionVatData mSessionVatData;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public ProductSalesSlipAdapter(Context context, AmountFormatter amountFormatter,
                                   Collection<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> items,
                                   SessionData.SessionVatData sessionVatData) {
        // Rows come from basket_item in getView; the collection is copied into an array, so the
        // adapter keeps its own snapshot of the items.
        super(context, android.R.layout.simple_list_item_1,
                items.toArray(new TransactionPurchaseOrderData.TransactionPurchaseOrderItemData[items.size()]));
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAmountFormatter = amountFormatter;
        mSessionVatData = sessionVatData;
    }

    @Override
    public View getView(int position, final View view, ViewGroup viewGroup) {
        final View itemView;
        if (view == null) {
            itemView = mLayoutInflater.inflate(R.layout.basket_item, viewGroup, false);
            // The holder looks up the row's TextViews once, so later rebinds of this recycled view
            // skip findViewById.
            itemView.setTag(new ViewHolder(itemView, mSessionVatData));
        } else {
            itemView = view;
        }
        final ViewHolder holder = (ViewHolder) itemView.getTag();
        TransactionPurchaseOrderData.TransactionPurchaseOrderItemData item = getItem(position);
        holder.fillView(item);
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Non-static so fillView can use the adapter's formatter and context; one instance lives in
     * each row's tag.
     */
    private final class ViewHolder {

        private final SessionData.SessionVatData mSessionVatData;
        private TextView itemDescriptionView;
        private TextView itemPriceView;
        private TextView itemTotalPriceView;
        private TextView itemTaxLabelView;
        private TextView itemVoidedPrice;
        private TextView itemTotalVoidedPrice;
        private TextView vatVoidedTextView;

        private ViewHolder(final View itemView, final SessionData.SessionVatData sessionVatData) {
            mSessionVatData = sessionVatData;
            itemDescriptionView = (TextView) itemView.findViewById(R.id.description_view);
            itemPriceView = (TextView) itemView.findViewById(R.id.price_view);
            itemTotalPriceView = (TextView) itemView.findViewById(R.id.total_price_view);
            itemTaxLabelView = (TextView) itemView.findViewById(R.id.vat_view);
            itemVoidedPrice = (TextView) itemView.findViewById(R.id.price_voided_view);
            itemTotalVoidedPrice = (TextView) itemView.findViewById(R.id.total_voided_price_view);
            vatVoidedTextView = (TextView) itemView.findViewById(R.id.vat_voided_view);
        }

        void fillView(final TransactionPurchaseOrderData.TransactionPurchaseOrderItemData orderItemData) {
            TransactionItemData itemData = orderItemData.item();
            // Item description
            itemDescriptionView.setText(RegisterUtils.getVariantDescription(itemData));

            //Item price
            long itemPrice = itemData.grossPriceInteger();
            // The formatted unit price is reused for both the purchased row and the voided row.
            String priceString = mAmountFormatter.withCurrencySymbol(itemPrice);

            //quantity * price
            int purchasedQuantity = orderItemData.addedQuantity() - orderItemData.voidedQuantity();
            String itemText = purchasedQuantity + "x " + priceString;
            itemPriceView.setText(itemText);

            // price in current pos currency
            long totalPriceInCurrentCurrencyInCent = itemPrice * purchasedQuantity;
            // The label is looked up by the item's VAT value; a missing or empty label makes the
            // tag view INVISIBLE, which keeps its space, rather than GONE.
            String taxDescriptor = mSessionVatData.vatLabelsByVat().get(itemData.vat());
            String finalPriceString = mAmountFormatter.withCurrencySymbol(totalPriceInCurrentCurrencyInCent);
            if (!TextUtils.isEmpty(taxDescriptor)) {
                itemTaxLabelView.setText(taxDescriptor);
                itemTaxLabelView.setVisibility(View.VISIBLE);
            } else {
                itemTaxLabelView.setVisibility(View.INVISIBLE);
            }
            itemTotalPriceView.setText(finalPriceString);

            //Visibility:
            int visibility = purchasedQuantity == 0 ? View.GONE : View.VISIBLE;
            itemPriceView.setVisibility(visibility);
            itemTaxLabelView.setVisibility(visibility);
            itemTotalPriceView.setVisibility(visibility);

            //Color:
            Resources resources = mContext.getResources();
            int itemDescriptionColor = purchasedQuantity == 0 ? resources.getColor(R.color.talnetec_light_grey) :
                    resources.getColor(R.color.talnetec_blue);
            itemDescriptionView.setTextColor(itemDescriptionColor);

            //Voided items:
            int voidedQuantity = orderItemData.voidedQuantity();
            // Voided units get their own row with the same unit price and VAT label, struck
            // through; 1 voided at 250 reads "1x" with a total of 250.
            if (voidedQuantity != 0) {
                String itemVoidedPriceText = voidedQuantity + "x " + priceString;
                itemVoidedPrice.setText(itemVoidedPriceText);
                // price in current pos currency
                long voidedPriceInCurrentCurrencyInCent = itemPrice * voidedQuantity;
                String voidedTotalPriceString = mAmountFormatter.withCurrencySymbol(voidedPriceInCurrentCurrencyInCent);
                itemTotalVoidedPrice.setText(voidedTotalPriceString);
                vatVoidedTextView.setText(taxDescriptor);
                itemVoidedPrice.setVisibility(View.VISIBLE);
                itemTotalVoidedPrice.setVisibility(View.VISIBLE);
                vatVoidedTextView.setVisibility(View.VISIBLE);
                itemVoidedPrice.setPaintFlags(itemVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemTotalVoidedPrice.setPaintFlags(itemTotalVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vatVoidedTextView.setPaintFlags(vatVoidedTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemTotalVoidedPrice.setVisibility(View.GONE);
                vatVoidedTextView.setVisibility(View.GONE);
                itemVoidedPrice.setVisibility(View.GONE);
            }
        }
    }
}
