/*
 * Renders a sales history entry's payment details. Most updates go straight to a
 * TransactionDataView, while two extra sections are filled here: a VAT section built as two
 * parallel newline-joined columns, and a collapsible refunds section backed by a ListView.
 * updateRefundsData looks up the refunds list, its drop-down icon and both dividers and keeps them
 * in fields that toggleContents reads later, so showRefundData and taps on the section work only
 * after updateRefundsData has run. Collapsing and expanding use slide animations, and the list
 * gets a fixed height equal to all its rows plus dividers.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.ui.general.TransactionDataView;
import de.talnetec.androidphone.R;

import java.util.Collection;
import java.util.List;

public class DefaultPaymentInfoView implements PaymentInfoView {

    private final TransactionDataView mTransactionDataView;
    private final Picasso mPicasso;

    /**
     * Null until updateRefundsData sets them; shared with the section's click listener and with
     * showRefundData.
     */
    private View mDividerBottom;
    private View mDividerTop;
    private ImageView mDropDownButton;
    private ListView mRefundsList;

    private final View mActionButtonsView;

    /**
     * Each section is filled and made visible by its update method; the refunds section can also
     * be hidden again.
     */
    private final ViewGroup mRefundsView;
    private final ViewGroup mVatView;

    public DefaultPaymentInfoView(TransactionDataView transactionDataView,
            ViewGroup refundsView, ViewGroup vatView,
            Picasso picasso,
            View actionButtonsView) {
        mTransactionDataView = transactionDataView;
        mRefundsView = refundsView;
        mVatView = vatView;
        mPicasso = picasso;
        mActionButtonsView = actionButtonsView;
    }

    @Override
    public void updateMerchantData(String merchantName, MerchantData merchantData) {
        mTransactionDataView.setMerchantData(merchantName, merchantData);
    }

    @Override
    public void updateProductDescription(
            String transactionDescription,
            Uri transactionImageUri,
            boolean isDhlAccount,
            boolean isSalesRegisterEnabled) {
        mTransactionDataView
                .setProductDescription(transactionDescription, transactionImageUri, null, mPicasso,
                        isDhlAccount, isSalesRegisterEnabled);
    }

    @Override
    public void updateTransactionState(TransactionState state, boolean hasRefunds) {
        mTransactionDataView.fillIconizedPaymentState(state, hasRefunds);
    }

    @Override
    public void updateSurchargeData(String saleAmount, String surchargeAmount, String percentage) {
        mTransactionDataView.setSurchargeAmountValue(saleAmount, surchargeAmount, percentage);
    }

    @Override
    public void updateTipData(String saleAmount, String tipAmount) {
        mTransactionDataView.setTipAmountValue(saleAmount, tipAmount);
    }

    @Override
    public void updatePaymentDate(String paymentDate) {
        mTransactionDataView.setPaymentDate(paymentDate);
    }

    @Override
    public void updateTotalAmountForRefund(String totalAmount) {
        mTransactionDataView.setPaymentTotalAmountValue(totalAmount);
    }

    @Override
    public void updateTotalAmount(String totalAmount) {
        mTransactionDataView.setPaymentTotalAmountValue(totalAmount);
    }

    @Override
    public void updatePaymentIdData(String transactionId, String paymentId) {
        mTransactionDataView.setPaymentIds(transactionId, paymentId);
    }

    @Override
    public void updateVatData(String totalVatAmount, List<VatInfo> vatInfos) {
        final ViewGroup vatView = mVatView;
        final Context context = vatView.getContext();

        // The layout must contain these two text views; each gets one line per VAT entry plus a
        // final total line.
        final TextView vatLabelsView = (TextView) vatView
                .findViewById(R.id.receipt_tax_label_textview);
        final TextView vatValuesView = (TextView) vatView
                .findViewById(R.id.receipt_tax_value_textview);

        // Both columns come from the same list in the same order, so each rate lines up with its
        // amount by position.
        final Collection<String> vatLabels = Collections2
                .transform(vatInfos, new Function<VatInfo, String>() {
                    @Override
                    public String apply(VatInfo input) {
                        return input.vatRate();
                    }
                });

        final Collection<String> vatValueTexts = Collections2
                .transform(vatInfos, new Function<VatInfo, String>() {
                    @Override
                    public String apply(VatInfo input) {
                        return input.amount();
                    }
                });

        // Example: rates "7%" and "19%" give the labels "7%\n19%\n" followed by the tax-sum
        // string, and the amounts give "0.70\n1.90\n" followed by the total. With an empty list,
        // each text is a newline followed by its total line.
        final String vatLabelsText =
                Joiner.on("\n").join(vatLabels) + "\n" + context.getString(R.string.basket_tax_sum);
        final String vatValuesText = Joiner.on("\n").join(vatValueTexts) + "\n" + totalVatAmount;

        vatLabelsView.setText(vatLabelsText);
        vatValuesView.setText(vatValuesText);
        vatView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPspData(String psp, int descriptionResId) {
        mTransactionDataView.setPspData(psp, descriptionResId);
    }

    @Override
    public void hidePspData() {
    }

    @Override
    public void setTransactionTypeData(String transactionType, int descriptionResId) {
        mTransactionDataView.setTransactionTypeData(transactionType, descriptionResId);
    }

    @Override
    public void updateRefundsData(String originalAmount, String totalAmount, List<RefundInfo> refunds) {
        final ViewGroup refundsView = mRefundsView;
        // Shows the summed refund total here; originalAmount goes into its own text view further
        // down.
        final TextView refundedTextView = (TextView) refundsView
                .findViewById(R.id.refunded_textview);
        refundedTextView.setText(totalAmount);

        final View refundedValueContainer = refundsView.findViewById(R.id.refunded_value_container);
        // Kept in fields because the click listener and showRefundData reuse these views.
        mDropDownButton = (ImageView) refundedValueContainer.findViewById(R.id.drop_down_icon);
        mDividerTop = refundsView.findViewById(R.id.divider);
        mDividerBottom = refundsView.findViewById(R.id.divider_bottom);
        // Starts collapsed, with the dividers invisible and the list GONE, which toggleContents
        // reads through isShown as closed.
        mDividerBottom.setVisibility(View.INVISIBLE);
        mDividerTop.setVisibility(View.INVISIBLE);

        mRefundsList = (ListView) refundsView.findViewById(R.id.value);
        mRefundsList.setVisibility(View.GONE);
        // A new adapter is set on each call and replaces any earlier refund rows.
        final RefundListAdapter adapter = new RefundListAdapter(refundsView.getContext(), refunds);
        mRefundsList.setAdapter(adapter);

        // Each tap anywhere on the section flips the list open or closed. The listener reads the
        // fields at click time, so it acts on the views from the latest call.
        refundsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContents(mRefundsList, mDropDownButton, mDividerTop, mDividerBottom);
            }
        });
        // Must run after the adapter is set, because the helper returns early when there is none.
        setListViewHeightBasedOnChildren(mRefundsList);

        final TextView originalTextView = (TextView) refundsView.findViewById(R.id.original_amount_textview);
        originalTextView.setText(originalAmount);

        refundsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRefundsData() {
        mRefundsView.setVisibility(View.GONE);
    }

    @Override
    public void showRefundData() {
        // Toggles rather than forcing the list open: if it is already shown, this collapses it. It
        // needs the fields set by updateRefundsData.
        toggleContents(mRefundsList, mDropDownButton, mDividerTop, mDividerBottom);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(mTransactionDataView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void disablePrintButton() {
        mActionButtonsView.findViewById(R.id.print_button).setEnabled(false);
    }

    @Override
    public void hide() {
        mTransactionDataView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mTransactionDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between collapsing and expanding with isShown, which is also false when an ancestor
     * is hidden. The expand path makes the view visible before animating; the collapse path leaves
     * it visible until the slide-up animation ends.
     */
    private void toggleContents(View v, ImageView dropDownButton, View divider1, View divider2) {

        if (v.isShown()) {
            dropDownButton.setImageResource(R.drawable.btn_slide_down);
            divider1.setVisibility(View.INVISIBLE);
            divider2.setVisibility(View.INVISIBLE);
            slideUp(v);
        } else {
            v.setVisibility(View.VISIBLE);
            dropDownButton.setImageResource(R.drawable.btn_slide_up);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            slideDown(v);
        }

    }

    /**
     * Sums each row's measured height, adds one divider for each gap between rows, and fixes the
     * list's layout height to that total.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // This is a MeasureSpec rather than a pixel width, built in UNSPECIFIED mode from the
        // list's current width, which may be 0 before layout.
        final int desiredWidth =
                View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as convertView lets the adapter reuse one view for
            // every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row returned gets explicit layout params; later rows are measured
                // with whatever params they already carry.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 40 px with a 2 px divider give 120 + 2 * 2 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Restarts the slide-down animation from its beginning after clearing any running one; does
     * nothing for a null view.
     */
    private void slideDown(View view) {
        if (null != view) {
            final Animation slideAnimation =
                    AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down);
            if (slideAnimation != null) {
                slideAnimation.reset();
                view.clearAnimation();
                view.startAnimation(slideAnimation);
            }
        }
    }

    /**
     * Sets the view GONE only when the slide-up animation ends, so it stays visible while sliding
     * and isShown stays true until then.
     */
    private void slideUp(final View view) {
        if (null != view) {
            Animation slideAnimation =
                    AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_up);
            if (slideAnimation != null) {
                slideAnimation.reset();
                view.clearAnimation();
                view.startAnimation(slideAnimation);
                // Attached right after startAnimation; the animation advances on later drawing
                // frames, so the end callback still arrives.
                slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Nothing to do here
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Nothing to do here
                    }
                });
            }
        }
    }


}
