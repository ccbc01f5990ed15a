/*
 * A compound Android view that inflates a transaction-detail layout into itself and fills its
 * child views from one transaction. The child views show the merchant, the card or cash method,
 * the amounts, a VAT breakdown, the date, the ids, the product description or image and a coloured
 * status badge. The deprecated setData takes whole data objects, formats money with a formatter
 * built for the merchant's payment country and hands the pieces to private helpers. The public
 * setters take already formatted strings instead. Every method finds its children by id in the
 * inflated layout, so all of them depend on the constructor having run initialize.
 */
package de.raltenia.payment.ui.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.DateHelper;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.raltenia.payment.util.StaticResourceMatcher;
import de.talnetec.androidphone.R;

import java.util.Collection;

public class TransactionDataView extends LinearLayout {

    /**
     * In edit mode, used by layout preview tools, the layout is not inflated, so the view stays
     * empty and later id lookups find nothing.
     */
    public TransactionDataView(final Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        initialize(context);
    }

    public TransactionDataView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        initialize(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
     * which is what lets every findViewById call in this class reach them.
     */
    private void initialize(final Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.transaction_data, this, true);
    }

    /**
     * Reads the transaction, merchant and session data, formats the values, and calls the setters
     * and helpers in turn; sessionVatData is only read when the transaction carries order data.
     */
    @Deprecated
    public void setData(
        final AccountData accountData,
        final MerchantData merchantData,
        final TransactionData transactionData,
        final SessionData.SessionVatData sessionVatData,
        final Resources resources,
        final Picasso picasso,
        final TransactionVatHelper vatHelper
    ) {
        Preconditions.checkNotNull(merchantData);
        Preconditions.checkNotNull(transactionData);
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(picasso);
        Preconditions.checkNotNull(vatHelper);

        final AmountFormatter amountFormatter = AmountFormatter.newInstance(merchantData.paymentCountry());
        setMerchantData(accountData.formattedName(), merchantData);
        final long surcharge = transactionData.surchargeAmountInteger();
        final int surchargeRate = merchantData.surchargeRate();
        final long tip = transactionData.tipAmountInteger();

        // The sale amount falls back to 0 when no payment data exists; it only becomes visible if
        // fillAmountValues later shows a surcharge or tip line.
        long sale = 0;
        if (transactionData.paymentData().isPresent()) {
            sale = transactionData.paymentData().get().salePayment().getBaseAmount();
        }
        fillAmountValues(sale, surcharge, surchargeRate, tip, amountFormatter, resources);

        setPspData(transactionData.psp(), transactionData.cardData().orNull());

        final Optional<TransactionOrderData> transactionOrderData = transactionData.orderData();
        if (transactionOrderData.isPresent()) {
            setVatData(amountFormatter, transactionOrderData.get().purchaseOrderData(), sessionVatData, vatHelper);
        }

        // The same optional sale payment supplies both the displayed total and the payment id;
        // without it the total comes from the transaction's own integer amount and the payment id
        // stays null.
        Payment salePayment = null;
        if (transactionData.paymentData().isPresent()) {
            salePayment = transactionData.paymentData().get().salePayment();
        }

        final TransactionData.TransactionBaseData baseData = transactionData.baseData();
        final String receiptDateString = DateHelper.getReceiptDateString(baseData.createdDate());

        setPaymentDate(receiptDateString);

        // The total uses the payment's full amount, while the sale line above uses its base
        // amount, so the two can differ when surcharge or tip apply.
        long totalAmount;
        if (salePayment != null) {
            totalAmount = salePayment.getAmount();
        } else {
            totalAmount = transactionData.amountInteger();
        }
        final String salePaymentAmount = amountFormatter.withCurrencySymbol(totalAmount);

        setPaymentTotalAmountValue(salePaymentAmount);

        String paymentId = null;
        if (salePayment != null) {
            paymentId = salePayment.getId();
        }
        setPaymentIds(transactionData.id(), paymentId);

        // Absent description or image URI become null, which setProductDescription treats as
        // "nothing to show" for that part.
        setProductDescription((String) transactionData.description().orNull(), (Uri) transactionData.imageUri().orNull(), transactionData.imageContent(), picasso, merchantData.isDHLAccountEnabled(), transactionData.isRegisterTransaction());
    }

    public void setMerchantData(final String merchantName, final MerchantData merchantData) {
        final GeneralTransactionData transactionDataView = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        transactionDataView.setMerchantData(merchantName, merchantData.companyName());
    }

    /**
     * Shows the breakdown lines only when there is something beyond the plain sale. For example,
     * surcharge 0 with rate 3 and tip 200 shows only the tip line and the sale line. The sale line
     * is set whenever either extra line appears, possibly twice with the same text.
     */
    @Deprecated
    private void fillAmountValues(
        final long saleAmount,
        final long surcharge,
        final int surchargeRate,
        final long tip,
        final AmountFormatter amountFormatter,
        final Resources resources
    ) {
        final TransactionAmountValuesView amountValuesView = (TransactionAmountValuesView) findViewById(R.id.amount_valuesview);
        final String saleText = amountFormatter.withCurrencySymbol(saleAmount);
        // Both the amount and the rate must be non-zero; a surcharge amount without a configured
        // rate is not shown.
        if (surcharge != 0 && surchargeRate != 0) {
            final String surchargeAmountString = amountFormatter.withCurrencySymbol(surcharge);
            final String surchargeRateText = amountFormatter.percent(surchargeRate);
            final String surchargeText = resources.getString(R.string.surcharge_percent, surchargeRateText);

            amountValuesView.displaySurchargeAmount(surchargeText, surchargeAmountString);
            amountValuesView.displaySaleAmount(saleText);
        }

        if (tip != 0) {
            final String tipText = amountFormatter.withCurrencySymbol(tip);
            amountValuesView.displayTipAmount(tipText);
            amountValuesView.displaySaleAmount(saleText);
        }
    }

    /**
     * The surchargeRate string is passed as the label slot of displaySurchargeAmount, so callers
     * should pass the full label text there.
     */
    public void setSurchargeAmountValue(String saleAmount, String surcharge, String surchargeRate) {
        final TransactionAmountValuesView amountValuesView = (TransactionAmountValuesView) findViewById(R.id.amount_valuesview);
        amountValuesView.displaySurchargeAmount(surchargeRate, surcharge);
        amountValuesView.displaySaleAmount(saleAmount);
    }

    public void setTipAmountValue(String saleAmount, String tip) {
        final TransactionAmountValuesView amountValuesView = (TransactionAmountValuesView) findViewById(R.id.amount_valuesview);
        amountValuesView.displayTipAmount(tip);
        amountValuesView.displaySaleAmount(saleAmount);
    }

    public void setTransactionTypeData(final String text, final int logoId) {
        final GeneralTransactionData container = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        container.setTransactionType(text, logoId);
    }

    /**
     * Argument order differs from GeneralTransactionData.setPspData, which takes the logo id
     * first.
     */
    public void setPspData(final String text, final int logoId) {
        final GeneralTransactionData container = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        container.setPspData(logoId, text);
    }

    /**
     * Cash always gets a fixed icon and text. Any other provider only updates the view when card
     * data exists with a non-empty visible PAN part; otherwise the view keeps whatever it showed
     * before. A card without a brand still gets its text, next to a transparent image.
     */
    private void setPspData(final Psp psp, final TransactionData.TransactionCardData transactionCardData) {
        final GeneralTransactionData generalTransactionData = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        final Resources resources = getResources();
        if (generalTransactionData != null) {
            switch (psp) {
            case CASH: {
                final int pspImage = R.drawable.transaction_details_cash;
                final String pspText = resources.getString(R.string.cash_payments_history_message);
                generalTransactionData.setPspData(pspImage, pspText);
                break;
            }
            default:
                if (transactionCardData != null) {
                    final String panVisiblePart = transactionCardData.panVisiblePart().orNull();
                    if (panVisiblePart != null && !panVisiblePart.isEmpty()) {
                        final CardBrand brand = transactionCardData.brand().orNull();
                        final int pspImage;
                        if (brand != null) {
                            pspImage = StaticResourceMatcher.getCardBrandImageResource(brand);
                        } else {
                            pspImage = R.drawable.transparent_drawable;
                        }
                        final String pspText = resources.getString(R.string.signature_card_ends_on) + " " + panVisiblePart;
                        generalTransactionData.setPspData(pspImage, pspText);
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds two parallel multi-line texts, labels on one side and amounts on the other. Both are
     * derived from the same map, so line i of the labels matches line i of the values. Each ends
     * with a sum line, so two VAT rates produce three lines on each side. The tax container only
     * becomes visible through this method.
     */
    private void setVatData(final AmountFormatter amountFormatter, final TransactionPurchaseOrderData orderData, final SessionData.SessionVatData sessionVatData, final TransactionVatHelper vatHelper) {
        final View taxContainer = findViewById(R.id.tax_data_container);
        final Resources resources = getResources();
        if (taxContainer != null) {
            final TextView vatLabelsView = (TextView) taxContainer.findViewById(R.id.receipt_tax_label_textview);
            final TextView vatValuesView = (TextView) taxContainer.findViewById(R.id.receipt_tax_value_textview);

            final long vatAmountsSum = vatHelper.calculateItemsTotalVatAmount(orderData.items());
            final String formattedVatAmountsSum = amountFormatter.withCurrencySymbol(vatAmountsSum);

            final ImmutableMap<Vat, String> vatNames = sessionVatData.vatLabelsByVat();
            // Copying into ImmutableSortedMap orders the VAT entries by Vat's natural ordering,
            // and descendingMap reverses it so the order runs from the largest key down.
            final ImmutableMap<Vat, Long> vatTotalAmounts = ImmutableSortedMap.copyOf(vatHelper.calculateEachVatTotalAmount(orderData.items())).descendingMap();

            // Collections2.transform returns a lazy view; the label function runs when Joiner
            // iterates it below, after vatNames and the formatter are already set.
            final Collection<String> vatLabels = Collections2.transform(vatTotalAmounts.keySet(), new Function<Vat, String>() {
                @Override
                public String apply(final Vat input) {
                    final String s;
                    if (input == null) {
                        s = "";
                    } else {
                        // States the expectation that the session data has a label for every VAT
                        // key found in the order items.
                        assert vatNames.containsKey(input);

                        final String vatName = vatNames.get(input);
                        final String rateDecimal = amountFormatter.percent(input.rate());
                        // Each label reads as the session's VAT name, an equals sign and the
                        // formatted rate.
                        s = String.format("%s = %s", vatName, rateDecimal);
                    }
                    return s;
                }
            });
            final Collection<String> vatValueTexts = Collections2.transform(vatTotalAmounts.values(), new Function<Long, String>() {
                @Override
                public String apply(final Long input) {
                    return input == null ? "" : amountFormatter.withCurrencySymbol(input);
                }
            });

            final String vatLabelsText = Joiner.on("\n").join(vatLabels) + "\n" + resources.getString(R.string.basket_tax_sum);
            final String vatValuesText = Joiner.on("\n").join(vatValueTexts) + "\n" + formattedVatAmountsSum;

            vatLabelsView.setText(vatLabelsText);
            vatValuesView.setText(vatValuesText);

            taxContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the description area, which is skipped entirely when the layout has no description
     * container. The image and the text are handled independently, so either can be set while the
     * other is left unchanged.
     */
    public void setProductDescription(final String transactionDescription, final Uri transactionImageUri, final byte[] imageContent, final Picasso picasso, final boolean isDHLAccountEnabled, final boolean isRegisterEnabled) {
        final View container = findViewById(R.id.description_container);
        if (container != null) {
            final TextView productDescription = (TextView) container.findViewById(R.id.receipt_description_textview);
            final ImageView productImage = (ImageView) container.findViewById(R.id.receipt_description_imageview);

            // The image is hidden for DHL accounts and for register transactions on devices not
            // forced into portrait. Otherwise a URI is preferred and loaded asynchronously by
            // Picasso with a placeholder, and raw bytes are decoded only when no URI exists. With
            // neither, the image view keeps its current content.
            if (isDHLAccountEnabled || (isRegisterEnabled && !getResources().getBoolean(R.bool.force_portrait))) {
                productImage.setVisibility(View.GONE);
            } else {
                if (transactionImageUri != null) {
                    picasso.load(transactionImageUri)
                            .placeholder(R.drawable.tx_details_default_product)
                            .into(productImage);
                } else if (imageContent != null) {
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    final Bitmap bm = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
                    productImage.setImageBitmap(bm);
                }
            }

            // A null or empty description leaves the text view untouched rather than clearing it.
            if (!Strings.isNullOrEmpty(transactionDescription)) {
                final String description = isDHLAccountEnabled ?
                        parseDescriptionForDHL(transactionDescription)
                        : transactionDescription;
                productDescription.setText(description);

                // Forced to a single line only on platform versions before Honeycomb MR2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                    productDescription.setSingleLine();
                }
            }
        }
    }

    // Prefixes the description with an AWB header carrying its line count.
    private String parseDescriptionForDHL(String description) {
        // String.split drops trailing empty strings, so "A\nB\n" counts as 2 lines and yields
        // "AWB: 2"; a text without line breaks counts as 1.
        String awbHeader = "AWB: " + description.split("\n").length;
        return awbHeader + "\n" + description;
    }

    /**
     * fillIconizedPaymentState calls this first, then makes the container visible again once the
     * badge is filled.
     */
    public void hideStateViews() {
        findViewById(R.id.payment_state_container).setVisibility(View.GONE);
    }

    /**
     * Maps the transaction state to a text, an icon and a colour, and applies that colour to both
     * the border strip and the status text. EXPIRED shows the rejected text with the failed icon.
     * Any state not listed, and DONE without a partial refund, shows the green success badge.
     */
    public void fillIconizedPaymentState(TransactionState state, boolean isPartiallyRefunded) {
        hideStateViews();

        final View container = findViewById(R.id.payment_state_container);

        int borderColor;
        String noPaymentHint;
        int noPaymentIcon;

        switch (state) {
            case REFUNDED:
                noPaymentHint = getResources().getString(
                        R.string.refunded);
                noPaymentIcon = R.drawable.refunded_small;
                borderColor = R.color.talnetec_orange_refund;
                break;

            case CANCELLED:
                noPaymentHint = getResources().getString(
                        R.string.canceled);
                noPaymentIcon = R.drawable.cancelled_small;
                borderColor = R.color.talnetec_red;
                break;

            case FAILED:
                noPaymentHint = getResources().getString(
                        R.string.failed);
                noPaymentIcon = R.drawable.failed_small;
                borderColor = R.color.talnetec_red;
                break;

            case EXPIRED:
                noPaymentHint = getResources().getString(
                        R.string.rejected);
                noPaymentIcon = R.drawable.failed_small;
                borderColor = R.color.talnetec_red;
                break;

            case DONE:
                // A partial refund only changes the badge for DONE; for other states the flag is
                // ignored.
                if (isPartiallyRefunded) {
                    borderColor = R.color.talnetec_orange_refund;
                    noPaymentHint = getResources().getString(
                            R.string.partially_refunded);
                    noPaymentIcon = R.drawable.partially_refunded_small;
                    break;
                }
            // DONE without a partial refund has no break above and falls through to here, getting
            // the success styling.
            default:
                borderColor = R.color.talnetec_green;
                noPaymentHint = getResources().getString(
                        R.string.payment_succesful);
                noPaymentIcon = R.drawable.success_small;
                break;

        }
        final View border = findViewById(R.id.border);
        // borderColor holds a colour resource id, which is resolved here to an actual colour value
        // before use.
        final int color = getResources().getColor(borderColor);
        border.setBackgroundColor(color);
        container.setVisibility(View.VISIBLE);
        final ImageView paymentStateImageView = (ImageView) findViewById(R.id.payment_state_image);
        final TextView paymentStateView = (TextView) findViewById(R.id.payment_state_view);
        paymentStateView.setText(noPaymentHint);
        paymentStateView.setTextColor(color);
        paymentStateImageView.setImageResource(noPaymentIcon);
    }

    public void setPaymentDate(final String paymentDate) {
        final GeneralTransactionData view = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        view.setTransactionDate(paymentDate);
    }

    public void setPaymentTotalAmountValue(final String formattedAmount) {
        final TextView paymentTotalValue = (TextView) findViewById(R.id.receipt_sum_textview);
        paymentTotalValue.setText(formattedAmount);
    }

    /**
     * paymentId can be null when setData finds no payment data.
     */
    public void setPaymentIds(String transactionId, String paymentId) {
        final GeneralTransactionData view = (GeneralTransactionData) findViewById(R.id.general_transaction_data);
        view.setTransactionId(transactionId);
        view.setPaymentId(paymentId);
    }
}
