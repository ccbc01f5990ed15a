/*
 * Converts domain TransactionData into database entities and persists them through
 * DbTransactionController. Both public store methods run their work inside the controller's
 * runInTransaction. For each transaction the main row is written first, then its payments, then
 * its purchase order and refund returns, because the later rows are linked to the DbTransaction
 * the controller returns. Transactions and payments go through addOrUpdate calls, while orders and
 * returns are inserted only when the controller reports no matching row. Enum converters map
 * domain values to database values, in some places folding two values into one.
 */
package de.raltenia.payment.data.transaction.repository;

import android.net.Uri;

import com.google.common.base.Optional;

import de.raltenia.payment.data.transaction.db.DbTransactionController;
import de.raltenia.payment.data.transaction.db.entity.DbActionData;
import de.raltenia.payment.data.transaction.db.entity.DbCardBrand;
import de.raltenia.payment.data.transaction.db.entity.DbCvm;
import de.raltenia.payment.data.transaction.db.entity.DbEntryMode;
import de.raltenia.payment.data.transaction.db.entity.DbOrderItemOrigin;
import de.raltenia.payment.data.transaction.db.entity.DbPayment;
import de.raltenia.payment.data.transaction.db.entity.DbPaymentState;
import de.raltenia.payment.data.transaction.db.entity.DbPaymentType;
import de.raltenia.payment.data.transaction.db.entity.DbPsp;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrder;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrderItem;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseReturn;
import de.raltenia.payment.data.transaction.db.entity.DbReturnItem;
import de.raltenia.payment.data.transaction.db.entity.DbTransaction;
import de.raltenia.payment.data.transaction.db.entity.DbTransactionState;
import de.raltenia.payment.data.transaction.db.entity.DbTransactionType;
import de.raltenia.payment.logic.data.ActionData;
import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.CardEntryMode;
import de.raltenia.payment.logic.data.Cvm;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.PaymentState;
import de.raltenia.payment.logic.data.PaymentType;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPaymentData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/** Methods for storing transaction data in local database */
public class TransactionDbWriteAdapter {

    /**
     * Single collaborator: every write, every existence check and the reset go through this
     * controller.
     */
    private final DbTransactionController mDbController;

    @Inject
    public TransactionDbWriteAdapter(DbTransactionController dbController) {
        mDbController = dbController;
    }

    /**
     * Wraps one transaction in runInTransaction so its row, payments and orders are written as one
     * unit of work; the Callable returns null because Void has no instance.
     */
    public void storeTransaction(final String userId,final TransactionData transactionData) {
        mDbController.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                addTransaction(userId, transactionData);
                return null;
            }
        });
    }

    /**
     * All transactions share one runInTransaction call instead of one call per item; an empty
     * collection adds nothing.
     */
    public void storeTransactionCollection(final String userId,final Collection<TransactionData> transactions) {
        mDbController.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (TransactionData transactionData : transactions) {
                    addTransaction(userId, transactionData);
                }
                return null;
            }
        });
    }

    /**
     * Delegates to the controller's reset directly, outside runInTransaction.
     */
    public void clearAll() {
        mDbController.reset();
    }

    // Helpers

    private void addTransaction(String userId,TransactionData transactionData) {

        // The merchant id doubles as the account id stamped on every purchase order and purchase
        // return written below.
        final String accountId = transactionData.merchantId();

        // The entity returned by addOrUpdateTransaction, not the freshly built one, is handed on
        // so payments and orders reference the instance the controller gives back.
        DbTransaction dbTransaction = mDbController.addOrUpdateTransaction(toDbTransaction(userId,transactionData));

        // Payments come before orders; both only need the stored transaction, not each other.
        addPayments(transactionData.paymentData(), dbTransaction);

        addOrders(transactionData.orderData(), accountId, dbTransaction);
    }

    private void addOrders(Optional<TransactionOrderData> orderDataOptional, String accountId, DbTransaction dbTransaction) {
        // With no order data nothing is written here, and toDbTransaction has already set
        // hasOrders to false for the same case.
        if (orderDataOptional.isPresent()) {
            TransactionOrderData orderData = orderDataOptional.get();
            // add purchase order
            TransactionPurchaseOrderData purchaseOrder = orderData.purchaseOrderData();
            // The purchase order is handled before the refunds, and each refund is checked and
            // inserted on its own.
            addPurchaseOrderIfNotExist(purchaseOrder, accountId, dbTransaction);

            // add refund returns
            for (TransactionRefundOrderData refund : orderData.refundOrderData()) {
                addPurchaseReturnIfNotExist(refund, accountId, dbTransaction);
            }
        }
    }

    private void addPurchaseOrderIfNotExist(
            TransactionPurchaseOrderData purchaseOrder, String accountId, DbTransaction dbTransaction) {

        DbPurchaseOrder dbOrderCandidate = toDbPurchaseOrder(purchaseOrder, accountId, dbTransaction);

        // The check uses the converted candidate; when the controller reports that it exists, the
        // order and all of its items are skipped.
        if (!mDbController.checkPurchaseOrderExist(dbOrderCandidate)) {
            // Items are linked to the order returned by addPurchaseOrder rather than to the
            // candidate.
            DbPurchaseOrder dbOrder = mDbController.addPurchaseOrder(dbOrderCandidate);

            // insert purchase order items
            for (TransactionPurchaseOrderData.TransactionPurchaseOrderItemData item : purchaseOrder.items()) {
                DbPurchaseOrderItem dbOrderItems = toDbPurchaseOrderItem(item, dbOrder);
                mDbController.addPurchaseOrderItem(dbOrderItems);
            }
        }
    }

    private void addPurchaseReturnIfNotExist(
            TransactionRefundOrderData purchaseReturn, String accountId, DbTransaction dbTransaction) {

        DbPurchaseReturn dbReturnCandidate = toDbPurchaseReturn(purchaseReturn, accountId, dbTransaction);

        // Same rule as for purchase orders: an existing return skips both the return and its
        // items.
        if (!mDbController.checkPurchaseReturnExist(dbReturnCandidate)) {
            // Return items reference the stored return returned by the controller.
            DbPurchaseReturn dbReturn = mDbController.addPurchaseReturn(dbReturnCandidate);

            // insert purchase return items
            for (TransactionRefundOrderData.TransactionRefundOrderItemData item : purchaseReturn.items()) {
                DbReturnItem dbOrderItems = toDbPurchaseReturnItem(item, dbReturn);
                mDbController.addPurchaseReturnItem(dbOrderItems);
            }
        }
    }

    private void addPayments(Optional<TransactionPaymentData> paymentDataOptional, DbTransaction dbTransaction) {
        if (paymentDataOptional.isPresent()) {
            TransactionPaymentData paymentData = paymentDataOptional.get();
            // When payment data is present, the sale payment is always written, followed by each
            // refund payment in list order.
            Payment salePayment = paymentData.salePayment();

            mDbController.addOrUpdatePayment(toDbPayment(dbTransaction,salePayment));

            for (Payment payment : paymentData.refundPayments()) {
                mDbController.addOrUpdatePayment(toDbPayment(dbTransaction,payment));
            }
        }
    }

    // Converters

    private DbTransaction toDbTransaction(String userId, TransactionData data) {
        // The constructor takes the required columns; setHasOrders records whether order data
        // exists, so readers can know about orders without querying for them.
        DbTransaction.Builder builder = new DbTransaction.Builder(
                userId,
                data.id(),
                toDbTransactionState(data.state()),
                data.createdDate(),
                data.updatedDate(),
                data.currency(),
                data.amountInteger(),
                data.paymentCountry(),
                toDbPsp(data.psp()),
                data.merchantId(),
                data.merchantName(),
                toDbTransactionType(data.type())
        )
                .setHasOrders(data.orderData().isPresent());

        // Without card data none of the card setters are called.
        if (data.cardData().isPresent()) {

            TransactionData.TransactionCardData cardData = data.cardData().get();

            Optional<CardBrand> cardBrand = cardData.brand();
            Optional<Cvm> cvm = cardData.cvm();
            Optional<CardEntryMode> entryMode = cardData.posEntryMode();
            Optional<TransactionData.TransactionCardData.CardSimpleDate> issueDate = cardData.issueDate();
            Optional<TransactionData.TransactionCardData.CardSimpleDate> expDate = cardData.expiryDate();

            // Each absent optional card field is passed as null; for example, a card without a CVM
            // gives setCvm(null), and a missing expiry date gives setExpiryDate(null) instead of a
            // formatted string.
            builder.setAid(cardData.aid().orNull())
                    .setCardBrand(cardBrand.isPresent() ? toDbCardBrand(cardBrand.get()) : null)
                    .setCvm(cvm.isPresent() ? toDbCvm(cvm.get()) : null)
                    .setEntryMode(entryMode.isPresent() ? toEntryMode(entryMode.get()) : null)
                    .setExpiryDate(expDate.isPresent() ? toStringCardDate(expDate.get()) : null)
                    .setIssueDate(issueDate.isPresent() ? toStringCardDate(issueDate.get()) : null)
                    .setPanTruncated(cardData.panVisiblePart().orNull())
                    .setPanSequenceNumber(cardData.panSequence().orNull());
        }

        // The image is stored as the Uri's string form, or null when absent.
        Optional<Uri> productImageUri = data.imageUri();
        // Amounts, refundable amount, surcharge and tip are passed as the integer values from the
        // *Integer accessors.
        builder.setAuthCode(data.authCode().orNull())
                .setDescription(data.description().orNull())
                .setExternalId(data.externalId().orNull())
                .setMerchantId(data.merchantId())
                .setProductImage(productImageUri.isPresent() ? productImageUri.get().toString() : null)
                .setRefundableAmount(data.refundableAmountInteger())
                .setTerminalId(data.terminalId().orNull())
                .setSurcharge(data.surchargeAmountInteger())
                .setTip(data.tipAmountInteger());

        return builder.build();
    }

    /**
     * Currency.getInstance rejects a value it cannot map with IllegalArgumentException, which
     * aborts the surrounding store.
     */
    private DbPayment toDbPayment(DbTransaction transaction, Payment payment) {
        return new DbPayment(
                transaction,
                payment.getId(),
                toDbPaymentType(payment.getType()),
                toDbPaymentState(payment.getState()),
                payment.getAmount(),
                payment.getBaseAmount(),
                Currency.getInstance(payment.getCurrency()),
                payment.getReceiptId().orNull(),
                payment.getDate().orNull()
        );
    }

    /**
     * Purchase orders carry the toGo flag, which purchase returns do not have.
     */
    private DbPurchaseOrder toDbPurchaseOrder(
            TransactionPurchaseOrderData order, String accountId, DbTransaction transaction) {

        return new DbPurchaseOrder(
                transaction,
                order.receiptId(),
                order.deviceId(),
                accountId,
                order.date(),
                order.isToGo()
        );
    }

    /**
     * Each purchase item keeps both added and voided quantities and their action histories,
     * converted by toDbActionData.
     */
    private DbPurchaseOrderItem toDbPurchaseOrderItem(
            TransactionPurchaseOrderData.TransactionPurchaseOrderItemData orderItem, DbPurchaseOrder order) {
        TransactionItemData itemData = orderItem.item();
        return new DbPurchaseOrderItem(
                order,
                orderItem.itemReference(),
                orderItem.addedQuantity(),
                orderItem.voidedQuantity(),
                itemData.variantName(),
                itemData.currency(),
                itemData.grossPriceInteger(),
                itemData.vat().rate(),
                itemData.vat().label(),
                toDbOrderItemOrigin(itemData.origin()),
                itemData.variantId().orNull(),
                itemData.ean().orNull(),
                itemData.name().orNull(),
                itemData.productId().orNull(),
                itemData.productName().orNull(),
                itemData.sku().orNull(),
                toDbActionData(itemData.addedItems()),
                toDbActionData(itemData.voidedItems())
        );
    }

    private DbPurchaseReturn toDbPurchaseReturn(
            TransactionRefundOrderData order, String accountId, DbTransaction transaction) {

        return new DbPurchaseReturn(
                transaction,
                order.receiptId(),
                order.deviceId(),
                accountId,
                order.date()
        );
    }

    /**
     * A return item records only the refunded quantity and carries no action history.
     */
    private DbReturnItem toDbPurchaseReturnItem(
            TransactionRefundOrderData.TransactionRefundOrderItemData refundItem, DbPurchaseReturn order) {

        TransactionItemData itemData = refundItem.item();
        return new DbReturnItem(
                order,
                refundItem.itemReference(),
                refundItem.refundedQuantity(),
                itemData.variantName(),
                itemData.currency(),
                itemData.grossPriceInteger(),
                itemData.vat().rate(),
                itemData.vat().label(),
                toDbOrderItemOrigin(itemData.origin()),
                itemData.variantId().orNull(),
                itemData.ean().orNull(),
                itemData.productId().orNull(),
                itemData.productName().orNull(),
                itemData.sku().orNull(),
                itemData.name().orNull()
        );
    }

    /**
     * FAILED and EXPIRED both become DbTransactionState.FAILED, so the two cannot be told apart
     * after storage.
     */
    private DbTransactionState toDbTransactionState(TransactionState state) {
        switch (state) {
            case DONE:
                return DbTransactionState.DONE;
            case CANCELLED:
                return DbTransactionState.CANCELLED;
            case FAILED:
            case EXPIRED:
                return DbTransactionState.FAILED;
            case REFUNDED:
                return DbTransactionState.REFUNDED;
        }
        // Reached only for a constant without a case; throwing the returned value lets the method
        // compile without a default return.
        throw state.throwIfUnknownInSwitch();
    }

    private DbPsp toDbPsp(Psp psp) {
        switch (psp) {
            case CASH:
                return DbPsp.CASH;
            case COMPUTOP:
                return DbPsp.COMPUTOP;
            case ADYEN:
                return DbPsp.ADYEN;
            // PAYONIC and PAYON are both stored as DbPsp.PAYON.
            case PAYONIC:
            case PAYON:
                return DbPsp.PAYON;
            case PAYPAL:
                return DbPsp.PAYPAL;
            case INTERCARD:
                return DbPsp.INTERCARD;
            case AFTERPAY:
                return DbPsp.AFTERPAY;
            case DEMO:
                return DbPsp.DEMO;
        }
        throw psp.throwIfUnknownInSwitch();
    }

    private DbPaymentType toDbPaymentType(PaymentType type) {
        switch (type) {
            case SALE:
                return DbPaymentType.SALE;
            case REFUND:
                return DbPaymentType.REFUND;
            case CHARGEBACK:
                return DbPaymentType.CHARGEBACK;
        }
        throw type.throwIfUnknownInSwitch();
    }

    private DbPaymentState toDbPaymentState(PaymentState state) {
        switch (state) {
            case DONE:
                return DbPaymentState.DONE;
            case FAILED:
                return DbPaymentState.FAILED;
        }
        throw state.throwIfUnknownInSwitch();
    }

    private DbOrderItemOrigin toDbOrderItemOrigin(TransactionItemData.TransactionItemOrigin origin) {
        switch (origin) {
            case CATALOG_ITEM:
                return DbOrderItemOrigin.CATALOG_ITEM;
            case CUSTOM_ITEM:
                return DbOrderItemOrigin.CUSTOM_ITEM;
        }
        throw origin.throwIfUnknownInSwitch();
    }

    private DbCardBrand toDbCardBrand(CardBrand brand) {
        switch (brand) {
            case VISA:
                return DbCardBrand.VISA;
            case VISA_ELECTRON:
                return DbCardBrand.VISA_ELECTRON;
            case VPAY:
                return DbCardBrand.VPAY;
            case MASTERCARD:
                return DbCardBrand.MASTERCARD;
            case MAESTRO:
                return DbCardBrand.MAESTRO;
            case AMEX:
                return DbCardBrand.AMEX;
            case DINERS:
                return DbCardBrand.DINERS;
            case GIROCARD:
                return DbCardBrand.GIROCARD;
            case JCB:
                return DbCardBrand.JCB;
        }
        throw brand.throwIfUnknownInSwitch();
    }

    private DbCvm toDbCvm(Cvm cvm) {
        switch (cvm) {
            case NO_CVM:
                return DbCvm.NO_CVM;
            case ON_DEVICE_CVM:
                return DbCvm.ON_DEVICE_CVM;
            case PIN:
                return DbCvm.PIN;
            case PIN_AND_SIGN:
                return DbCvm.PIN_AND_SIGN;
            case SIGN:
                return DbCvm.SIGN;
        }
        throw cvm.throwIfUnknownInSwitch();
    }

    private DbEntryMode toEntryMode(CardEntryMode mode) {
        switch (mode) {
            case CONTACTLESS:
                return DbEntryMode.CONTACTLESS;
            case ICC:
                return DbEntryMode.ICC;
            case MANUAL:
                return DbEntryMode.MANUAL;
            case MAGNETIC_READER:
                return DbEntryMode.MAGNETIC_READER;
        }
        throw mode.throwIfUnknownInSwitch();
    }

    private DbTransactionType toDbTransactionType(TransactionType type) {
        switch (type) {
            case POS:
                return DbTransactionType.POS;
            case ECOM:
                return DbTransactionType.ECOM;
            case OTP:
                return DbTransactionType.OTP;
            case MOTO:
                return DbTransactionType.MOTO;
        }
        throw type.throwIfUnknownInSwitch();
    }

    /**
     * Formats a card date as MMYY. For month 3, year 2024: "2024" has four digits, its last two
     * "24" are kept, and the result is "0324".
     */
    private String toStringCardDate(TransactionData.TransactionCardData.CardSimpleDate date) {
        int month = date.month();
        int year = date.year();
        String originalYear = String.valueOf(year);
        int yearLength = originalYear.length();
        // Years shorter than two digits are kept as they are, so year 7 becomes 07 through the
        // zero padding, giving "0307" for month 3.
        if (yearLength >= 2) {
            originalYear = originalYear.substring(yearLength - 2);
        }
        // parsed as decimal, so years like "08" are not read as octal
        return String.format(Locale.US, "%02d%02d", month, Integer.parseInt(originalYear));
    }


    /**
     * Turns each ActionData into a DbActionData with its timestamp and quantity, and presizes the
     * list to the input size.
     */
    private ArrayList<DbActionData> toDbActionData(List<ActionData> items) {
        ArrayList<DbActionData> actionDataArrayList;
        // A null history becomes an empty list, so the entity never receives null.
        if(items != null) {
            actionDataArrayList = new ArrayList<>(items.size());
            for (ActionData addedItem : items) {
                actionDataArrayList.add(
                        new DbActionData(
                                addedItem.timestamp(),
                                addedItem.quantity()
                        )
                );
            }
        } else {
            actionDataArrayList = new ArrayList<>();
        }
        return actionDataArrayList;
    }

}
