/*
 * Print button controller that hides the button completely in refund-only mode and otherwise
 * behaves exactly like the default controller. It passes the given context's own Resources to the
 * parent.
 */
package de.raltenia.payment.ui.controller.printer;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.ui.util.TransactionVatHelper;

import rx.Observable;

public class ApiPrintButtonController extends DefaultPrintButtonController {

    final boolean mIsRefundOnly;

    public ApiPrintButtonController(Context context,
                                    FragmentManager fragmentManager,
                                    TransactionVatHelper vatHelper,
                                    Observable<Optional<PrintReceiptInformation>> receiptDataObservable,
                                    boolean isRefundOnly,
                                    String activityDialogsTag) {
        super(context, fragmentManager, context.getResources(), vatHelper, receiptDataObservable, activityDialogsTag);
        this.mIsRefundOnly = isRefundOnly;
    }

    @Override
    public void initPrintButtonUi(ViewGroup printButton, int buttonViewId, int progressViewId) {
        Preconditions.checkNotNull(printButton);
        // Refund-only mode skips the parent setup entirely, so the hidden button gets no click
        // listener and no progress state.
        if (mIsRefundOnly) {
            hideButton(printButton);
        } else {
            super.initPrintButtonUi(printButton, buttonViewId, progressViewId);
        }

    }

    private void hideButton(View printButton) {
        // GONE rather than INVISIBLE, so the button also takes no layout space.
        printButton.setVisibility(View.GONE);
    }
}
