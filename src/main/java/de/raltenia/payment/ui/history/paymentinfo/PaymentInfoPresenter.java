/*
 * Shows the details of one payment transaction. start hides the view and loads the current user on
 * an io thread. On the main thread it builds an AmountFormatter from the merchant's payment
 * country, then subscribes to the transaction data holder. Each emitted TransactionData goes to
 * updateTransactionData, which fills the view section by section with formatted strings and
 * drawable ids. The view, the refund listener and both subscriptions are shared state:
 * setRefundHistoryListener must be called before transaction data arrives, and stop cancels both
 * subscriptions and installs PaymentInfoView.NONE.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import android.content.res.Resources;
import android.net.Uri;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;

import de.raltenia.payment.commons.DateHelper;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.PaymentType;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPaymentData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.TransactionType;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;
import de.raltenia.payment.ui.history.TransactionDataHolder;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.raltenia.payment.util.StaticResourceMatcher;
import de.talnetec.androidphone.R;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentInfoPresenter {

    /**
     * Pattern for refund dates: day-month-year with 24-hour time. The locale is the device
     * default, fixed once when the class loads.
     */
    private static final SimpleDateFormat PAYMENT_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

    /**
     * Source of the transaction observable. It is subscribed only after the user lookup succeeds.
     */
    private final TransactionDataHolder mDataHolder;
    private final UserInfoInteractor mUserInfoInteractor;
    /**
     * Computes VAT totals from order items for updateVatData.
     */
    private final TransactionVatHelper mVatInteractor;
    private final Resources mResources;
    private final SalesHistoryErrorHandler mErrorHandler;

    /**
     * stop replaces this with PaymentInfoView.NONE, so results that still arrive afterwards update
     * nothing.
     */
    private PaymentInfoView mPaymentInfoView;
    /**
     * Both subscriptions are kept only so that stop can cancel them.
     */
    private Subscription mTransactionDataSubscription;
    private Subscription mUserSubscription;
    /**
     * Asked on every transaction emission whether the refund section should be shown. It is null
     * again after stop.
     */
    private RefundHistoryListener mRefundHistoryListener;

    public PaymentInfoPresenter(TransactionDataHolder dataHolder, UserInfoInteractor userInfoInteractor, TransactionVatHelper vatInteractor, Resources resources, SalesHistoryErrorHandler errorHandler) {
        mDataHolder = dataHolder;
        mUserInfoInteractor = userInfoInteractor;
        mVatInteractor = vatInteractor;
        mResources = resources;
        mErrorHandler = errorHandler;
    }

    /**
     * The view stays hidden until the first transaction arrives, because only
     * updateTransactionData calls show.
     */
    public void start(PaymentInfoView view) {
        mPaymentInfoView = view;
        mPaymentInfoView.hide();
        mUserSubscription = mUserInfoInteractor.getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A missing login goes to the session-expiration path instead of an error
                        // message.
                        if (throwable instanceof UserError.NotLoggedIn) {
                            mErrorHandler.handleSessionExpiration();
                        } else {
                            // Any other error is turned into a message by the handler, which
                            // passes it back through the callback.
                            mErrorHandler.handle(throwable, new SalesHistoryErrorHandler.Callback() {
                                @Override
                                public void onError(String message) {
                                    mPaymentInfoView.showError(message);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        MerchantData merchantData = userInfo.merchantData();
                        SessionData.SessionVatData sessionVatData = userInfo.vatData();
                        String locale = merchantData.paymentCountry();
                        // The formatter is built from the payment country, so a null country
                        // throws here inside onNext.
                        Preconditions.checkNotNull(locale, "Payment country is null");
                        AmountFormatter localeAmountFormatter = AmountFormatter.newInstance(locale);
                        // The transaction load starts only after the user is known, so merchant,
                        // VAT and formatter data are ready for every emission.
                        getTransactionData(merchantData, sessionVatData, localeAmountFormatter);
                    }
                });
    }

    /**
     * Cancels the pending user lookup and transaction load. View calls made after this go to
     * PaymentInfoView.NONE and do nothing.
     */
    public void stop() {
        if (mUserSubscription != null) {
            mUserSubscription.unsubscribe();
        }
        if (mTransactionDataSubscription != null) {
            mTransactionDataSubscription.unsubscribe();
        }
        mPaymentInfoView = PaymentInfoView.NONE;
        mRefundHistoryListener = null;
    }

    private void getTransactionData(MerchantData merchantData, SessionData.SessionVatData sessionVatData, AmountFormatter localeAmountFormatter) {
        // Each emission from the holder is rendered by TransactionDataSubscriber on the main
        // thread.
        mTransactionDataSubscription = mDataHolder.get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TransactionDataSubscriber(merchantData, sessionVatData, localeAmountFormatter));
    }

    /**
     * showRefundHistory comes from the listener at emission time. It only decides whether
     * showRefundData is called after refund rows are filled.
     */
    private void updateTransactionData(MerchantData merchantData, TransactionData transactionData, SessionData.SessionVatData sessionVatData, AmountFormatter amountFormatter, boolean showRefundHistory) {
        mPaymentInfoView.show();

        mPaymentInfoView.updateMerchantData(transactionData.merchantName(), merchantData);

        mPaymentInfoView.updateTransactionState(transactionData.state(), transactionData.isPartiallyRefunded());

        // Absent optionals become null for the view, so the view must accept a null description
        // and a null image.
        final String description = transactionData.description().isPresent() ? transactionData.description().get() : null;
        final Uri imageUri = transactionData.imageUri().isPresent() ? transactionData.imageUri().get() : null;
        mPaymentInfoView.updateProductDescription(description, imageUri, merchantData.isDHLAccountEnabled(), merchantData.isRegisterEnabled());

        TransactionData.TransactionBaseData baseData = transactionData.baseData();

        String paymentDate = DateHelper.getReceiptDateString(baseData.createdDate());
        mPaymentInfoView.updatePaymentDate(paymentDate);

        String totalAmount = amountFormatter.withCurrencySymbol(baseData.amountInteger());
        mPaymentInfoView.updateTotalAmount(totalAmount);

        // A sale payment exists only when payment data is present. Without one, paymentId is null
        // and the amounts fall back to the base data.
        final Payment salePayment = transactionData.paymentData().isPresent() ? transactionData.paymentData().get().salePayment() : null;
        final String paymentId = salePayment != null ? salePayment.getId() : null;
        mPaymentInfoView.updatePaymentIdData(baseData.id(), paymentId);

        updatePspData(baseData.psp(), transactionData.cardData().orNull(), transactionData.type());

        // The "original" amount for the surcharge and tip lines is the sale payment's base amount,
        // or the transaction total when there is no sale payment.
        long originalAmount = salePayment !=null ? salePayment.getBaseAmount() : baseData.amountInteger();

        updateSurchargeData(originalAmount, baseData.surchargeAmountInteger(), merchantData.surchargeRate(), amountFormatter);

        updateTipData(originalAmount, baseData.tipAmountInteger(), amountFormatter);

        final Optional<TransactionOrderData> orderDataOptional = transactionData.orderData();
        // The VAT section is filled only when there is both order data and session VAT data.
        // Otherwise it is left as it was.
        if (orderDataOptional.isPresent() && sessionVatData != null) {
            updateVatData(orderDataOptional.get().purchaseOrderData(), sessionVatData, mVatInteractor, amountFormatter);
        }

        if (transactionData.paymentData().isPresent()) {
            TransactionPaymentData paymentData = transactionData.paymentData().get();
            List<Payment> payments = paymentData.successfulRefundPayments();
            // With no successful refunds, updateRefunds is skipped entirely, so hideRefundsData is
            // not called either.
            if (!payments.isEmpty()) {
                updateRefunds(transactionData.baseData(), payments, amountFormatter, showRefundHistory);
            }
        }
    }

    /**
     * Cash sets only the cash label and icon, and never the transaction-type row. Card data sets
     * the brand logo, or a transparent drawable when the brand is unknown, plus "<label> <visible
     * PAN>" or an empty string. Without card data the PSP row is hidden.
     */
    private void updatePspData(Psp psp, TransactionData.TransactionCardData cardData, TransactionType type) {
        Resources res = mResources;
        if (psp == Psp.CASH) {
            mPaymentInfoView.setPspData(res.getString(R.string.cash_payments_history_message), R.drawable.transaction_details_cash);
        } else {
            if (cardData != null) {
                final CardBrand brand = cardData.brand().orNull();
                final int logoId = brand != null ? StaticResourceMatcher.getCardBrandImageResource(brand) : R.drawable.transparent_drawable;
                final String pan = cardData.panVisiblePart().isPresent() ? res.getString(R.string.signature_card_ends_on) + " " + cardData.panVisiblePart().get() : "";
                mPaymentInfoView.setPspData(pan, logoId);
            } else {
                mPaymentInfoView.hidePspData();
            }
            // ECOM and OTP also disable printing, while MOTO keeps it. Every other type is shown
            // as POS.
            switch (type) {
                case ECOM:
                    mPaymentInfoView.setTransactionTypeData(res.getString(R.string.ecom_payments_history_message), R.drawable.transaction_details_ecom);
                    mPaymentInfoView.disablePrintButton();
                    break;

                case MOTO:
                    mPaymentInfoView.setTransactionTypeData(res.getString(R.string.moto_payments_history_message), R.drawable.icn_mke_payment_selection);
                    break;

                case OTP:
                    mPaymentInfoView.setTransactionTypeData(res.getString(R.string.otp_payments_history_message), R.drawable.transaction_details_otp);
                    mPaymentInfoView.disablePrintButton();
                    break;

                default:
                    mPaymentInfoView.setTransactionTypeData(res.getString(R.string.pos_payments_history_message), R.drawable.transaction_details_pos);
                    break;
            }
        }
    }

    /**
     * The VAT total is the sum over all items. Each per-rate row shows "label = rate" and that
     * rate's total.
     */
    private void updateVatData(final TransactionPurchaseOrderData orderData, final SessionData.SessionVatData sessionVatData, final TransactionVatHelper vatInteractor, final AmountFormatter amountFormatter) {
        final long vatAmountsSum = vatInteractor.calculateItemsTotalVatAmount(orderData.items());
        final String vatTotalAmount = amountFormatter.withCurrencySymbol(vatAmountsSum);

        final ImmutableMap<Vat, String> vatNames = sessionVatData.vatLabelsByVat();
        // copyOf sorts by Vat's natural ordering, and descendingMap reverses it, so the rate that
        // sorts last is shown first.
        final ImmutableSortedMap<Vat, Long> vatTotalAmounts = ImmutableSortedMap
                .copyOf(vatInteractor.calculateEachVatTotalAmount(orderData.items()))
                .descendingMap();

        // Collections2.transform is a lazy view. It is copied into an ImmutableList before being
        // handed to the view, so each row is formatted once.
        final Collection<VatInfo> vatInfos = Collections2.transform(vatTotalAmounts.keySet(), new Function<Vat, VatInfo>() {
            @Override
            public VatInfo apply(Vat vat) {
                // A rate with no session label gets an empty name, which yields " = " followed by
                // the rate.
                final String name = MoreObjects.firstNonNull(vatNames.get(vat), "");
                final String rate = amountFormatter.percent(vat.rate());

                final String vatName = String.format("%s = %s", name, rate);
                final String vatAmount = amountFormatter.withCurrencySymbol(vatTotalAmounts.get(vat));
                return VatInfo.create(vatName, vatAmount);
            }
        });

        mPaymentInfoView.updateVatData(vatTotalAmount, ImmutableList.copyOf(vatInfos));
    }

    private void updateRefunds(TransactionData.TransactionBaseData baseData, List<Payment> payments, final AmountFormatter amountFormatter, boolean showRefundHistory) {
        final TransactionState state = baseData.state();
        // Refund rows are only meaningful for DONE or REFUNDED transactions. Any other state hides
        // the section.
        if (TransactionState.DONE != state && TransactionState.REFUNDED != state) {
            mPaymentInfoView.hideRefundsData();
        } else {
            // The rows are shown in reverse of the given payment order. Lists.transform is lazy,
            // so a row is formatted again each time it is read.
            final List<RefundInfo> refunds = Lists.transform(Lists.reverse(payments), new Function<Payment, RefundInfo>() {
                @Override
                public RefundInfo apply(Payment input) {
                    // Refund amounts are shown negated. For example, a refund of 500 is formatted
                    // as withCurrencySymbol(-500).
                    final String refundAmount = amountFormatter.withCurrencySymbol(-input.getAmount());
                    final String refundDate = PAYMENT_DATE_FORMAT.format(input.getDate().get());
                    return RefundInfo.create(refundDate, refundAmount);
                }
            });
            // For example, refunds of 500 and 250 give 750, which is shown as -750. Any payment
            // that is not of type REFUND throws IllegalArgumentException before the sum is used.
            long refundedAmount = 0;
            for (Payment payment : payments) {
                Preconditions.checkArgument(payment.getType() == PaymentType.REFUND, "Received a payment a type " + payment.getType() + " instead of ");
                refundedAmount += payment.getAmount();
            }
            // A sum of zero or less hides the section just like an ineligible state.
            if (refundedAmount > 0) {
                final String refundedAmountString = amountFormatter.withCurrencySymbol(-refundedAmount);
                String initialAmount = amountFormatter.withCurrencySymbol(baseData.amountInteger());
                // The remaining total adds surcharge and tip back to the refundable amount. For
                // example, 1250 + 30 + 100 = 1380.
                long remaining = baseData.refundableAmountInteger() + baseData.surchargeAmountInteger() + baseData.tipAmountInteger();
                String remainingAmount = amountFormatter.withCurrencySymbol(remaining);
                mPaymentInfoView.updateRefundsData(initialAmount, refundedAmountString, refunds);
                mPaymentInfoView.updateTotalAmountForRefund(remainingAmount);
                if (showRefundHistory) {
                    mPaymentInfoView.showRefundData();
                }
            } else {
                mPaymentInfoView.hideRefundsData();
            }
        }
    }

    /**
     * The surcharge line appears only when both the amount and the rate are nonzero. The rate is
     * narrowed to int for percent formatting and inserted into the surcharge_percent resource.
     */
    private void updateSurchargeData(long originalAmount, long surchargeAmount, long surchargeRate, final AmountFormatter amountFormatter) {
        String originalAmountString = amountFormatter.withCurrencySymbol(originalAmount);
        if (surchargeAmount != 0 && surchargeRate != 0) {
            String surchargeAmountString = amountFormatter.withCurrencySymbol(surchargeAmount);
            String surchargeRateString = amountFormatter.percent((int) surchargeRate);
            String surchargeString = mResources.getString(R.string.surcharge_percent, surchargeRateString);
            mPaymentInfoView.updateSurchargeData(originalAmountString, surchargeAmountString, surchargeString);
        }
    }

    /**
     * The tip line appears only for a nonzero tip. It shows the original amount beside the tip.
     */
    private void updateTipData(long originalAmount, long tipAmount, final AmountFormatter amountFormatter) {
        String originalAmountString = amountFormatter.withCurrencySymbol(originalAmount);
        if (tipAmount != 0) {
            String tipAmountString = amountFormatter.withCurrencySymbol(tipAmount);
            mPaymentInfoView.updateTipData(originalAmountString, tipAmountString);
        }
    }

    public void setRefundHistoryListener(RefundHistoryListener refundHistoryListener) {
        mRefundHistoryListener = refundHistoryListener;
    }

    /**
     * Carries the merchant, VAT and formatter data captured from the user lookup into every
     * transaction emission.
     */
    private class TransactionDataSubscriber extends NextObserver<TransactionData> {
        private final MerchantData mMerchantData;
        private final SessionData.SessionVatData mVatData;
        private final AmountFormatter mAmountFormatter;

        TransactionDataSubscriber(MerchantData merchantData, SessionData.SessionVatData sessionVatData, AmountFormatter localeAmountFormatter) {
            mMerchantData = merchantData;
            mVatData = sessionVatData;
            mAmountFormatter = localeAmountFormatter;
        }

        @Override
        public void onError(Throwable error) {
            // A transaction load error always shows the generic message. It does not go through
            // the error handler used for user errors.
            mPaymentInfoView.showError(mResources.getString(R.string.default_unexpected_error_message));
        }

        @Override
        public void onNext(TransactionData transactionData) {
            // The listener is read again on each emission, so its current answer decides whether
            // the refund section opens.
            updateTransactionData(mMerchantData, transactionData, mVatData, mAmountFormatter, mRefundHistoryListener.showRefunds());
        }
    }
}
