/*
 * Drives the loyalty screens of a payment: it carries out the actions the loyalty fragments
 * request through LoyaltyCapable and reacts to the LoyaltyController's results through
 * LoyaltyListener. startLoyalty or the public startAddStampFragment first seed the shared
 * LoyaltyDataFragment from a ReceiptRequest. Later actions read the transaction, email, card token
 * and loyalty data from it, and the controller callbacks write updated LoyaltyData back before
 * navigating. Customer lookup and redeem show a non-cancelable progress dialog that their
 * callbacks dismiss; callbacks only arrive after registerLoyaltyListener, and finishLoyalty ends
 * the flow on the receipt.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.support.v4.app.Fragment;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.event.handler.SimpleAlertHandler;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.logic.controller.LoyaltyController;
import de.raltenia.payment.logic.controller.LoyaltyListener;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.LoyaltyCapable;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.payment.ReceiptFragment;
import de.raltenia.payment.ui.requests.ReceiptRequest;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyFragmentState implements LoyaltyListener, LoyaltyCapable {

    private final PaymentActivity mPaymentActivity;
    private final AccountData mAccountData;
    private final MerchantData mMerchantData;
    private final SessionData.SessionVatData mSessionVatData;
    private LoyaltyController mLoyaltyController;
    private LoyaltyDataFragment mLoyaltyDataFragment;
    /**
     * Starts as true and is overwritten by each startLoyalty or
     * startAddStampFragment(ReceiptRequest) call, so finishLoyalty uses the printing choice of the
     * latest request.
     */
    private boolean mShouldEnableReceiptPrinting = true;

    public LoyaltyFragmentState(PaymentActivity paymentActivity, AccountData accountData, MerchantData merchantData, SessionData.SessionVatData sessionVatData, LoyaltyController loyaltyController, LoyaltyDataFragment dataFragment) {
        mPaymentActivity = paymentActivity;
        mAccountData = accountData;
        mMerchantData = merchantData;
        mSessionVatData = sessionVatData;
        mLoyaltyController = loyaltyController;
        mLoyaltyDataFragment = dataFragment;
    }

    /**
     * Requires transaction and loyalty data to have been stored by updateLoyaltyData, since both
     * are dereferenced without null checks.
     */
    @Override
    public void addStamp(int stampPosition) {

        TransactionData transactionData = mLoyaltyDataFragment.getTransactionData();
        LoyaltyData loyaltyData = mLoyaltyDataFragment.getLoyaltyData();
        LoyaltyTrackingData trackingData = getLoyaltyTrackingData();
        String transactionStub = transactionData.id();

        // With no current stamp card the customer is registered first, using the email saved by
        // doGetLoyaltyCustomer, and the stamp is added in the same controller call; otherwise the
        // stamp goes onto the existing card.
        if (loyaltyData.getCurrentStampcard() == null) {
            String customerEmail = mLoyaltyDataFragment.getCustomerEmail();
            mLoyaltyController.registerCustomerAndAddStamp(customerEmail, stampPosition, transactionStub, trackingData);
        } else {
            mLoyaltyController.addStamp(stampPosition, loyaltyData, transactionStub, trackingData);
        }
    }

    @Override
    public void doAcceptTermsAndConditions() {
        mLoyaltyController.acceptTermsAndConditions();
    }

    /**
     * The progress dialog shown here is dismissed by onGetCustomerCompleted or onError.
     */
    @Override
    public void doGetLoyaltyCustomer(String email) {
        String message = mPaymentActivity.getString(R.string.loyalty_registering, email);
        showLoyaltyProgress(message);

        // Stored so a later addStamp can register the customer with this email.
        mLoyaltyDataFragment.setCustomerEmail(email);

        Optional<String> cardToken = mLoyaltyDataFragment.getCardToken();
        LoyaltyTrackingData trackingData = getLoyaltyTrackingData();

        // A card token from the receipt request lets the controller register the customer
        // directly; without one, the customer is only looked up by email.
        if (cardToken.isPresent()) {
            String tokenString = cardToken.get();
            mLoyaltyController.registerCustomer(email, tokenString, trackingData);
        } else {
            mLoyaltyController.getLoyaltyCustomer(email, trackingData);
        }
    }

    @Override
    public void doRedeem(int cardsToRedeem) {
        String message;
        // Only exactly one card picks the singular string; zero or several use the plural.
        if (1 == cardsToRedeem) {
            message = mPaymentActivity.getString(R.string.loyalty_redeeming, mPaymentActivity.getString(R.string.loyalty_card));
        } else {
            message = mPaymentActivity.getString(R.string.loyalty_redeeming, mPaymentActivity.getString(R.string.loyalty_cards));
        }
        showLoyaltyProgress(message);

        LoyaltyData loyaltyData = mLoyaltyDataFragment.getLoyaltyData();

        // Takes the first cardsToRedeem entries of the collected cards in list order, e.g. 2 with
        // cards [a, b, c] gives [a, b]; the count must not exceed the list size, or get throws
        // IndexOutOfBoundsException.
        List<String> redeemCards = new ArrayList<>();
        for (int i = 0; i < cardsToRedeem; i++) {
            redeemCards.add(loyaltyData.getCustomer().getCollectedCards().get(i));
        }

        LoyaltyTrackingData trackingData = getLoyaltyTrackingData();
        mLoyaltyController.redeemCards(loyaltyData.getCustomer().getProfileId(), redeemCards, trackingData);
    }

    @Override
    public void finishLoyalty() {
        // Printing follows the flag taken from the last receipt request.
        startReceiptFragment(mShouldEnableReceiptPrinting);
    }

    private void hideLoyaltyProgress() {
        // The tag must match the one used in showLoyaltyProgress; when no dialog is showing
        // nothing happens, so callbacks may call this unconditionally.
        final ProgressDialogFragment fragment = (ProgressDialogFragment) mPaymentActivity.getSupportFragmentManager().findFragmentByTag("progress_loyalty_fragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void onAddStampError(final AlertEvent event) {
        // addStamp shows no progress dialog, so this error path only alerts and tells the actions
        // screen that the stamp failed.
        new SimpleAlertHandler(mPaymentActivity, event).showAlert();
        final Fragment fragment = mPaymentActivity.getCurrentFragment();
        // The tag check guards the cast, so the notification is dropped when another screen is
        // current.
        if (LoyaltyActionsFragment.TAG.equals(fragment.getTag())) {
            ((LoyaltyActionsFragment) fragment).addStampFailed();
        }
    }

    @Override
    public void onError(AlertEvent event) {
        hideLoyaltyProgress();

        new SimpleAlertHandler(mPaymentActivity, event).showAlert();
    }

    @Override
    public void onGetCustomerCompleted(LoyaltyData loyaltyData) {

        // Saved before navigating so onTermsAccepted can later read it back from the data
        // fragment.
        mLoyaltyDataFragment.setLoyaltyData(loyaltyData);

        hideLoyaltyProgress();

        // A result without a customer leads to the terms and conditions first; onTermsAccepted
        // then opens the stamp screen.
        if (loyaltyData.getCustomer() == null) {

            startTermsAndConditionsFragment(mLoyaltyDataFragment.getTransactionData());
        } else {
            startAddStampFragment(loyaltyData);
        }
    }

    @Override
    public void onRedeemCompleted(final LoyaltyData loyaltyData,
                                  final int numberOfRedeemedCards) {
        hideLoyaltyProgress();

        mLoyaltyDataFragment.setLoyaltyData(loyaltyData);

        // The count is forwarded so the handover screen can say how many cards were redeemed.
        startLoyaltyHandoverProgramFragment(loyaltyData, numberOfRedeemedCards);
    }

    @Override
    public void onRedeemError(AlertEvent event) {
        hideLoyaltyProgress();

        new SimpleAlertHandler(mPaymentActivity, event).showAlert();

        final Fragment fragment = mPaymentActivity.getCurrentFragment();
        if (LoyaltyActionsFragment.TAG.equals(fragment.getTag())) {
            ((LoyaltyActionsFragment) fragment).redeemFailed();
        }
    }

    @Override
    public void onStampAddCompleted(final LoyaltyData loyaltyData) {
        // The updated data is stored even if the actions screen is no longer current; only that
        // screen is told about the new stamp.
        mLoyaltyDataFragment.setLoyaltyData(loyaltyData);
        Fragment fragment = mPaymentActivity.getCurrentFragment();
        if (LoyaltyActionsFragment.TAG.equals(fragment.getTag())) {
            ((LoyaltyActionsFragment) fragment).stampAddedCallback(loyaltyData);
        }
    }

    @Override
    public void onTermsAccepted() {
        startAddStampFragment(mLoyaltyDataFragment.getLoyaltyData());
    }

    /**
     * Must be called before any controller request for the on* callbacks to reach this object;
     * unregisterLoyaltyListener detaches it.
     */
    public void registerLoyaltyListener() {
        mLoyaltyController.registerLoyaltyListener(this);
    }

    private void showLoyaltyProgress(String message) {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(message);
        // Non-cancelable, so the user cannot dismiss it while the controller request is pending;
        // only hideLoyaltyProgress removes it.
        fragment.setCancelable(false);
        fragment.show(mPaymentActivity.getSupportFragmentManager(), "progress_loyalty_fragment");
    }

    private void startAddStampFragment(final LoyaltyData loyaltyData) {
        final Fragment currentFragment = mPaymentActivity.getCurrentFragment();

        // Skips navigation when the actions screen is already current, so repeated callbacks do
        // not stack a second copy.
        if (!(currentFragment instanceof LoyaltyActionsFragment)) {
            LoyaltyActionsFragment addStampFragment = LoyaltyActionsFragment.newInstance(loyaltyData);

            mPaymentActivity.startFragment(addStampFragment, ToplevelActivity.AnimationType.SlideRightToLeft);
        }
    }

    /**
     * Unlike startLoyalty, this skips the email registration screen and opens the stamp screen
     * directly with the request's loyalty data.
     */
    public void startAddStampFragment(final ReceiptRequest request) {
        mShouldEnableReceiptPrinting = request.shouldEnablePrinting();

        mLoyaltyDataFragment.setCustomerEmail(null);
        LoyaltyData loyaltyData = request.getLoyaltyData();
        updateLoyaltyData(request, loyaltyData);

        startAddStampFragment(loyaltyData);
    }

    public void startLoyalty(final ReceiptRequest request) {
        mShouldEnableReceiptPrinting = request.shouldEnablePrinting();

        mLoyaltyDataFragment.setCustomerEmail(null);
        LoyaltyData loyaltyData = request.getLoyaltyData();
        updateLoyaltyData(request, loyaltyData);

        String merchantName = mMerchantData.displayName();

        // Navigation to the register screen has no current-fragment check, unlike the other start
        // methods.
        startRegisterLoyaltyFragment(merchantName);
    }

    private void startLoyaltyHandoverProgramFragment(LoyaltyData loyaltyData, int numberOfRedeemedCards) {
        final Fragment currentFragment = mPaymentActivity.getCurrentFragment();

        // Same guard as the stamp screen, so a repeated redeem result does not push a second
        // handover screen.
        if (!(currentFragment instanceof LoyaltyHandoverFragment)) {
            LoyaltyHandoverFragment loyaltyFragment = LoyaltyHandoverFragment.newInstance(loyaltyData, numberOfRedeemedCards);

            mPaymentActivity.startFragment(loyaltyFragment, ToplevelActivity.AnimationType.SlideRightToLeft);
        }
    }

    private void startReceiptFragment(boolean enablePrinting) {

        TransactionData transactionData = mLoyaltyDataFragment.getTransactionData();

        // The receipt is built from the stored transaction and its state, so the data fragment
        // must still hold the transaction when finishLoyalty runs.
        ReceiptFragment receiptFragment = ReceiptFragment.newInstance(mMerchantData.isRegisterEnabled(),
                transactionData,
                transactionData.state(),
                enablePrinting);

        mPaymentActivity.startFragment(receiptFragment, ToplevelActivity.AnimationType.SlideRightToLeft);

        // Tracking runs after the receipt fragment is started and reports the transaction state as
        // a string.
        Tracker.trackReceiptViewViewed(transactionData.merchantId(),
                transactionData.paymentCountry(),
                transactionData.id(),
                mPaymentActivity,
                transactionData.state().toString()
        );

    }

    private void startRegisterLoyaltyFragment(String merchantDisplayName) {
        LoyaltyRegisterFragment loyaltyFragment = LoyaltyRegisterFragment.newInstance(merchantDisplayName);

        mPaymentActivity.startFragment(loyaltyFragment, ToplevelActivity.AnimationType.SlideRightToLeft);
    }

    private void startTermsAndConditionsFragment(TransactionData transactionData) {
        final Fragment currentFragment = mPaymentActivity.getCurrentFragment();

        if (!(currentFragment instanceof LoyaltyTermsConditionsFragment)) {
            // The payment country of the transaction selects which terms and conditions are shown.
            String countryCode = transactionData.paymentCountry();
            LoyaltyTermsConditionsFragment addStampFragment = LoyaltyTermsConditionsFragment.newInstance(countryCode);

            mPaymentActivity.startFragment(addStampFragment, ToplevelActivity.AnimationType.SlideRightToLeft);
        }
    }

    public void unregisterLoyaltyListener() {
        mLoyaltyController.unregisterLoyaltyListener();
    }

    /**
     * Replaces all four stored values and clears the email, so nothing from an earlier request
     * remains; an absent card token is stored as null and reads back as absent.
     */
    public void updateLoyaltyData(final ReceiptRequest request, LoyaltyData loyaltyData) {

        mLoyaltyDataFragment.setCustomerEmail(null);
        mLoyaltyDataFragment.setTransactionData(request.getTransactionData());
        mLoyaltyDataFragment.setLoyaltyData(loyaltyData);
        mLoyaltyDataFragment.setCardToken(request.getCardToken().orNull());
    }

    /**
     * Built fresh on each call from the stored transaction; Optional.of throws
     * NullPointerException if the transaction id is null.
     */
    private LoyaltyTrackingData getLoyaltyTrackingData() {
        TransactionData transactionData = mLoyaltyDataFragment.getTransactionData();
        return new LoyaltyTrackingData(transactionData.merchantId(),
                Optional.of(transactionData.id()),
                transactionData.amountInteger(),
                transactionData.paymentCountry());
    }
}
