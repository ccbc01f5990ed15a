/*
 * Shows the progress of PIN entry as a row of circles on the card instruction screen. It picks the
 * card-not-present layout or the NFC layout from the "terminal_type" argument. After the host
 * activity injects the terminal library, it subscribes to that library's PIN entry stream and sets
 * the circle count from each emitted value. The subscription is kept in a field so it can be
 * replaced or released on detach.
 */
package de.raltenia.payment.ui.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.CirclesProgressView;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PinEntryFragment extends CardInstructionFragment {

    /**
     * Set by the host activity's inject call in onActivityCreated, so it is still null while
     * onCreateView runs.
     */
    @Inject
    AdyenTerminalLibrary mAdyenTerminalLibrary;

    /**
     * Kept so that a later initialisation or onDetach can unsubscribe the stream that is currently
     * running.
     */
    private Subscription mPinDigitSubscription;
    private CirclesProgressView mCirclesProgressView;
    private View mCNPContainer, mNFCContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_entry_instruction, container, false);

        // This defaults to the CNP circles and stays that way when there are no arguments or no
        // "terminal_type" key, leaving both containers as the layout defines them.
        mCirclesProgressView = (CirclesProgressView) view.findViewById(R.id.pin_code_cnp);
        mCNPContainer = view.findViewById(R.id.cnp_payment_container);
        mNFCContainer = view.findViewById(R.id.nfc_payment_container);

        // Show the card-not-present PIN layout for Miura M006, the NFC layout otherwise
        if (getArguments() != null && getArguments().containsKey("terminal_type")) {
            TerminalType terminalType = (TerminalType) getArguments().getSerializable("terminal_type");
            if (terminalType != null && terminalType.equals(TerminalType.MIURA_M006)) {
                mCNPContainer.setVisibility(View.VISIBLE);
                mNFCContainer.setVisibility(View.GONE);
            } else {
                // Swap the target view so digit updates reach the visible NFC circles rather than
                // the hidden CNP ones; a null terminal type also lands here.
                mCirclesProgressView = (CirclesProgressView) view.findViewById(R.id.pin_code_nfc);
                mCNPContainer.setVisibility(View.GONE);
                mNFCContainer.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void initPinCodeListener() {
        // Dropping any earlier subscription first stops two streams from driving the same view if
        // this runs again.
        if (mPinDigitSubscription != null) {
            mPinDigitSubscription.unsubscribe();
        }
        mPinDigitSubscription = mAdyenTerminalLibrary.listenToPinEntry()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer indexDigit) {
                        // The emitted integer is passed straight through as the number of circles
                        // to show.
                        mCirclesProgressView.setCirclesCount(indexDigit);
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a detach that happens before onActivityCreated has subscribed.
        if (mPinDigitSubscription != null) {
            mPinDigitSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity parentActivity = getActivity();
        // A null activity also fails the instanceof test, so checkArgument throws
        // IllegalArgumentException before the cast.
        Preconditions.checkArgument(parentActivity instanceof InjectCapable, "Activity must be able to inject");
        ((InjectCapable) parentActivity).inject(this);
        // This must come after inject, because the listener dereferences mAdyenTerminalLibrary.
        initPinCodeListener();
    }
}
