/*
 * Assembles a printable receipt as an ordered list of rows. Each add method appends one or more
 * rows to mReceiptRows in the order it is called, so call order decides print order. Most methods
 * create a PrintedTextFormatter whose width comes from the printer's character limit for the row's
 * text size. They then either format the text directly or hand it to a row builder (card data,
 * totals, cash, ids, items, VAT) and append what it returns. Text rows carry their own bold flag
 * and size, QR codes become a separate row type, and getRows exposes the accumulated list.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import android.content.Context;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.PrinterUtil;
import de.raltenia.payment.logic.printer.receipt.Receipt;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

public class TextReceipt implements Receipt {
    private final Context mContext;

    private final PrinterInfo mPrinter;
    /**
     * Grows with every add call and is never cleared. getRows hands out this same list, so rows
     * appended later stay visible to any earlier caller.
     */
    private List<ReceiptRow> mReceiptRows;

    public TextReceipt(Context context, PrinterInfo printer) {
        // Only the context is checked here. The printer is stored as given and is first used when
        // a formatter width is looked up.
        Preconditions.checkNotNull(context);

        mContext = context;
        mPrinter = printer;
        mReceiptRows = new ArrayList<>();
    }

    @Override
    public void addTransactionType(String sign, String state, String amount, String cvm, String aidLabel) {
        // Sized for double-size text, so the state string is split at the double-size character
        // limit. In this method the formatter is used only for that split.
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL_DOUBLE);

        state = addRowWithTextCentered(formatter.splitStringBySpaces(state).toString());

        // Rows are appended in a fixed order: the state at double size, the sign, the optional AID
        // label, the bold amount, and the optional CVM.
        mReceiptRows.add(new TextReceiptRow(state, false, PrinterTextSize.NORMAL_DOUBLE));
        mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered(sign)));

        // Only aidLabel and cvm are skipped when null. A null sign or amount still produces a row
        // reading null, because the helper concatenates the value into a string.
        if(aidLabel != null) {
            mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered(aidLabel)));
        }

        amount = addRowWithTextCentered(amount);

        mReceiptRows.add(new TextReceiptRow(amount, true, PrinterTextSize.NORMAL));

        if(cvm != null) {
            mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered(cvm)));
        }
    }

    @Override
    public void addCardData(String aidName, String aidNumber, String panSequence, String posEntryMode, String footer, String householdId) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        CardDataRowsBuilder builder = new CardDataRowsBuilder(mContext, formatter);

        builder.setAID(aidName, aidNumber);
        builder.setPANSequence(panSequence);
        // A null footer is replaced with an empty string before it reaches the builder, while
        // posEntryMode is passed on unchanged.
        builder.setPOSEntryMode(footer != null ? footer : "", posEntryMode);
        builder.setPAN(householdId);

        mReceiptRows.add(new TextReceiptRow(builder.build().toString()));
    }

    /**
     * Adds provided text, talnetec and powered by SumUp lines to the receipt
     * @param text header text
     */
    public void addTextHeader(String text) {
        mReceiptRows.add(new TextReceiptRow(text));
        // The leading newline puts a blank line before the name. Both name lines are bold at
        // triple size, while the middle line keeps the default size.
        mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered("\ntalnetec"), true, PrinterTextSize.NORMAL_TRIPLE));
        mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered("powered by")));
        mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered("SumUp"), true, PrinterTextSize.NORMAL_TRIPLE));
    }

    @Override
    public void addNonRefundableNotifications(String tip, String deliveryFee) {
        StringBuilder buffer = new StringBuilder();

        // Either value may be null. When both are, a row with empty text is still appended.
        if (tip != null) {
            buffer.append(addRowWithTextCentered(tip));
        }

        if (deliveryFee != null) {
            buffer.append(addRowWithTextCentered(deliveryFee));
        }

        mReceiptRows.add(new TextReceiptRow(buffer.toString()));
    }

    @Override
    public void addRetentionReminder(String retentionNotification, String thankYou) {
        String header = addRowWithTextCentered(retentionNotification)
                + addRowWithTextCentered(thankYou);

        mReceiptRows.add(new TextReceiptRow(header));
    }

    @Override
    public void addMerchantData(String merchantName, String merchantStreet, String merchantZipcodeAndCity) {
        String merchantDataRows = addRowWithTextCentered(merchantName)
                + addRowWithTextCentered(merchantStreet)
                + addRowWithTextCentered(merchantZipcodeAndCity);

        mReceiptRows.add(new TextReceiptRow(merchantDataRows));
    }

    @Override
    public void addTransactionDate(String date) {
        mReceiptRows.add(new TextReceiptRow(addRowWithTextCentered(date)));
    }

    @Override
    public void addCurrency(String currency) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);

        // Right-aligned within the width for normal-size text, as a single row.
        mReceiptRows.add(new TextReceiptRow(formatter.createRowWithRightAlignedText(currency)
                .toString()));
    }

    @Override
    public void addDescription(String description) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        String desc = formatter.createRowWithLeftAlignedText(description).toString();
        mReceiptRows.add(new TextReceiptRow(desc));
    }

    @Override
    public void addTotal(String total,
                         String saleText,
                         String saleValue,
                         String surchargeText,
                         String surchargeValue,
                         String tipText,
                         String tipValue) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        TotalRowsBuilder builder = new TotalRowsBuilder(mContext, formatter);
        builder.setTotalPrice(total);
        builder.setSaleLabel(saleText);
        builder.setSaleValue(saleValue);
        builder.setSurchargeLabel(surchargeText);
        builder.setSurchargeValue(surchargeValue);
        builder.setTipLabel(tipText);
        builder.setTipValue(tipValue);
        // The builder's rows are added one by one and keep their own bold flag and size, so the
        // bold total stays distinct from the sale, surcharge and tip lines above it.
        mReceiptRows.addAll(builder.build());
    }

    @Override
    public void addCashTendered(String cashTendered, String change) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        CashTenderedRowsBuilder builder = new CashTenderedRowsBuilder(mContext, formatter);
        builder.setCashAmount(cashTendered);
        builder.setChangeAmount(change);
        // Like addTotal, this adds the builder's list of rows rather than wrapping its output in
        // one new row.
        mReceiptRows.addAll(builder.buildRowsList());
    }

    @Override
    public void addTransactionIds(String applicationId, String transactionType, String transactionId, String macId, String batchId, String mcmId, String caseId) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        IdsRowsBuilder builder = new IdsRowsBuilder(mContext, formatter);
        builder.setMerchantId(applicationId);
        builder.setTransactionIdLabel(transactionType);
        builder.setTransactionId(transactionId);
        builder.setTerminalId(macId);
        builder.setReceiptId(batchId);
        builder.setSubaccountId(mcmId);
        builder.setExternalId(caseId);
        mReceiptRows.add(new TextReceiptRow(builder.build().toString()));
    }

    @Override
    public void addTaxId(String taxId, String footer) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        String merchantTaxId = mContext.getString(R.string.STRING_PRINTER_MERCHANT_TAX_ID);
        mReceiptRows.add(new TextReceiptRow(formatter.createKeyValueRow(merchantTaxId, footer)
                .toString()));
    }

    @Override
    public void addProduct(String productName, String unitPrice, String vatPercent, String vatValue) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        ItemRowsBuilder builder = new ItemRowsBuilder(formatter);
        builder.setDescription(productName);
        builder.setAmount(unitPrice);
        builder.setTotalPrice(vatPercent);
        builder.setVatLabel(vatValue);
        mReceiptRows.add(new TextReceiptRow(builder.build().toString()));
    }

    @Override
    public void addVoidedProduct(String productName, String unitPrice, String vatPercent, String vatValue) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        ItemRowsBuilder builder = new ItemRowsBuilder(formatter);
        builder.setDescription(productName);
        builder.setAmount(unitPrice);
        // Negates the displayed value by prefixing a minus sign to the string, so 4.50 becomes
        // -4.50.
        builder.setTotalPrice("-" + vatPercent);
        builder.setVatLabel(vatValue);
        mReceiptRows.add(new TextReceiptRow(builder.build().toString()));
    }

    @Override
    public void addSale(String authorizationCode, String dateAndTime, String amount) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        // Each part is formatted as its own row and appended into one StringBuilder, so all three
        // lines go into a single TextReceiptRow with default size and no bold.
        String sale = formatter.createRowWithLeftAlignedText(authorizationCode)
                .append(formatter.createRowWithLeftAlignedText(dateAndTime))
                .append(formatter.createRowWithRightAlignedText(amount)).toString();
        mReceiptRows.add(new TextReceiptRow(sale));
    }

    @Override
    public void addRefund(String authorizationCode, String dateAndTime) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        String refund = formatter.createRowWithLeftAlignedText(authorizationCode)
                .append(formatter.createRowWithLeftAlignedText(dateAndTime)).toString();
        mReceiptRows.add(new TextReceiptRow(refund));
    }

    @Override
    public void addVatRow(String nettoText, String nettoValue, String vatText, String vatValue) {
        PrintedTextFormatter formatter = getFormatter(PrinterTextSize.NORMAL);
        VatRowBuilder builder = new VatRowBuilder(formatter);
        builder.setColumn1(nettoText);
        builder.setColumn2(nettoValue);
        builder.setColumn3(vatText);
        builder.setColumn4(vatValue);
        mReceiptRows.add(new TextReceiptRow(builder.build().toString()));
    }

    private String addRowWithTextCentered(String text) {
        // No padding is added; the text only gets a trailing newline. For example, Thank you
        // becomes Thank you plus a newline, and a null argument becomes the four characters null
        // plus a newline.
        return text + "\n";
    }

    @Override
    public void addLineSeparator() {
        StringBuilder lineSeparator = new StringBuilder();

        // The width is looked up again on every loop pass. A width of 32 gives 32 dashes and a
        // newline, and a width of zero or less gives just the newline.
        for (int i = 0; i < getDefaultMaxChars(); i++) {
            lineSeparator.append('-');
        }

        lineSeparator.append("\n");
        mReceiptRows.add(new TextReceiptRow(lineSeparator.toString()));
    }

    @Override
    public void addEmptyRow() {
        mReceiptRows.add(new TextReceiptRow("\n"));
    }

    /**
     * Adds Qr code to the receipt
     */
    @Override
    public void addQRCode(String qrCode) {
        // Stored as its own row type instead of a text row, so the QR content is not wrapped,
        // aligned or sized here.
        mReceiptRows.add(new QRCodeReceiptRow(qrCode));
    }

    private PrintedTextFormatter getFormatter(PrinterTextSize printerTextSize) {
        // A new formatter is built on each call, so rows of different text sizes get the character
        // width PrinterUtil reports for that size.
        int chars = PrinterUtil.getMaxCharsForPrinter(mPrinter, printerTextSize);
        return new PrintedTextFormatter(chars);
    }

    private int getDefaultMaxChars() {
        return PrinterUtil.getMaxCharsForPrinter(mPrinter, PrinterTextSize.NORMAL);
    }

    public List<ReceiptRow> getRows() {
        // Returns the live list, not a copy, so changing it changes this receipt.
        return mReceiptRows;
    }
}
