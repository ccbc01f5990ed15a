/*
 * Turns the back-end response for a confirmed register transaction into a Purchase. toPurchase
 * copies the scalar fields and the device, and converts each payment entity into an OldPayment
 * tagged with the response's PSP name. It also derives a single Product whose description comes
 * from the first payment that has one, or else from the transaction description.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalWithId;
import de.raltenia.payment.util.GsonSerializable;

import java.util.Date;
import java.util.List;

@GsonSerializable
public class PhpRegisterConfirmResponseEntity {

    /**
     * Stays empty when the key is missing from the JSON, so getItem and getPayments then iterate
     * over nothing.
     */
    @SerializedName("payments")
    private List<PhpTransactionPaymentEntity> mPayments = Lists.newArrayList();

    @SerializedName("device")
    private MerchantTerminalWithId mDevice;

    @SerializedName("form")
    private PhpTalnetecBackendApiFacade.Form mForm;

    @SerializedName("id_intpay_transaction")
    private int mIntpayId;

    @SerializedName("fk_marketplace_merchant")
    private String mFkMarketPlaceMerchant;

    @SerializedName("external_id")
    private String mExternalId;

    @SerializedName("psp")
    private String mPspName;

    @SerializedName("state")
    private String mState;

    @SerializedName("creation_date")
    private Date mCreationDate;

    @SerializedName("updated_date")
    private Date mUpdatedDate;

    @SerializedName("desc")
    private String mDescription;

    @SerializedName("transaction_stub")
    private String mTransactionStub;

    /**
     * The item is set only when a description was found; otherwise the new Purchase keeps its
     * default item.
     */
    public Purchase toPurchase() {
        final Purchase purchase = new Purchase();
        purchase.setIntpayId(getInpayTransactionId());
        purchase.setExternalId(getExternalId());
        purchase.setTransactionStub(getTransactionStub());
        purchase.setMerchantTerminalWithId(getDevice());
        purchase.setState(getState());
        purchase.setCreationDate(getCreationDate());
        purchase.setUpdatedDate(getUpdatedDate());
        purchase.setPayments(getPayments());
        Optional<Product> item = getItem();
        if (item.isPresent()) {
            purchase.setItem(item.get());
        }
        return purchase;
    }

    int getInpayTransactionId() {
        return mIntpayId;
    }

    String getExternalId() {
        return mExternalId;
    }

    String getTransactionStub() {
        return mTransactionStub;
    }

    String getState() {
        return mState;
    }

    Date getCreationDate() {
        return mCreationDate;
    }

    Date getUpdatedDate() {
        return mUpdatedDate;
    }

    MerchantTerminalWithId getDevice() {
        return mDevice;
    }

    /**
     * Payments are checked in list order and the first non-empty description wins, so payments
     * with "" and "Coffee" give "Coffee". The transaction description is used only when no payment
     * has one, and an empty result yields absent.
     */
    Optional<Product> getItem() {
        String itemDescription = null;
        for (PhpTransactionPaymentEntity paymentEntity : mPayments) {
            final String paymentDescription = paymentEntity.getDescription();
            if (!Strings.isNullOrEmpty(paymentDescription)) {
                itemDescription = paymentDescription;
                break;
            }
        }
        // Fall back to the transaction description.
        if (itemDescription == null) {
            itemDescription = mDescription;
        }
        Optional<Product> result;
        if (!Strings.isNullOrEmpty(itemDescription)) {
            final Product product = new Product();
            product.setDescription(itemDescription);
            result = Optional.of(product);
        } else {
            result = Optional.absent();
        }
        return result;
    }

    List<OldPayment> getPayments() {
        // Copying runs the lazy transform once, so the returned list no longer changes with
        // mPayments.
        return ImmutableList.copyOf(Lists.transform(mPayments, new ResponsePaymentEntityToPaymentTransformer()));
    }

    /**
     * An inner (non-static) class so it can read mPspName; an empty PSP name is passed to
     * toPayment as null, and null entries map to null.
     */
    private class ResponsePaymentEntityToPaymentTransformer implements Function<PhpTransactionPaymentEntity, OldPayment> {
        @Override
        public OldPayment apply(PhpTransactionPaymentEntity input) {
            return input != null ?
                    input.toPayment(!Strings.isNullOrEmpty(mPspName) ? mPspName : null) :
                    null;
        }
    }
}
