/*
 * Loads the stored terminals from AdyenTerminalLibrary, orders them with the default first and
 * pushes them to a TerminalOverviewView. It also sets a default terminal and removes terminals
 * when the user asks. start attaches a view and fetches at once. stop swaps in
 * TerminalOverviewView.NONE and unsubscribes any pending set-default call, so callbacks after stop
 * reach no screen. Setting a default runs on the io scheduler and reports back on the main thread,
 * refetching on success and showing an error on failure. Removal is called directly and then
 * refetches.
 */
package de.raltenia.payment.ui.terminal;

import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalId;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.talnetec.androidphone.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TerminalOverviewPresenter {
    /**
     * Starts as the no-op view, so calls made before start or after stop are dropped without
     * needing null checks.
     */
    private TerminalOverviewView mView = TerminalOverviewView.NONE;
    private Resources mResources;
    private AdyenTerminalLibrary mAdyenTerminalLibrary;
    /**
     * Holds the latest set-default request so that stop can cancel it.
     */
    private Subscription mSetDefaultTerminalSubscription;

    public TerminalOverviewPresenter(final Resources resources, final AdyenTerminalLibrary adyenTerminalLibrary) {
        mResources = resources;
        mAdyenTerminalLibrary = adyenTerminalLibrary;
    }

    public void start(final TerminalOverviewView view) {
        mView = view;
        fetchTerminals();
    }

    public void stop() {
        mView = TerminalOverviewView.NONE;
        if (mSetDefaultTerminalSubscription != null) {
            mSetDefaultTerminalSubscription.unsubscribe();
        }
    }

    public void setDefaultTerminal(final AdyenTerminalData terminal) {
        String message = mResources.getString(R.string.terminal_set_default_hint, terminal.friendlyName());
        mView.showProgress(message);
        // The progress message is shown before subscribing. showTerminals closes it after a
        // successful refetch, and showSettingDefaultFailed closes it on error.
        mSetDefaultTerminalSubscription = setDefault(terminal.terminalId(), terminal.friendlyName());
    }

    private Subscription setDefault(final AdyenTerminalId terminalId, final String terminalName) {
        return mAdyenTerminalLibrary.setDefaultTerminal(terminalId, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<AdyenTerminalData>() {
                    @Override
                    public void onCompleted() {
                        // Refetching redraws the view with the new default, and the view's
                        // showTerminals also closes the progress dialog.
                        fetchTerminals();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // terminalName is captured when the request starts, so the message names
                        // the terminal the user picked.
                        String message = mResources.getString(R.string.default_terminal_failed_message, terminalName);
                        mView.showSettingDefaultFailed(message);
                    }
                });
    }

    public void removeTerminal(final AdyenTerminalData terminalData) {
        mAdyenTerminalLibrary.removeTerminal(terminalData.terminalId());
        // The removal call returns before the list is reloaded, so the fetch sees the library
        // after the removal.
        fetchTerminals();
    }

    private void fetchTerminals() {
        // show the default and non defaults
        Optional<AdyenTerminalData> defaultTerminal = mAdyenTerminalLibrary.getDefaultTerminal();
        ImmutableList<AdyenTerminalData> terminals = orderTerminals();
        // see if there are terminals available, otherwise scan for new ones
        if (terminals.isEmpty()) {
            // An empty library sends the user straight to scanning instead of showing an empty
            // screen.
            mView.startTerminalScan();
        } else {
            mView.showTerminals(defaultTerminal, terminals);
        }
    }

    /**
     * Stored [A, B, C] with B as default gives [B, A, C]. With no default, the stored order is
     * kept. Null entries are skipped.
     */
    public ImmutableList<AdyenTerminalData> orderTerminals() {
        final ImmutableList<AdyenTerminalData> deviceList = mAdyenTerminalLibrary.getTerminalDataList();
        final List<AdyenTerminalData> terminals = Lists.newArrayList();
        final Optional<AdyenTerminalData> defaultDevice = mAdyenTerminalLibrary.getDefaultTerminal();
        for (final AdyenTerminalData deviceInfo : deviceList) {
            if (deviceInfo == null) {
                continue;
            }
            // Compares terminal ids, so the default moves to the front even when the list holds a
            // different object for it.
            if (defaultDevice.isPresent() && deviceInfo.terminalId().equals(defaultDevice.get().terminalId())) {
                terminals.add(0, deviceInfo);
            } else {
                terminals.add(deviceInfo);
            }
        }
        return ImmutableList.copyOf(terminals);
    }
}
