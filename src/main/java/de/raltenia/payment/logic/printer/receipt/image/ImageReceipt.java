/*
 * Builds a printable receipt as a vertical stack of Android views and renders that stack into a
 * bitmap. The constructor inflates one root container. Each Receipt method then creates a section
 * view or a single text row and appends it to that container, so sections appear in the order the
 * methods are called. Optional arguments that are null are skipped. getBitmap measures and lays
 * out the container at the fixed receipt width and draws it onto a white bitmap, so it should be
 * called after all rows have been added.
 */
package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.printer.receipt.Receipt;
import de.raltenia.payment.util.QRCodeRenderer;
import de.talnetec.androidphone.R;

/**
 * Generates an image of the receipt to be printed.
 */
public class ImageReceipt implements Receipt {
    private final Context mContext;
    /**
     * Root container that every add method appends to; getBitmap replaces its layout params before
     * measuring.
     */
    private ViewGroup mReceiptView;
    private final LayoutInflater mLayoutInflater;

    /**
     * Pixel width used twice: as the exact measure width of the container and as the width of the
     * rendered bitmap.
     */
    private final int mReceiptWidth;

    public ImageReceipt(Context context, int payPrinterReceiptRowWidth) {
        Preconditions.checkNotNull(context);
        mContext = context;
        mReceiptWidth = payPrinterReceiptRowWidth;
        mLayoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the container gets no layout params from the XML;
        // getBitmap supplies them later.
        mReceiptView = (ViewGroup) mLayoutInflater.inflate(R.layout.receipt_printed_container, null);
    }

    @Override
    public void addTransactionType(String paymentType, String transactionState, String totalAmount,
            String cvm, String cardScheme) {
        TransactionTypeView transactionTypeView = new TransactionTypeView(mContext);
        transactionTypeView.setPaymentType(paymentType);
        transactionTypeView.setTransactionType(transactionState);
        transactionTypeView.setTotal(totalAmount);
        // CVM and card scheme are optional; payment type, transaction state and total are always
        // written.
        if (cvm != null) {
            transactionTypeView.setCVM(cvm);
        }
        if (cardScheme != null) {
            transactionTypeView.setCardScheme(cardScheme);
        }
        mReceiptView.addView(transactionTypeView);
    }

    @Override
    public void addCardData(String aidLabel, String aid, String panSeq, String entryMode,
            String authCode, String pan) {
        CardDataView cardDataView = new CardDataView(mContext);
        // The AID line is shown only when both the label and the value are present; if either one
        // is null, neither is shown.
        if (aidLabel != null && aid != null) {
            cardDataView.setAID(aidLabel, aid);
        }
        if (panSeq != null) {
            cardDataView.setPANSequence(panSeq);
        }
        if (entryMode != null) {
            // A missing auth code becomes "" so the label template still gets an argument, and the
            // entry mode row still appears. An auth code given without an entry mode is dropped.
            authCode = (authCode != null) ? authCode : "";
            cardDataView.setPOSEntryMode(authCode, entryMode);
        }
        if (pan != null) {
            cardDataView.setPAN(pan);
        }

        mReceiptView.addView(cardDataView);
    }

    public void addHeaderLogo(Bitmap logo) {
        // Passing the container as parent without attaching it gives the header layout params
        // generated by the container; the view is then added explicitly.
        View header = mLayoutInflater.inflate(R.layout.receipt_header, mReceiptView, false);
        ImageView headerImage = (ImageView) header.findViewById(R.id.receipt_header_logo);
        headerImage.setImageBitmap(logo);
        mReceiptView.addView(header);
    }

    @Override
    public void addNonRefundableNotifications(String tipString, String surchargeString) {
        // Each notification becomes its own centred text row; a null string adds no row.
        if (tipString != null) {
            addTextView(tipString, Gravity.CENTER, Typeface.DEFAULT);
        }
        if (surchargeString != null) {
            addTextView(surchargeString, Gravity.CENTER, Typeface.DEFAULT);
        }
    }

    @Override
    public void addRetentionReminder(String retentionReminderText, String thankYouText) {
        // With a null root the attach flag has no effect, and the layout's root attributes are not
        // turned into layout params, so the view is added with the container's default params.
        View retentionView = mLayoutInflater.inflate(R.layout.receipt_retention_reminder, null, true);
        TextView retainView = (TextView) retentionView.findViewById(R.id.retain_message);
        retainView.setText(retentionReminderText);
        TextView thankYouView = (TextView) retentionView.findViewById(R.id.thank_you_message);
        thankYouView.setText(thankYouText);
        mReceiptView.addView(retentionView);
    }

    @Override
    public void addMerchantData(String name, String street, String cityZipcode) {
        MerchantDataView merchantDataView = new MerchantDataView(mContext);
        merchantDataView.setMerchantName(name);
        merchantDataView.setMerchantStreet(street);
        merchantDataView.setMerchantCityZipCode(cityZipcode);
        mReceiptView.addView(merchantDataView);
    }

    @Override
    public void addTransactionDate(String date) {
        // The date is always added, as a centred row in the default typeface.
        addTextView(date, Gravity.CENTER, Typeface.DEFAULT);

    }

    @Override
    public void addDescription(String description) {
        addTextView(description, Gravity.LEFT, Typeface.DEFAULT);
    }

    @Override
    public void addCurrency(String currency) {
        addTextView(currency, Gravity.RIGHT, Typeface.DEFAULT);
    }

    @Override
    public void addTotal(String totalAmount, String saleLabel, String saleValue, String surchargeLabel,
            String surchargeValue, String tipLabel, String tipValue) {
        TotalView totalView = new TotalView(mContext);
        // Spans the full container width so the totals can use the whole receipt width.
        totalView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        totalView.setTotalPrice(totalAmount);
        // Each sale, surcharge or tip line is set only when both its label and its value are
        // non-null.
        if (saleLabel != null && saleValue != null) {
            totalView.setSaleLabel(saleLabel);
            totalView.setSaleValue(saleValue);
        }
        if (surchargeLabel != null && surchargeValue != null) {
            totalView.setSurchargeLabel(surchargeLabel);
            totalView.setSurchargeValue(surchargeValue);
        }
        if (tipLabel != null && tipValue != null) {
            totalView.setTipLabel(tipLabel);
            totalView.setTipValue(tipValue);
        }
        mReceiptView.addView(totalView);
    }

    @Override
    public void addCashTendered(String cashAmount, String changeAmount) {
        CashTenderedView cashTenderedView = new CashTenderedView(mContext);
        // The cash amount is always written; the change line appears only when a change amount is
        // given.
        cashTenderedView.setCashAmount(cashAmount);
        if (changeAmount != null) {
            cashTenderedView.setChangeAmount(changeAmount);
        }
        mReceiptView.addView(cashTenderedView);
    }

    @Override
    public void addTransactionIds(String merchantId, String transactionIdLabel, String transactionId,
            String terminalId, String receiptId, String subaccountId, String externalId) {
        IdsView idsView = new IdsView(mContext);
        // The merchant id is always set and must be non-null, since IdsView calls length() on it.
        idsView.setMerchantId(merchantId);
        if (transactionIdLabel != null) {
            idsView.setTransactionIdLabel(transactionIdLabel);
        }
        if (transactionId != null) {
            idsView.setTransactionId(transactionId);
        }
        if (terminalId != null) {
            idsView.setTerminalId(terminalId);
        }
        if (receiptId != null) {
            idsView.setReceiptId(receiptId);
        }
        if (subaccountId != null) {
            idsView.setSubaccountId(subaccountId);
        }
        if (externalId != null) {
            idsView.setExternalId(externalId);
        }
        mReceiptView.addView(idsView);
    }

    @Override
    public void addTaxId(String taxIdLabel, String taxId) {
        SimpleReceiptRowView row = new SimpleReceiptRowView(mContext);
        // Falls back to the resource label when the caller passes no label of its own.
        String label = (taxIdLabel != null) ? taxIdLabel
                : mContext.getString(R.string.STRING_PRINTER_MERCHANT_TAX_ID);
        row.setLabel(label);
        row.setValue(taxId);
        mReceiptView.addView(row);

    }

    /*
     * Adds a product row.
     * 
     * @see de.raltenia.payment.logic.printer.receipt.Receipt#addProduct(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void addProduct(String description, String amount, String total, String vat) {
        addProductView(description, amount, total, vat);
    }

    /*
     * Adds a row that indicates a reversed product; its total is prefixed with a minus sign.
     * 
     * @see de.raltenia.payment.logic.printer.receipt.Receipt#addVoidedProduct(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void addVoidedProduct(String description, String amount, String total, String vat) {
        // The total is prefixed as text, so a total of "4,50" is printed as "-4,50".
        addProductView(description, amount, "-" + total, vat);
    }

    @Override
    public void addSale(String saleLabel, String date, String amount) {
        // The label and the date are appended as separate text rows first, then this row, whose
        // label is never set, carries only the amount. The resulting order is label, date, amount.
        SimpleReceiptRowView row = new SimpleReceiptRowView(mContext);
        addTextView(saleLabel, Gravity.LEFT, Typeface.DEFAULT);
        addDate(date, Typeface.DEFAULT);
        row.setValue(amount);
        mReceiptView.addView(row);
    }

    @Override
    public void addRefund(String refundLabel, String date) {
        // A refund prints its label and date in bold and adds no amount row.
        addTextView(refundLabel, Gravity.LEFT, Typeface.DEFAULT_BOLD);
        addDate(date, Typeface.DEFAULT_BOLD);
    }

    @Override
    public void addVatRow(String column1, String column2, String column3, String column4) {
        VatRowView row = new VatRowView(mContext);
        row.setColumn1(column1);
        row.setColumn2(column2);
        row.setColumn3(column3);
        row.setColumn4(column4);
        mReceiptView.addView(row);
    }

    @Override
    public void addQRCode(String textToEncode) {
        // getDimension returns a float pixel size; the cast truncates it, so for example 150.7
        // becomes a 150 pixel QR bitmap.
        int size = (int) mContext.getResources().getDimension(R.dimen.qr_code_size);
        Bitmap bitmap = QRCodeRenderer.encodeQRCode(textToEncode, size);
        addImage(bitmap);
    }

    private void addImage(Bitmap bitmap) {
        // Inflated with a null root, like the retention reminder, so it gets the container's
        // default layout params when added.
        View imageRowView = mLayoutInflater.inflate(R.layout.receipt_image_row, null, true);
        ImageView image = (ImageView) imageRowView.findViewById(R.id.receipt_image);
        image.setImageBitmap(bitmap);
        mReceiptView.addView(imageRowView);
    }

    private void addDate(String dateString, Typeface typeface) {
        addTextView(dateString, Gravity.LEFT, typeface);
    }

    private void addTextView(String text, int gravity, Typeface typeface) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The style is applied first so that the typeface, gravity and black colour set afterwards
        // override whatever the style defines.
        textView.setTextAppearance(mContext, R.style.receipt_text);
        textView.setTypeface(typeface);
        textView.setGravity(gravity);
        textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
        textView.setText(text);
        mReceiptView.addView(textView);
    }

    @Override
    public void addLineSeparator() {
        View line = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1 pixel black bar with a doubled padding margin above and below serves as the
        // separator.
        params.height = 1;
        params.topMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.printed_receipt_padding_doubled);
        params.bottomMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.printed_receipt_padding_doubled);
        line.setLayoutParams(params);
        line.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
        mReceiptView.addView(line);
    }

    @Override
    public void addEmptyRow() {
        View row = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A blank view whose only content is its height, taken from the tripled padding dimension.
        params.height = mContext.getResources().getDimensionPixelSize(
                R.dimen.printed_receipt_padding_trippled);
        row.setLayoutParams(params);
        mReceiptView.addView(row);
    }

    /**
     * Renders this receipt into a bitmap of the receipt width.
     * 
     * @return the Bitmap representing this receipt
     */
    public Bitmap getBitmap() {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(mReceiptWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mReceiptView.setLayoutParams(params);
        // EXACTLY forces the container to the receipt width; UNSPECIFIED ignores the 0 size and
        // lets the height grow to whatever the content needs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mReceiptWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mReceiptView.measure(widthMeasureSpec, heightMeasureSpec);
        // The layout step must run before draw; without it the children have no positions or sizes
        // and nothing is drawn.
        mReceiptView.layout(0, 0, mReceiptView.getMeasuredWidth(), mReceiptView.getMeasuredHeight());

        // RGB_565 has no alpha channel and uses 2 bytes per pixel. The canvas is filled with white
        // first, so areas the views do not paint come out white.
        Bitmap receiptBitmap = Bitmap.createBitmap(mReceiptWidth, mReceiptView.getMeasuredHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(receiptBitmap);
        c.drawColor(Color.WHITE);
        mReceiptView.draw(c);
        return receiptBitmap;
    }

    /**
     * The description is optional; amount, total and VAT label are always written.
     */
    private void addProductView(String description, String amount, String total, String vat) {
        ItemView itemView = new ItemView(mContext);

        if (description != null) {
            itemView.setDescription(description);
        }
        itemView.setAmount(amount);
        itemView.setTotalPrice(total);
        itemView.setVatLabel(vat);
        mReceiptView.addView(itemView);
    }
}
