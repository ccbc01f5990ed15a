/*
 * Feeds an ExpandableListView in which each original order item is a group row and that item's
 * earlier refunds are its child rows. Both levels are read on demand from the shared
 * ItemRefundState: original items by position, and refunded items looked up by the group's
 * reference. Rows are recycled through holders kept in each view's tag. Calling setEditMode
 * re-renders every row. In edit mode each refundable group shows a quantity spinner and a
 * checkbox, and every spinner choice is reported to the RefundItemChangedListener as an item
 * reference plus a quantity.
 */
package de.raltenia.payment.ui.adapter.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.ui.history.refund.ItemRefundState;
import de.raltenia.payment.ui.history.refund.RefundItemChangedListener;
import de.raltenia.payment.ui.util.RegisterUtils;
import de.talnetec.androidphone.R;

import java.util.List;

public class BasketItemsAdapter extends BaseExpandableListAdapter {

    /**
     * Formats minor-unit amounts with a currency symbol for both group and child rows.
     */
    private final AmountFormatter mAmountFormatter;
    private final RefundItemChangedListener mRefundItemChangedListener;
    /**
     * Shared refund model; this adapter only reads it, and the listener receives the user's
     * choices.
     */
    private final ItemRefundState mState;
    /**
     * Maps an item's VAT value to the label shown beside its prices; a missing or empty label
     * hides the VAT text.
     */
    private final SessionData.SessionVatData mSessionVatData;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * When false, no group row is enabled and all group text is drawn in light grey, whatever the
     * remaining quantity.
     */
    private final boolean mIsAllowedToRefund;
    /**
     * Read by both holders at fill time, so a change only shows after notifyDataSetChanged
     * re-renders the rows.
     */
    private boolean mIsEditMode;

    public BasketItemsAdapter(Context context, SessionData.SessionVatData sessionVatData,
            ItemRefundState state, RefundItemChangedListener refundItemChangedListener,
            AmountFormatter amountFormatter, boolean isAllowedToRefund) {
        mIsEditMode = false;
        mState = state;
        mRefundItemChangedListener = refundItemChangedListener;
        mLayoutInflater = LayoutInflater.from(context);
        mAmountFormatter = amountFormatter;
        mContext = context;
        mSessionVatData = sessionVatData;
        mIsAllowedToRefund = isAllowedToRefund;
    }

    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mState.getOriginalItems().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final TransactionOrderData.TransactionOrderItemView group = getGroup(groupPosition);
        return mState.getRefundedItems().get(group.reference()).size();
    }

    @Override
    public TransactionOrderData.TransactionOrderItemView getGroup(int groupPosition) {
        return mState.getOriginalItems().get(groupPosition);
    }

    @Override
    public TransactionRefundOrderData.TransactionRefundOrderItemData getChild(int groupPosition,
            int childPosition) {
        final TransactionOrderData.TransactionOrderItemView group = getGroup(groupPosition);
        return mState.getRefundedItems().get(group.reference()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Inflates and attaches a holder only for fresh views; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.basket_group_list_item, parent, false);
            convertView.setTag(new GroupViewHolder(convertView));
        }

        final GroupViewHolder holder = (GroupViewHolder) convertView.getTag();

        TransactionOrderData.TransactionOrderItemView item = getGroup(groupPosition);

        String currentItemVatLabel = mSessionVatData.vatLabelsByVat().get(item.itemData().vat());
        holder.fillView(item, currentItemVatLabel, mIsAllowedToRefund);

        // A group row is enabled only when refunds are allowed and at least one unit of the item
        // can still be refunded.
        int maxQuantity = mState.getMaxRefundableQuantity(item.reference());
        boolean isGroupViewEnabled = mIsAllowedToRefund && maxQuantity > 0;
        convertView.setEnabled(isGroupViewEnabled);

        // Every group is expanded each time it is drawn, so its refund rows are always shown and
        // cannot stay collapsed.
        final ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.basket_child_list_item, parent, false);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        TransactionRefundOrderData.TransactionRefundOrderItemData item = getChild(groupPosition,
                childPosition);
        // The VAT label comes from the refunded item's own VAT value, not from the parent group's.
        final String currentItemVatLabel = mSessionVatData.vatLabelsByVat()
                .get(item.item().vat());
        holder.fillView(item, currentItemVatLabel);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private final class GroupViewHolder {

        private TextView itemDescriptionView;
        private TextView itemTotalPriceView;
        private TextView itemTaxLabelView;
        private Spinner itemQuantitySpinner;
        private CheckBox itemRefundCheckbox;
        private TextView itemPriceView;
        private TextView itemVoidedPrice;
        private TextView itemTotalVoidedPrice;
        private TextView vatVoidedTextView;

        private GroupViewHolder(View convertView) {
            itemDescriptionView = (TextView) convertView.findViewById(R.id.description_view);
            itemTotalPriceView = (TextView) convertView.findViewById(R.id.total_price_view);
            itemTaxLabelView = (TextView) convertView.findViewById(R.id.vat_view);
            itemRefundCheckbox = (CheckBox) convertView.findViewById(R.id.refund_check_box);
            itemQuantitySpinner = (Spinner) convertView.findViewById(R.id.refund_quantity);
            itemPriceView = (TextView) convertView.findViewById(R.id.price_view);
            itemVoidedPrice = (TextView) convertView.findViewById(R.id.price_voided_view);
            itemTotalVoidedPrice = (TextView) convertView.findViewById(R.id.total_voided_price_view);
            vatVoidedTextView = (TextView) convertView.findViewById(R.id.vat_voided_view);
        }

        /**
         * Refills every view on each call because the view may be recycled from another item, so
         * each branch must set text, visibility and listeners.
         */
        void fillView(
                final TransactionOrderData.TransactionOrderItemView orderItem,
                String vatLabel,
                boolean isAllowedToRefund) {
            itemDescriptionView.setText(
                    RegisterUtils.getVariantDescription(orderItem.itemData()));
            final long mAmountMinorInteger = orderItem.itemData().grossPriceInteger();
            // Only units that are still on the order count. For example, with 3 added, 1 voided
            // and a gross price of 250 minor units, the quantity is 2, the total is 500, and the
            // price line reads "2x " plus 250 formatted.
            final long mQuantity = orderItem.addedQuantity() - orderItem.voidedQuantity();
            final long totalPrice = mAmountMinorInteger * mQuantity;
            final String totalPriceString =
                    BasketItemsAdapter.this.mAmountFormatter.withCurrencySymbol(totalPrice);
            itemTotalPriceView.setText(totalPriceString);
            if (!Strings.isNullOrEmpty(vatLabel)) {
                itemTaxLabelView.setText(vatLabel);
                itemTaxLabelView.setVisibility(View.VISIBLE);
            } else {
                itemTaxLabelView.setVisibility(View.INVISIBLE);
            }
            final String quantityPriceString =
                    BasketItemsAdapter.this.mAmountFormatter.withCurrencySymbol(
                            mAmountMinorInteger);
            String priceString = mQuantity + "x " + quantityPriceString;
            itemPriceView.setText(priceString);

            final int maxRefundableQuantity = BasketItemsAdapter.this.mState
                    .getMaxRefundableQuantity(orderItem.reference());

            // Detaches the previous item's listeners before restoring state, so the setChecked
            // calls below and a recycled view never report to the old item.
            itemQuantitySpinner.setOnItemSelectedListener(null);
            itemRefundCheckbox.setOnCheckedChangeListener(null);
            // There are three layouts: in edit mode with units left, the controls are visible; in
            // edit mode with none left, they are INVISIBLE and keep their space; outside edit
            // mode, they are GONE.
            if (BasketItemsAdapter.this.mIsEditMode && maxRefundableQuantity > 0) {
                // The closed range 0..max makes a spinner position equal to its quantity. For
                // example, max 3 gives [0, 1, 2, 3], and position 2 means two units.
                final Range<Integer> quantityRange = Range.closed(0, maxRefundableQuantity);
                final List<Integer> quantityList = ContiguousSet.create(quantityRange,
                        DiscreteDomain.integers()).asList();
                final ArrayAdapter<Integer> adapter =
                        new ArrayAdapter<>(mContext,
                                android.R.layout.simple_spinner_dropdown_item,
                                quantityList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                itemQuantitySpinner.setAdapter(adapter);
                // The number of times this reference occurs among the refund candidates becomes
                // the preselected position, so the earlier choice survives rebinding.
                int count = BasketItemsAdapter.this.mState.getRefundCandidates()
                        .count(orderItem.reference());
                itemQuantitySpinner.setSelection(count);
                itemQuantitySpinner.setVisibility(View.VISIBLE);
                itemRefundCheckbox.setVisibility(View.VISIBLE);
                if (count != 0) {
                    itemRefundCheckbox.setChecked(true);
                } else {
                    itemRefundCheckbox.setChecked(false);
                }
            } else {
                if (BasketItemsAdapter.this.mIsEditMode && maxRefundableQuantity == 0) {
                    itemQuantitySpinner.setVisibility(View.INVISIBLE);
                    itemRefundCheckbox.setVisibility(View.INVISIBLE);
                } else {
                    itemQuantitySpinner.setVisibility(View.GONE);
                    itemRefundCheckbox.setVisibility(View.GONE);
                }
            }
            final Resources resources = BasketItemsAdapter.this.mContext.getResources();
            int textColor;
            // Uses the same rule as the group view's enabled state, so disabled rows also look
            // grey.
            if (isAllowedToRefund && maxRefundableQuantity > 0) {
                textColor = resources.getColor(R.color.talnetec_blue);
            } else {
                textColor = resources.getColor(R.color.talnetec_light_grey);
            }
            itemTotalPriceView.setTextColor(textColor);
            itemPriceView.setTextColor(textColor);
            itemTaxLabelView.setTextColor(textColor);
            itemDescriptionView.setTextColor(textColor);

            // Checking the box selects the last spinner position, which is the maximum refundable
            // quantity. Unchecking selects position 0. The spinner callback then reports the
            // change.
            final CompoundButton.OnCheckedChangeListener checkboxListener =
                    new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                final int maximum = itemQuantitySpinner.getAdapter().getCount() - 1;
                                itemQuantitySpinner.setSelection(maximum);
                            } else {
                                itemQuantitySpinner.setSelection(0);
                            }
                        }
                    };
            // The spinner is the only place that reports quantities. The checkbox listener is
            // installed only from inside this callback, so the box drives the spinner only after
            // the spinner has delivered a selection.
            itemQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Sync the checkbox without triggering its listener
                    itemRefundCheckbox.setOnCheckedChangeListener(null);
                    if (position > 0) {
                        itemRefundCheckbox.setChecked(true);
                        // The position is reported as the quantity, relying on the 0-based list
                        // built above.
                        mRefundItemChangedListener
                                .onItemQuantityChanged(orderItem.reference(), position);
                    } else {
                        itemRefundCheckbox.setChecked(false);
                        mRefundItemChangedListener
                                .onItemQuantityChanged(orderItem.reference(), 0);
                    }
                    itemRefundCheckbox.setOnCheckedChangeListener(checkboxListener);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A fully voided item (net quantity 0) hides its price, tax and total lines and shows
            // only the voided row below.
            final int visibility = mQuantity != 0 ? View.VISIBLE : View.GONE;
            itemPriceView.setVisibility(visibility);
            // This overrides the earlier VAT visibility. With units left and no label it is
            // INVISIBLE; otherwise it follows the price line, either VISIBLE with a label or GONE
            // when no units remain.
            itemTaxLabelView.setVisibility(mQuantity != 0 && Strings.isNullOrEmpty(vatLabel)
                    ? View.INVISIBLE : visibility);
            itemTotalPriceView.setVisibility(visibility);

            final int voidedQuantity = orderItem.voidedQuantity();
            // Voided units get a struck-through row at the same unit price. For example, 1 voided
            // at 250 reads "1x " plus 250 formatted, with 250 as the total.
            if (voidedQuantity != 0) {
                final String voidedQuantityPriceString = voidedQuantity + "x "
                        + quantityPriceString;
                itemVoidedPrice.setText(voidedQuantityPriceString);
                final long totalVoidedPrice = mAmountMinorInteger * voidedQuantity;
                final String totalVoidedPriceString =
                        BasketItemsAdapter.this.mAmountFormatter.withCurrencySymbol(
                                totalVoidedPrice);
                itemTotalVoidedPrice.setText(totalVoidedPriceString);
                // Reuses the group's VAT label, which may be null or empty here.
                vatVoidedTextView.setText(vatLabel);
                itemVoidedPrice.setVisibility(View.VISIBLE);
                itemTotalVoidedPrice.setVisibility(View.VISIBLE);
                vatVoidedTextView.setVisibility(View.VISIBLE);
                // OR-ing keeps the existing paint flags. The strike-through flag is never cleared,
                // but these views are GONE whenever nothing is voided.
                itemVoidedPrice.setPaintFlags(
                        itemVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemTotalVoidedPrice.setPaintFlags(
                        itemTotalVoidedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                vatVoidedTextView.setPaintFlags(
                        vatVoidedTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemVoidedPrice.setVisibility(View.GONE);
                itemTotalVoidedPrice.setVisibility(View.GONE);
                vatVoidedTextView.setVisibility(View.GONE);
            }
        }
    }

    private final class ChildViewHolder {

        private TextView itemRefundedOnView;
        private TextView itemPriceView;
        private TextView itemTotalPriceView;
        private TextView itemQuantityView;
        private TextView itemTaxLabelView;

        private ChildViewHolder(View convertView) {
            itemRefundedOnView = (TextView) convertView.findViewById(R.id.refunded_textview);
            itemPriceView = (TextView) convertView.findViewById(R.id.amount_textView);
            itemTotalPriceView = (TextView) convertView.findViewById(R.id.total_amount_textView);
            itemQuantityView = (TextView) convertView.findViewById(R.id.quantity_textView);
            itemTaxLabelView = (TextView) convertView.findViewById(R.id.vat_view);
        }

        void fillView(TransactionRefundOrderData.TransactionRefundOrderItemData item,
                final String itemVatLabel) {
            // Multiplies the unit gross price by the refunded quantity and shows the result
            // negated as the child total. For example, 250 times 2 displays as -500 formatted.
            final long mAmountMinorInteger = item.item().grossPriceInteger();
            final String quantityPriceString =
                    BasketItemsAdapter.this.mAmountFormatter.withCurrencySymbol(
                            mAmountMinorInteger);
            final int mQuantity = item.refundedQuantity();
            itemPriceView.setText(quantityPriceString);
            itemQuantityView.setText(mQuantity + "x");
            long tmp = mAmountMinorInteger * mQuantity;
            String totalAmount =
                    BasketItemsAdapter.this.mAmountFormatter.withCurrencySymbol(-tmp);
            itemTotalPriceView.setText(totalAmount);

            // Edit mode indents the "refunded" text by the refund_item_padding dimension. Outside
            // edit mode the padding is reset to zero, so recycled rows don't keep the indent.
            if (mIsEditMode) {
                final int padding = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.refund_item_padding);
                itemRefundedOnView.setPadding(padding, 0, 0, 0);
            } else {
                itemRefundedOnView.setPadding(0, 0, 0, 0);
            }
            // Unlike the group row, an empty label leaves the VAT view INVISIBLE rather than GONE,
            // so the row keeps its space.
            if (!TextUtils.isEmpty(itemVatLabel)) {
                itemTaxLabelView.setText(itemVatLabel);
                itemTaxLabelView.setVisibility(View.VISIBLE);
            } else {
                itemTaxLabelView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
