/*
 * Declares the operations for building a payment receipt one section at a time, from transaction
 * type, identifiers, merchant, products and card data through VAT rows, totals and layout elements
 * such as separators and QR codes. Every method returns void and takes only Strings, so amounts,
 * rates and dates arrive as text; the interface itself sets no order of calls.
 */
package de.raltenia.payment.logic.printer.receipt;

public interface Receipt {

    void addTransactionType(String transactionType, String paymentType, String nameSystem, String cardNumber, String status);
    void addTransactionIds(String terminalId, String merchantId, String salesId, String referenceNumber, String invoiceNumber, String systemNumber, String salesDate);
    void addMerchantData(String merchantName, String company, String address);
    void addProduct(String productName, String ean, String label, String priceIndication);
    void addVoidedProduct(String productName, String originalTransactionDate, String ean, String priceIndication);
    void addCardData(String aid, String cardIssuer, String cardType, String textbox, String entryMode, String statusText);
    /**
     * Goods value, rate, quantity and VAT are all passed as text, so no arithmetic happens at this
     * level.
     */
    void addVatRow(String goodsValue, String rate, String quantity, String vat);
    /**
     * Takes the same card fields as addCardData alongside the total.
     */
    void addTotal(String total, String price, String textbox, String aid, String cardType, String cardIssuer, String entryMode);
    void addDescription(String description);
    void addTransactionDate(String transactionDate);
    void addSale(String saleTotal, String price, String text);
    void addRefund(String refundTotal, String priceIndication);
    void addCashTendered(String totalGiven, String priceIndication);
    void addRetentionReminder(String t1, String t2);
    void addNonRefundableNotifications(String t1, String t2);
    void addQRCode(String qrContent);
    void addLineSeparator();
    void addEmptyRow();
    void addCurrency(String currency);
    void addTaxId(String text, String taxIdNumber);
}
