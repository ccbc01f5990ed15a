/*
 * Reads transaction rows through DbTransactionController and turns them into TransactionData
 * domain objects. Each public query fetches DbTransaction rows, then toTransaction makes further
 * controller calls for the payments, purchase order and purchase returns of that row. One
 * transaction therefore costs several lookups. Database enums are mapped case by case to domain
 * enums, and a constant with no case throws from the default branch. Optional columns are
 * unwrapped to null.
 */
package de.raltenia.payment.data.transaction.repository;

import android.net.Uri;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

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
import de.raltenia.payment.logic.data.TransactionItemData.TransactionItemOrigin;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData.TransactionPurchaseOrderItemData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData.TransactionRefundOrderItemData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.TransactionType;
import de.raltenia.payment.logic.data.Vat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Converts database entities to a model and provides access to them.
 **/
public class TransactionDbReadAdapter {

    private final DbTransactionController mController;

    @Inject
    public TransactionDbReadAdapter(DbTransactionController controller) {
        mController = controller;
    }

    /**
     * Delegates to findTransactionWithId and returns null when no row comes back, instead of
     * throwing.
     */
    public TransactionData queryTransactionById(String externalId) {
        final DbTransaction transaction = mController.findTransactionWithId(externalId);
        return transaction != null ? toTransaction(transaction) : null;
    }

    /**
     * Passes null for both dates and 1L as the last argument, then converts only the first row
     * returned. An empty list yields null.
     */
    public TransactionData queryLatestUpdatedTransaction(String merchantId) {
        List<DbTransaction> transactions =
            mController.findTransactionsWithUpdateDate(null, null, merchantId, false, 1L);

        return transactions.size() > 0 ? toTransaction(transactions.get(0)) : null;
    }

    /**
     * Same pattern as queryLatestUpdatedTransaction, but over created dates and with true as the
     * boolean argument where that method passes false.
     */
    public TransactionData queryOldestCreatedTransaction(String merchantId) {

        List<DbTransaction> transactions =
            mController.findTransactionsWithCreatedDate(null, null, merchantId, true, 1L);

        return transactions.size() > 0 ? toTransaction(transactions.get(0)) : null;
    }

    /**
     * Passes null as the last argument where the single-row queries pass 1L. Lists.transform only
     * builds a lazy view, so copyOf forces toTransaction for every row right here. Each of those
     * conversions runs its own payment and order lookups.
     */
    public List<TransactionData> queryTransactionsSortedByCreated(String merchantId, Date start,
        Date end) {
        List<DbTransaction> transactions = mController
            .findTransactionsWithCreatedDate(start, end, merchantId, false, null);

        return ImmutableList.copyOf(Lists.transform(transactions, new Function<DbTransaction, TransactionData>() {
            @Override
            public TransactionData apply(DbTransaction transaction) {
                return toTransaction(transaction);
            }
        }));
    }

    /**
     * Assembles one TransactionData from the row plus its payments, purchase order and refund
     * orders. Each of these is fetched by the row's id.
     */
    private TransactionData toTransaction(DbTransaction transaction) {
        // payments
        final String id = transaction.getId();
        List<Payment> paymentList;
        {
            List<DbPayment> dbPayments = mController.findPaymentsForTransactionId(id);
            // Copying makes the transformed view eager, so each toPayment runs exactly once
            // instead of on every access during the loop below.
            paymentList = ImmutableList.copyOf(
                Lists.transform(dbPayments, new Function<DbPayment, Payment>() {
                    @Override
                    public Payment apply(DbPayment payment) {
                        return toPayment(payment);
                    }
                }));
        }
        // If several SALE payments exist, the last one in list order is kept. salePayment stays
        // null when there is none. CHARGEBACK payments match neither branch and do not appear in
        // the result.
        Payment salePayment = null;
        List<Payment> refundPayments = Lists.newArrayList();
        for (Payment payment : paymentList) {
            final PaymentType type = payment.getType();
            if (type == PaymentType.SALE) {
                salePayment = payment;
            } else if (type == PaymentType.REFUND) {
                refundPayments.add(payment);
            }
        }
        // Null unless the row's hasOrders flag is set. refundOrders below is null in that case
        // too, but an empty list when the flag is set and no returns exist.
        TransactionPurchaseOrderData purchaseOrder = queryPurchaseOrderIfNeeded(transaction);
        List<TransactionRefundOrderData> refundOrders = queryPurchaseReturnsIfNeeded(transaction);

        // Arguments are positional, so any change to the parameter order of TransactionData.create
        // must be mirrored here. Entry mode, card brand and CVM are only mapped when present,
        // because switching on a null enum throws NullPointerException.
        return TransactionData.create(transaction.getId(),
            transaction.getExternalId().orNull(),
            toTransactionState(transaction.getState()),
            transaction.getAmount(),
            transaction.getSurcharge(),
            transaction.getTip(),
            transaction.getRefundableAmount(),
            transaction.getCurrency(),
            transaction.getPaymentCountry(),
            transaction.getCreated(),
            transaction.getUpdated(),
            transaction.getMerchantId(),
            transaction.getMerchantName(),
            toPsp(transaction.getPsp()),
            transaction.getDescription().orNull(),
            toUri(transaction.getProductImage().orNull()),
            null,
            transaction.getTerminalId().orNull(),
            transaction.getPanVisible().orNull(),
            transaction.getPanSequenceNumber().orNull(),
            transaction.getIssueDate().orNull(),
            transaction.getExpiryDate().orNull(),
            transaction.getEntryMode().isPresent() ? toEntryMode(transaction.getEntryMode().get())
                : null,
            transaction.getCardBrand().isPresent() ? toCardBrand(transaction.getCardBrand().get())
                : null,
            transaction.getCvm().isPresent() ? toCvm(transaction.getCvm().get()) : null,
            transaction.getAid().orNull(),
            transaction.getAuthCode().orNull(),
            salePayment,
            refundPayments,
            purchaseOrder,
            refundOrders,
            toTransactionType(transaction.getType())
        );
    }

    /**
     * The currency goes into Payment as its currency code string. The receipt id and date may be
     * null.
     */
    private Payment toPayment(DbPayment payment) {
        return new Payment(payment.getId(),
            toPaymentType(payment.getType()),
            toPaymentState(payment.getState()),
            payment.getBaseAmount(),
            payment.getAmount(),
            payment.getCurrency().getCurrencyCode(),
            payment.getReceiptId().orNull(),
            payment.getDate().orNull());
    }

    private TransactionPurchaseOrderData queryPurchaseOrderIfNeeded(DbTransaction transaction) {
        // Checking the flag first avoids a controller query for transactions without orders.
        if (transaction.hasOrders()) {
            final String id = transaction.getId();
            List<DbPurchaseOrder> orders = mController.findPurchaseOrdersForTransactionId(id);
            if (!orders.isEmpty()) {
                // only the first order is used
                final DbPurchaseOrder dbOrder = orders.get(0);

                final List<TransactionPurchaseOrderItemData> orderItems =
                    queryPurchaseOrderItems(dbOrder);

                // Any further orders beyond the first are fetched but ignored.
                return TransactionPurchaseOrderData.create(dbOrder.getReceiptId(),
                    dbOrder.getDeviceId(),
                    dbOrder.getDate(),
                    dbOrder.isToGo(),
                    orderItems);
            }
        }
        return null;
    }

    private List<TransactionPurchaseOrderItemData> queryPurchaseOrderItems(DbPurchaseOrder dbOrder) {
        final List<DbPurchaseOrderItem> items = mController.findItemsForOrder(dbOrder.getId());
        // Iterables.transform is lazy, so copyOf materializes the items once in controller order.
        return ImmutableList.copyOf(Iterables.transform(items, new Function<DbPurchaseOrderItem, TransactionPurchaseOrderItemData>() {
            @Override
            public TransactionPurchaseOrderItemData apply(DbPurchaseOrderItem dbIem) {
                return toOrderItem(dbIem);
            }
        }));
    }

    /**
     * Both action lists are passed to toActionData without a null check, so the row must supply
     * non-null lists. VAT is rebuilt from the stored rate and label.
     */
    private TransactionPurchaseOrderItemData toOrderItem(DbPurchaseOrderItem item) {
        return TransactionPurchaseOrderItemData.create(
            item.getVariantName(),
            item.getVariantId().orNull(),
            item.getCurrency(),
            Vat.create(item.getVatRate(), item.getVatLabel()),
            item.getGross(),
            toTransactionItemOrigin(item.getOrigin()),
            item.getEan().orNull(),
            item.getReference(),
            item.getQuantity(),
            item.getVoidedQuantity(),
            item.getProductId().orNull(),
            item.getProductName().orNull(),
            item.getSku().orNull(),
            toActionData(item.getAddedItems()),
            toActionData(item.getVoidedItems()),
            item.getName().orNull(),
            null,
            null
        );
    }

    /**
     * Returns null when hasOrders is false and an immutable empty list when there are no returns.
     * Otherwise it returns a mutable list with one refund order per return, in controller order,
     * each carrying its own items.
     */
    private List<TransactionRefundOrderData> queryPurchaseReturnsIfNeeded(DbTransaction transaction) {
        if (transaction.hasOrders()) {
            final String id = transaction.getId();
            List<DbPurchaseReturn> returns = mController.findPurchaseReturnsForTransactionId(id);
            if (!returns.isEmpty()) {
                final List<TransactionRefundOrderData> transactionRefundOrders = Lists
                    .newArrayList();
                for (DbPurchaseReturn dbReturn : returns) {
                    final List<TransactionRefundOrderItemData> items = queryReturnItems(dbReturn);
                    final TransactionRefundOrderData refundOrder =
                        TransactionRefundOrderData.create(dbReturn.getReceiptId(),
                            dbReturn.getDeviceId(),
                            dbReturn.getDate(), items);
                    transactionRefundOrders.add(refundOrder);
                }
                return transactionRefundOrders;
            } else {
                return Collections.emptyList();
            }
        }
        return null;
    }

    private List<TransactionRefundOrderItemData> queryReturnItems(DbPurchaseReturn dbReturn) {
        // Runs one item query per return, so n returns cost n extra lookups.
        final List<DbReturnItem> items = mController.findItemsForPurchaseReturn(dbReturn.getId());
        return ImmutableList.copyOf(Iterables.transform(items, new Function<DbReturnItem, TransactionRefundOrderItemData>() {
            @Override
            public TransactionRefundOrderItemData apply(DbReturnItem dbIem) {
                return toRefundItem(dbIem);
            }
        }));
    }

    /**
     * Mirrors toOrderItem, but uses the refunded quantity and has no voided quantity or action
     * lists.
     */
    private TransactionRefundOrderItemData toRefundItem(DbReturnItem item) {
        return TransactionRefundOrderItemData.create(
            item.getVariantName(),
            item.getVariantId().orNull(),
            item.getCurrency(),
            Vat.create(item.getVatRate(), item.getVatLabel()),
            item.getGross(),
            toTransactionItemOrigin(item.getOrigin()),
            item.getEan().orNull(),
            item.getReference(),
            item.getRefundedQuantity(),
            item.getProductId().orNull(),
            item.getProductName().orNull(),
            item.getSku().orNull(),
            item.getName().orNull()
        );
    }

    /**
     * FAILED and EXPIRED both become TransactionState.FAILED, so the domain cannot tell them
     * apart. A null state throws NullPointerException at the switch.
     */
    private TransactionState toTransactionState(DbTransactionState state) {
        switch (state) {
            case DONE:
                return TransactionState.DONE;
            case REFUNDED:
                return TransactionState.REFUNDED;
            case CANCELLED:
                return TransactionState.CANCELLED;
            case FAILED:
            case EXPIRED:
                return TransactionState.FAILED;
            default:
                throw state.throwIfUnknownInSwitch();
        }
    }

    /**
     * One-to-one by name for the eight providers listed. Any other constant reaches the default
     * and throws through throwIfUnknownInSwitch.
     */
    private Psp toPsp(DbPsp psp) {
        switch (psp) {
            case COMPUTOP:
                return Psp.COMPUTOP;
            case ADYEN:
                return Psp.ADYEN;
            case DEMO:
                return Psp.DEMO;
            case CASH:
                return Psp.CASH;
            case PAYPAL:
                return Psp.PAYPAL;
            case INTERCARD:
                return Psp.INTERCARD;
            case PAYON:
                return Psp.PAYON;
            case AFTERPAY:
                return Psp.AFTERPAY;
            default:
                throw psp.throwIfUnknownInSwitch();
        }
    }

    /**
     * CHARGEBACK is mapped here, yet toTransaction only uses SALE and REFUND payments.
     */
    private PaymentType toPaymentType(DbPaymentType type) {
        switch (type) {
            case SALE:
                return PaymentType.SALE;
            case REFUND:
                return PaymentType.REFUND;
            case CHARGEBACK:
                return PaymentType.CHARGEBACK;
            default:
                throw type.throwIfUnknownInSwitch();
        }
    }

    /**
     * Only DONE and FAILED are accepted. Every other payment state throws from the default branch.
     */
    private PaymentState toPaymentState(DbPaymentState state) {
        switch (state) {
            case DONE:
                return PaymentState.DONE;
            case FAILED:
                return PaymentState.FAILED;
            default:
                throw state.throwIfUnknownInSwitch();
        }
    }

    /**
     * Items come from either the catalog or a custom entry. No other origin can be converted.
     */
    private TransactionItemOrigin toTransactionItemOrigin(DbOrderItemOrigin origin) {
        switch (origin) {
            case CATALOG_ITEM:
                return TransactionItemOrigin.CATALOG_ITEM;
            case CUSTOM_ITEM:
                return TransactionItemOrigin.CUSTOM_ITEM;
            default:
                throw origin.throwIfUnknownInSwitch();
        }
    }

    /**
     * Same-name mapping. Adding a brand on the database side needs a matching case here, or
     * reading such a row throws.
     */
    private CardBrand toCardBrand(DbCardBrand cardBrand) {
        switch (cardBrand) {
            case VISA:
                return CardBrand.VISA;
            case VISA_ELECTRON:
                return CardBrand.VISA_ELECTRON;
            case VPAY:
                return CardBrand.VPAY;
            case MASTERCARD:
                return CardBrand.MASTERCARD;
            case MAESTRO:
                return CardBrand.MAESTRO;
            case AMEX:
                return CardBrand.AMEX;
            case DINERS:
                return CardBrand.DINERS;
            case GIROCARD:
                return CardBrand.GIROCARD;
            case JCB:
                return CardBrand.JCB;
            default:
                throw cardBrand.throwIfUnknownInSwitch();
        }
    }

    /**
     * Same-name mapping of the cardholder verification methods. It is only reached when the row's
     * CVM is present.
     */
    private Cvm toCvm(DbCvm cvm) {
        switch (cvm) {
            case NO_CVM:
                return Cvm.NO_CVM;
            case SIGN:
                return Cvm.SIGN;
            case PIN:
                return Cvm.PIN;
            case PIN_AND_SIGN:
                return Cvm.PIN_AND_SIGN;
            case ON_DEVICE_CVM:
                return Cvm.ON_DEVICE_CVM;
            default:
                throw cvm.throwIfUnknownInSwitch();
        }
    }

    /**
     * Only reached when the row has an entry mode. A new database constant without a case here
     * throws.
     */
    private CardEntryMode toEntryMode(DbEntryMode entryMode) {
        switch (entryMode) {
            case ICC:
                return CardEntryMode.ICC;
            case MAGNETIC_READER:
                return CardEntryMode.MAGNETIC_READER;
            case MANUAL:
                return CardEntryMode.MANUAL;
            case CONTACTLESS:
                return CardEntryMode.CONTACTLESS;
            default:
                throw entryMode.throwIfUnknownInSwitch();
        }
    }

    /**
     * Four types map by name. The result becomes the last argument of TransactionData.create.
     */
    private TransactionType toTransactionType(DbTransactionType type) {
        switch (type) {
            case POS:
                return TransactionType.POS;
            case ECOM:
                return TransactionType.ECOM;
            case MOTO:
                return TransactionType.MOTO;
            case OTP:
                return TransactionType.OTP;
            default:
                throw type.throwIfUnknownInSwitch();
        }
    }

    /**
     * Null and empty strings both give a null Uri. Any other value goes to Uri.parse as is.
     */
    private Uri toUri(String string) {
        return Strings.isNullOrEmpty(string) ? null : Uri.parse(string);
    }

    /**
     * Copies each timestamp and quantity pair into an ActionData and keeps the input order.
     * Returns a mutable list sized to the input; a null input throws NullPointerException.
     */
    private List<ActionData> toActionData(ArrayList<DbActionData> addedItems) {
        List<ActionData> actionData = new ArrayList<>(addedItems.size());
        for (DbActionData data : addedItems) {
            actionData.add(ActionData.create(data.getTimestamp(), data.getQuantity()));
        }
        return actionData;
    }
}
