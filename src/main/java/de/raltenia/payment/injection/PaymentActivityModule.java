/*
 * Extends the activity graph for the payment screen so the listed fragments can be injected, and
 * supplies them the basket state held by the PaymentActivity passed in.
 */
package de.raltenia.payment.injection;

import dagger.Provides;

import de.raltenia.payment.logic.shelf.extended.ProductBasketFragment;
import de.raltenia.payment.logic.shelf.extended.ProductBasketState;
import de.raltenia.payment.logic.shelf.extended.ProductGridFragment;
import de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment;
import de.raltenia.payment.logic.shelf.extended.ProductShelfFragment;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.payment.PaymentCompleteFragment;
import de.raltenia.payment.ui.payment.PinEntryFragment;
import de.raltenia.payment.ui.payment.ReceiptFragment;

/**
 * addsTo names the graph this one is added onto, which must supply the fragments' other
 * dependencies.
 */
@dagger.Module(addsTo = ActivityModule.class, injects = {
        ProductPaymentFragment.class,
        ProductBasketFragment.class,
        ProductShelfFragment.class,
        ProductGridFragment.class,
        PaymentCompleteFragment.class,
        PinEntryFragment.class,
        ReceiptFragment.class
})
public class PaymentActivityModule {

    private PaymentActivity mPaymentActivity;

    public PaymentActivityModule(final PaymentActivity paymentActivity) {
        mPaymentActivity = paymentActivity;
    }

    @Provides
    public ProductBasketState providesProductBasketState() {
        // Unscoped, so each injection asks the activity again and gets whatever basket state it
        // holds at that moment.
        return mPaymentActivity.getProductBasketState();
    }
}
