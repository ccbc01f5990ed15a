/*
 * A base listener for transaction commands. When a session times out, it records a tracking event
 * for the purchase and merchant it was built with, then hands the timeout to the common command
 * handling.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;

import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

public abstract class TransactionCommandResultListener extends CommandResultListener<Purchase> {
    private Context mContext;
    private MerchantData mMerchant;
    private Purchase mPurchase;

    protected TransactionCommandResultListener(Context context, MerchantData merchant,
                                            Purchase purchase) {
        mContext = context;
        mMerchant = merchant;
        mPurchase = purchase;
    }

    @Override
    public void onSessionTimeout(LogoutController logoutController, Command<?> command) {
        // Tracking runs first, so the event is recorded for this purchase before the base class
        // handling runs.
        Tracker.trackSessionTimeout(mPurchase, mMerchant, mContext);
        super.onSessionTimeout(logoutController, command);
    }
}
