/*
 * Builds a payment receipt from transaction, merchant and account data, either as a bitmap or as a
 * list of text rows. printImage and printRows each create the matching receipt, add its own
 * header, then hand it to prepareReceipt. prepareReceipt stores the receipt in mReceipt and
 * appends every body section in a fixed order, and all add helpers write through that field. A
 * successful refund changes the layout: sale and refund dates and amounts are listed, the total
 * uses refundable amounts and card details are dropped. Amounts are formatted by an
 * AmountFormatter chosen from the merchant's payment country.
 */
package de.raltenia.payment.logic.printer.receipt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.CardEntryMode;
import de.raltenia.payment.logic.data.Cvm;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.PaymentState;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPaymentData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.printer.PrintedReceiptLogoProvider;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.PrinterStringsUtil;
import de.raltenia.payment.logic.printer.PrinterUtil;
import de.raltenia.payment.logic.printer.receipt.image.ImageReceipt;
import de.raltenia.payment.logic.printer.receipt.text.ReceiptRow;
import de.raltenia.payment.logic.printer.receipt.text.TextReceipt;
import de.raltenia.payment.ui.util.RegisterUtils;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.talnetec.androidphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReceiptRenderer {

    /**
     * One formatter is shared by every instance and call. It prints a two-digit day, two-digit
     * month and four-digit year, then hours in 24-hour form and minutes.
     */
    private static final SimpleDateFormat RECEIPT_DATE_TIME_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * This is the target of every add helper. prepareReceipt replaces it on each render, so it
     * always points at the receipt built most recently.
     */
    private Receipt mReceipt;
    private Context mContext;
    private final Resources mResources;
    private final PrinterInfo mPrinter;
    private final TransactionData transactionData;
    private final MerchantData merchantData;
    private final AccountData accountData;
    private final TransactionVatHelper vatHelper;
    private final AmountFormatter mAmountFormatter;

    public ReceiptRenderer(Context context, PrinterInfo printer, TransactionData transactionData,
                           MerchantData merchantData, AccountData accountData, TransactionVatHelper vatHelper) {
        // Only the context is checked here. merchantData is dereferenced a few lines below, so a
        // null there fails as well.
        Preconditions.checkNotNull(context);
        mContext = context;
        mResources = mContext.getResources();
        mPrinter = printer;
        this.transactionData = transactionData;
        this.merchantData = merchantData;
        this.accountData = accountData;
        this.vatHelper = vatHelper;
        // The formatter follows the merchant's payment country, not the transaction's, so every
        // amount on the receipt uses the merchant's locale rules.
        mAmountFormatter = AmountFormatter.newInstance(merchantData.paymentCountry());
    }

    public Bitmap printImage() {
        // The bitmap width is taken from the printer so the image fits its paper. The logo header
        // goes in first, and prepareReceipt then appends the body below it.
        int width = PrinterUtil.getWidthForPrinter(mPrinter);
        ImageReceipt receipt = new ImageReceipt(mContext, width);
        addImageHeader(receipt, merchantData);
        prepareReceipt(receipt);
        return receipt.getBitmap();
    }

    public List<ReceiptRow> printRows() {
        // This is the text variant. A text header replaces the logo, and the same body as
        // printImage follows.
        TextReceipt receipt = new TextReceipt(mContext, mPrinter);
        addTextHeader(receipt);
        prepareReceipt(receipt);

        return receipt.getRows();
    }

    /**
     *
     * This method is called by either image or text receipt.
     *
     */
    private void prepareReceipt(Receipt receipt) {
        // This must come first, because every helper called below writes to mReceipt rather than
        // to the parameter.
        mReceipt = receipt;
        transactionData.paymentCountry();

        addEmptyRow();
        addMerchantData(merchantData);
        addTransactionDate(transactionData.createdDate());

        if (merchantData.vatId().isPresent()) {
            addTaxId(merchantData.vatId().get());
        }

        addLineSeparator();
        // The description row and its spacer are added only when a description is present and
        // non-empty, so an empty string prints nothing.
        if (transactionData.description().isPresent() && (!transactionData.description().get().isEmpty())) {
            addDescription(transactionData.description().get());
            addEmptyRow();
        }

        addCurrency(transactionData.currency().getCurrencyCode());

        final Optional<TransactionOrderData> orderData = transactionData.orderData();
        // With an order, each purchased item is listed. On a refunded order, a sale-date row goes
        // before the items so that the refund dates added later can be read against it.
        if (orderData.isPresent()) {
            // Sale date
            if (hasRefunds(transactionData)) {
                String refundDateString = mContext.getString(R.string.STRING_PRINTER_SALE_DATE);
                String transactionDateString = formatDate(transactionData.createdDate());
                mReceipt.addRefund(refundDateString, transactionDateString);
            }
            addSaleOrder(orderData.get().purchaseOrderData());
        }

        // Refund section. With an order, refunds are listed item by item per refund. Without one,
        // a sale row is followed by one row per completed refund payment.
        if (hasRefunds(transactionData) && transactionData.paymentData().isPresent()) {
            if (orderData.isPresent()) {
                addEmptyRow();
                addItemRefundedPayments(orderData.get().refundOrderData());
            } else {
                addSale(transactionData);
                addEmptyRow();

                if (transactionData.paymentData().isPresent()) {
                    TransactionPaymentData transactionPaymentData = transactionData.paymentData().get();
                    addAmountRefundedPayments(transactionPaymentData.successfulRefundPayments());
                    addEmptyRow();
                }
            }
        }

        if (orderData.isPresent()) {
            addLineSeparator();
        }

        // The rate stays absent without a transaction configuration. That in turn suppresses the
        // surcharge line in addTotal and the non-refundable surcharge notice.
        Optional<Integer> surchargeRate = Optional.absent();
        if (merchantData.getTransactionConfiguration().isPresent()) {
            surchargeRate = merchantData.getTransactionConfiguration().get().getSurchargeRate();
        }

        addTotal(transactionData, surchargeRate);

        if (orderData.isPresent()) {
            addLineSeparator();
        }

        // Tendered and change rows appear only for cash payments that recorded a change amount.
        // addCashTendered relies on that amount being present.
        if (transactionData.psp() == Psp.CASH && transactionData.changeAmountInteger().isPresent()) {
            addEmptyRow();
            addCashTendered(transactionData);
        }

        if (orderData.isPresent()) {
            addEmptyRow();
            addVat(orderData.get().purchaseOrderData(), vatHelper);
        }
        addEmptyRow();

        boolean hasSurcharge = hasSurcharge(transactionData, surchargeRate);
        boolean hasTip = hasTip(transactionData);

        addNonRefundableNotifications(hasTip, hasSurcharge);
        // Whether an order exists decides which thank-you text is printed.
        addRetentionReminder(orderData.isPresent());
        addLineSeparator();
        addTransactionType(transactionData);
        addEmptyRow();

        // Card details are left out as soon as the transaction has any successful refund, even
        // when card data exists.
        if (transactionData.cardData().isPresent() && (!hasRefunds(transactionData))) {
            addCardData(transactionData.cardData().get(), transactionData.authCode().orNull());
            addEmptyRow();
        }
        addTransactionIds(transactionData, this.merchantData, accountData);
        addEmptyRow();

        // The QR code carries the local transaction id and is printed only when the merchant
        // enables it.
        if (merchantData.isQRPrintEnabled()) {
            addQRCode(transactionData.id());
            addEmptyRow();
        }
    }

    private boolean hasSurcharge(TransactionData transactionData, Optional<Integer> surchargeRate) {
        // Both a non-zero surcharge amount and a configured rate are required. A surcharge amount
        // with no rate prints neither the surcharge line nor its notice.
        return transactionData.surchargeAmountInteger() != 0L && surchargeRate.isPresent();
    }

    private boolean hasTip(TransactionData transactionData) {
        return transactionData.tipAmountInteger() != 0L;
    }

    /**
     * Builds the payment-type line. For a refunded transaction it shows the latest refund as a
     * negative amount. Otherwise it shows the full amount, plus the verification method and card
     * brand for card payments.
     */
    private void addTransactionType(TransactionData transactionData){
        boolean hasRefund = hasRefunds(transactionData);
        String transactionTypeString = PrinterStringsUtil.getTransactionStateString(transactionData.state(), hasRefund, mResources);
        String paymentTypeString = PrinterStringsUtil.getPaymentType(transactionData.psp(), mResources);

        String amountString;

        if (hasRefund) {
            // The amount is negated so the line reads as money returned. For example, a refund of
            // 500 minor units is printed as -500 with the currency code.
            long refundAmount = -getLastRefundAmount(transactionData);
            amountString = mAmountFormatter.withCurrencyCode(refundAmount);
        } else {
            amountString = mAmountFormatter.withCurrencyCode(transactionData.amountInteger());
        }

        String cardHolderVerificationMethod = null;
        String cardSchemeAndCardType = null;
        if (transactionData.psp() != Psp.CASH) {
            TransactionData.TransactionCardData transactionCardData = transactionData.cardData().orNull();
            // Verification method and brand are filled only for non-cash, unrefunded transactions
            // with card data. Otherwise they stay null.
            if (transactionCardData != null && !hasRefund) {
                // The verification text is derived from both the CVM and the entry mode, so it is
                // skipped unless both are known.
                if (transactionCardData.cvm().isPresent() && transactionCardData.posEntryMode().isPresent()) {
                    Cvm cvm = transactionCardData.cvm().get();
                    CardEntryMode cardEntryMode = transactionCardData.posEntryMode().get();
                    cardHolderVerificationMethod = PrinterStringsUtil.getCardHolderVerificationMethodFromCvmAndEntryMode(cvm, cardEntryMode, mResources);
                }
                if (transactionCardData.brand().isPresent()) {
                    CardBrand brand = transactionCardData.brand().get();
                    cardSchemeAndCardType = PrinterStringsUtil.getCardBrandString(brand);
                }
            }
        }
        mReceipt.addTransactionType(paymentTypeString, transactionTypeString, amountString, cardHolderVerificationMethod, cardSchemeAndCardType);
    }

    private void addCardData(TransactionData.TransactionCardData cardData, String authCode) {
        String apLabelString = null;
        // The application label needs both a brand and an AID, and the label text itself is
        // derived from the brand.
        if (cardData.brand().isPresent() && cardData.aid().isPresent()) {
            apLabelString = PrinterStringsUtil.getAIDLabelString(cardData.brand().get(), mResources);
        }
        String cardEntryModeString = null;
        String authCodeFormatted = null;
        if (cardData.posEntryMode().isPresent()) {
            cardEntryModeString = PrinterStringsUtil.getEntryMode(cardData.posEntryMode().get(), mResources);
            // The auth code is passed only when the entry mode maps to a string. In that case a
            // missing code becomes an empty string; otherwise the value stays null.
            if (cardEntryModeString != null) {
                if (authCode != null) {
                    authCodeFormatted = authCode;
                } else {
                    authCodeFormatted = "";
                }
            }
        }
        String maskedPANString = cardData.panVisiblePart().orNull();

        mReceipt.addCardData(apLabelString, cardData.aid().orNull(), cardData.panSequence().orNull(), cardEntryModeString, authCodeFormatted, maskedPANString);
    }

    private void addImageHeader(ImageReceipt receipt, MerchantData merchantData) {
        // Adding logo
        PrintedReceiptLogoProvider logoProvider = new PrintedReceiptLogoProvider(Picasso.with(mContext));
        // The logo is resolved for the merchant through a Picasso-backed provider and placed at
        // the top of the image.
        Bitmap image = logoProvider.getLogoForAccount(merchantData);

        receipt.addHeaderLogo(image);
    }

    private void addTextHeader(TextReceipt receipt) {
        // addRowWithTextCentered only appends a line break to the header text.
        String headingStr = addRowWithTextCentered(mContext.getString(R.string.STRING_PRINTER_HEADER));
        receipt.addTextHeader(headingStr);
    }

    private void addNonRefundableNotifications(boolean hasTip, boolean hasSurcharge) {
        String nonRefundableTip = null;
        String nonRefundableSurcharge = null;
        // A notice is null when its charge is absent, and the receipt receives both values
        // together in one call.
        if (hasTip){
            nonRefundableTip = mContext.getString(R.string.STRING_PRINTER_TIP_NON_REFUNDABLE);
        }
        if (hasSurcharge){
            nonRefundableSurcharge = mContext.getString(R.string.STRING_PRINTER_SURCHARGE_NON_REFUNDABLE);
        }

        mReceipt.addNonRefundableNotifications(nonRefundableTip, nonRefundableSurcharge);
    }

    private void addRetentionReminder(boolean isRegisterTransaction) {
        String declarationStr = mContext.getString(R.string.STRING_PRINTER_DECLARATION);

        // Thank you/Please keep the paper
        int textResId = isRegisterTransaction ? R.string.STRING_PRINTER_THANK_YOU_PAYMENT :
                R.string.STRING_PRINTER_THANK_YOU_PURCHASE;
        String thankYouStr = mContext.getString(textResId);

        mReceipt.addRetentionReminder(declarationStr, thankYouStr);
    }

    private void addMerchantData(MerchantData merchantData) {

        final String paymentCountry = merchantData.paymentCountry();
        final String city = merchantData.city();
        final String postcode = merchantData.zipCode();

        // Zip code and city are ordered and separated according to the payment country, as built
        // by ReceiptUtil.
        String constructedAddress = ReceiptUtil.constructCityZipcodeString(city, postcode, paymentCountry);

        mReceipt.addMerchantData(merchantData.displayName(), merchantData.displayStreet(), constructedAddress);
    }

    private void addTransactionDate(Date transactionDateTime) {
        String dateTimeString = RECEIPT_DATE_TIME_FORMATTER.format(transactionDateTime);

        mReceipt.addTransactionDate(dateTimeString);
    }

    private void addCurrency(String currency) {
        mReceipt.addCurrency(currency);
    }

    private void addDescription(String description) {
        mReceipt.addDescription(description);
    }

    /**
     * Total block. With refunds, the total is the refundable amount plus surcharge plus tip; for
     * example 800 + 50 + 100 = 950. Without refunds, it is the sale payment amount, so payment
     * data is expected to be present in that case.
     */
    private void addTotal(TransactionData transactionData, Optional<Integer> surchargeRate) {
        long newTotalValue;

        if (hasRefunds(transactionData)) {
            newTotalValue = transactionData.refundableAmountInteger() + transactionData.surchargeAmountInteger() + transactionData.tipAmountInteger();
        } else {
            newTotalValue = transactionData.paymentData().get().salePayment().getAmount();
        }
        String totalValueString = mAmountFormatter.withoutCurrencySymbol(newTotalValue);

        boolean hasSurcharge = hasSurcharge(transactionData, surchargeRate);
        boolean hasTip = hasTip(transactionData);

        String saleSmallValueString = null;
        String saleSmallLabelString = null;

        // The sale subtotal (the base amount) is shown only on unrefunded payments that carry a
        // surcharge or a tip, so the charges can be read against it.
        if (!hasRefunds(transactionData) && (hasSurcharge || hasTip)) {

            saleSmallValueString = mAmountFormatter.withoutCurrencySymbol(transactionData.paymentData().get().salePayment().getBaseAmount());
            saleSmallLabelString = mContext.getString(R.string.STRING_PRINTER_SALE_SMALL);
        }

        String surchargeStr = null;
        String surchargeStringValueString = null;
        if (hasSurcharge) {
            // hasSurcharge already guarantees a rate here, so the fallback of 0 is not reached.
            // The rate is formatted as a percent and inserted into the label text.
            String percentValue = mAmountFormatter.percent(surchargeRate.or(0));
            surchargeStr = PrinterStringsUtil.formatString(
                    mContext.getString(R.string.STRING_PRINTER_SURCHARGE_PERCENT),
                    percentValue);
            surchargeStringValueString = mAmountFormatter.withoutCurrencySymbol(transactionData.surchargeAmountInteger());
        }

        String tipValueString = null;
        String tipValueStringValueString = null;

        if (hasTip) {
            tipValueString = mContext.getString(R.string.STRING_PRINTER_TIP);
            tipValueStringValueString = mAmountFormatter.withoutCurrencySymbol(transactionData.tipAmountInteger());
        }

        mReceipt.addTotal(totalValueString, saleSmallLabelString, saleSmallValueString, surchargeStr, surchargeStringValueString, tipValueString, tipValueStringValueString);
    }

    private void addCashTendered(TransactionData transactionData) {
        // The tendered amount is the charge plus the change. For example, 1800 + 200 gives 2000
        // tendered.
        String tenderedValueString = mAmountFormatter.withoutCurrencySymbol(transactionData.amountInteger() + transactionData.changeAmountInteger().get());
        String changeStr = null;
        if (transactionData.changeAmountInteger().isPresent()) {
            changeStr = mAmountFormatter.withoutCurrencySymbol(transactionData.changeAmountInteger().get());
        }

        mReceipt.addCashTendered(tenderedValueString, changeStr);
    }

    private void addTransactionIds(TransactionData transactionData, MerchantData merchantData, AccountData accountData) {
        // For refunded transactions the local id and its label are omitted, while the receipt id
        // from the sale payment is still printed when payment data exists.
        final boolean isRefund = hasRefunds(transactionData);

        String localTransactionId = null;
        String transactionReferenceLabel = null;
        if (!isRefund) {
            transactionReferenceLabel = mContext.getString(R.string.STRING_PRINTER_TRANSACTION_STUB);
            localTransactionId = transactionData.id();
        }
        String transactionReferenceId = null;
        if (transactionData.paymentData().isPresent()) {
            transactionReferenceId = transactionData.paymentData().get().salePayment().getReceiptId().orNull();
        }

        String accountIdString = null;

        // A sub-account prints its own id next to the master account id. A master account prints
        // only the master id.
        if (!accountData.isMasterAccount()) {
            accountIdString = accountData.id();
        }

        mReceipt.addTransactionIds(merchantData.masterAccountData().id(), transactionReferenceLabel,
                localTransactionId, transactionData.terminalId().orNull(), transactionReferenceId,
                accountIdString, transactionData.externalId().orNull());
    }

    private void addTaxId(String taxId) {
        final String taxIdHeadingString = mContext.getString(R.string.STRING_PRINTER_MERCHANT_TAX_ID);

        mReceipt.addTaxId(taxIdHeadingString, taxId);
    }

    private void addSaleOrder(final TransactionPurchaseOrderData purchaseOrderData) {
        // Each purchase line adds a sale row and, when some units were voided, a second row for
        // them.
        for (TransactionPurchaseOrderData.TransactionPurchaseOrderItemData orderItem : purchaseOrderData.items()) {
            setupProductsView(orderItem);
        }
    }

    private void setupProductsView(TransactionPurchaseOrderData.TransactionPurchaseOrderItemData orderItem) {
        TransactionItemData item = orderItem.item();
        final boolean hasVoidedItems = orderItem.voidedQuantity() != 0;

        // Line totals are the gross unit price times the quantity. For example, 250 × 3 added
        // gives 750, and 1 voided gives 250 on the voided row.
        long itemTotalAmountGross = item.grossPriceInteger() * orderItem.addedQuantity();
        long itemTotalAmountGrossVoided = item.grossPriceInteger() * orderItem.voidedQuantity();

        String totalPriceOfItemString = mAmountFormatter.withoutCurrencySymbol(itemTotalAmountGross);
        String totalVoidedPriceOfItemString = mAmountFormatter.withoutCurrencySymbol(itemTotalAmountGrossVoided);
        String priceOfItemString = mAmountFormatter.withoutCurrencySymbol(item.grossPriceInteger());
        final String taxNamePercent = item.vat().label();

        String saleInfoString = mContext.getString(R.string.STRING_PRINTER_PRODUCT_VARIANT_AMOUNT_AND_QUANTITY, orderItem.addedQuantity(), priceOfItemString);
        String refundInfoString = mContext.getString(R.string.STRING_PRINTER_PRODUCT_VARIANT_AMOUNT_AND_QUANTITY, orderItem.voidedQuantity(), priceOfItemString);

        addProduct(RegisterUtils.getVariantDescription(item), saleInfoString, totalPriceOfItemString, taxNamePercent, false);

        if (hasVoidedItems) {
            // The voided row has no description and is written as a voided product under the sale
            // row.
            addProduct(null, refundInfoString, totalVoidedPriceOfItemString, taxNamePercent, true);
        }
    }

    private void addProduct(String description, String priceInfo, String totalPrice, String taxPercent, boolean isRefund) {
        if (isRefund) {
            mReceipt.addVoidedProduct(description, priceInfo, totalPrice, taxPercent);
        } else {
            mReceipt.addProduct(description, priceInfo, totalPrice, taxPercent);
        }
    }

    /**
     * For each refund: a dated refund row, one row per refunded item, then a blank spacer row.
     */
    private void addItemRefundedPayments(final ImmutableList<TransactionRefundOrderData> items) {
        for (TransactionRefundOrderData refundData : items) {
            // Refund date
            String refundDateString = mContext.getString(R.string.STRING_PRINTER_REFUND_DATE);
            String transactionDateString = formatDate(refundData.date());

            mReceipt.addRefund(refundDateString, transactionDateString);

            for (TransactionRefundOrderData.TransactionRefundOrderItemData refundItem : refundData.items()) {

                // The quantity is negated so refunded lines print negative totals. For example,
                // 250 × -(2) gives -500, while the unit price stays positive.
                long itemTotalAmountGross = refundItem.item().grossPriceInteger() * -(refundItem.refundedQuantity());

                String totalPriceOfItemString = mAmountFormatter.withoutCurrencySymbol(itemTotalAmountGross);
                String priceOfItemString = mAmountFormatter.withoutCurrencySymbol(refundItem.item().grossPriceInteger());
                final String taxNamePercent = refundItem.item().vat().label();

                String saleInfoString = mContext.getString(R.string.STRING_PRINTER_PRODUCT_VARIANT_AMOUNT_AND_QUANTITY, refundItem.refundedQuantity(), priceOfItemString);

                // Refunded items are written as ordinary product rows; the negative total marks
                // them as refunds.
                addProduct(RegisterUtils.getVariantDescription(refundItem.item()), saleInfoString, totalPriceOfItemString, taxNamePercent, false);
            }
            addEmptyRow();
        }
    }

    private void addSale(TransactionData transactionData) {
        String dateTypeString = mContext.getString(R.string.STRING_PRINTER_SALE_DATE);
        String dateValueString = formatDate(transactionData.createdDate());

        String paymentValueString;

        // The base amount of the sale payment is used when payment data exists; otherwise the
        // transaction amount is used.
        if (transactionData.paymentData().isPresent()) {
            paymentValueString= mAmountFormatter.withoutCurrencySymbol(transactionData.paymentData().get().salePayment().getBaseAmount());
        } else {
            paymentValueString = mAmountFormatter.withoutCurrencySymbol(transactionData.amountInteger());
        }

        mReceipt.addSale(dateTypeString, dateValueString, paymentValueString);
    }

    private void addAmountRefundedPayments(final ImmutableList<Payment> refundPayments) {
        for (Payment refundPayment : refundPayments) {
            // Only refunds in state DONE are printed. Each one uses the sale-row layout, with the
            // date and the negated amount.
            if (PaymentState.DONE == refundPayment.getState()) {
                String dateTypeString = mContext.getString(R.string.STRING_PRINTER_REFUND_DATE);

                String dateValueString = formatDate(refundPayment.getDate().get());
                String partialRefundString = mAmountFormatter.withoutCurrencySymbol(-refundPayment.getAmount());

                mReceipt.addSale(dateTypeString, dateValueString, partialRefundString);

            }
        }
    }

    private void vatHeaders() {
        String column2 = mContext.getString(R.string.STRING_PRINTER_VAT_NET);
        String column3 = mContext.getString(R.string.STRING_PRINTER_VAT);
        String column4 = mContext.getString(R.string.STRING_PRINTER_VAT_GROSS);
        // The header row has an empty first column, above the rate labels of the data rows.
        addVatRow("", column2, column3, column4);
    }

    private void addVatRow(String column1, String column2, String column3, String column4) {
        mReceipt.addVatRow(column1, column2, column3, column4);
    }

    private void addVat(final TransactionPurchaseOrderData purchaseOrderData, final TransactionVatHelper vatHelper) {
        vatHeaders();

        // Rates are ordered descending by Vat's natural ordering. The gross map is looked up by
        // the same key for each entry.
        ImmutableSortedMap<Vat, Long> vatTotal = ImmutableSortedMap.copyOf(
                vatHelper.calculateEachVatTotalAmount(purchaseOrderData.items())).descendingMap();
        ImmutableSortedMap<Vat, Long> vatGrossTotal = ImmutableSortedMap.copyOf(
                vatHelper.calculateEachVatGrossAmount(purchaseOrderData.items())).descendingMap();

        for (Map.Entry<Vat, Long> entry : vatTotal.entrySet()) {

            Vat vatItem = entry.getKey();
            String firstRowVat = vatItem.label();
            String percentString = mAmountFormatter.percent(vatItem.rate());
            // The first column combines the rate label and the formatted percent, such as a label
            // followed by " = " and the rate.
            String column1 = String.format("%s = %s", firstRowVat, percentString);
            String column3String = mAmountFormatter.withoutCurrencySymbol(entry.getValue().longValue());
            Long vatGrossAmount = vatGrossTotal.get(vatItem);
            String column4String = mAmountFormatter.withoutCurrencySymbol(vatGrossAmount);
            // Net is derived as gross minus VAT. For example, 1190 gross with 190 VAT gives 1000
            // net.
            Long vatNetAmount = vatGrossAmount - entry.getValue().longValue();
            String column2String = mAmountFormatter.withoutCurrencySymbol(vatNetAmount);

            addVatRow(column1, column2String, column3String, column4String);
        }

        // The totals row is computed by the helper over all items, not summed from the per-rate
        // rows above.
        Long vatNetTotal = vatHelper.calculateItemsTotalNetAmount(purchaseOrderData.items());
        Long vatTotalVatOnly = vatHelper.calculateItemsTotalVatAmount(purchaseOrderData.items());
        Long vatTotalGross = vatHelper.calculateItemsTotalGrossAmount(purchaseOrderData.items());

        String column2 = mAmountFormatter.withoutCurrencySymbol(vatNetTotal);
        String column3 = mAmountFormatter.withoutCurrencySymbol(vatTotalVatOnly);
        String column4 = mAmountFormatter.withoutCurrencySymbol(vatTotalGross);
        String column1 = mContext.getString(R.string.STRING_PRINTER_VAT_TOTAL);

        addVatRow(column1, column2, column3, column4);
    }

    private boolean hasRefunds(TransactionData transactionData) {
        // This is true only when payment data exists and it holds at least one successful refund
        // payment. Missing payment data counts as no refunds.
        return transactionData.paymentData().isPresent() ?
                !transactionData.paymentData().get().successfulRefundPayments().isEmpty() : false;
    }

    /**
     * Returns the amount of the last refund, in list order, whose date is later than the
     * transaction's creation date, or 0 if there is none. For example, refunds of 500 and then
     * 300, both dated after creation, give 300.
     */
    private long getLastRefundAmount(TransactionData transactionData) {
        long transactionRefundAmount = 0;
        Date transactionRefundDate = transactionData.createdDate();
        if (transactionData.paymentData().isPresent()) {
            for (Payment refundPayment : transactionData.paymentData().get().successfulRefundPayments()) {
                if (refundPayment.getDate().isPresent() && refundPayment.getDate().get().getTime() > transactionRefundDate.getTime()) {
                    transactionRefundAmount = refundPayment.getAmount();
                }
            }
        }
        return transactionRefundAmount;
    }

    private String formatDate(Date date) {
        return RECEIPT_DATE_TIME_FORMATTER.format(date);
    }

    private String addRowWithTextCentered(String text) {
        // Only a trailing line break is added. The text itself is not padded.
        return text + "\n";
    }

    private void addLineSeparator() {
        mReceipt.addLineSeparator();
    }

    private void addEmptyRow() {
        mReceipt.addEmptyRow();
    }

    private void addQRCode(String transactionId) {
        mReceipt.addQRCode(transactionId);
    }

}
