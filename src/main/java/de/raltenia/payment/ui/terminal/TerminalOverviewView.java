/*
 * Callbacks through which TerminalOverviewPresenter drives the terminal overview screen;
 * TerminalOverviewFragment implements them.
 */
package de.raltenia.payment.ui.terminal;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;

public interface TerminalOverviewView {

    /**
     * A null object whose methods do nothing. The presenter holds it whenever no screen is
     * attached, so its calls need no null checks.
     */
    TerminalOverviewView NONE = new TerminalOverviewView() {

        @Override
        public void showTerminals(final Optional<AdyenTerminalData> defaultTerminal, final ImmutableList<AdyenTerminalData> terminals) {

        }

        @Override
        public void showProgress(final String progressMesage) {
        }

        @Override
        public void showSettingDefaultFailed(final String errorMessage) {

        }

        @Override
        public void startTerminalScan() {

        }
    };

    void showProgress(String progressMesage);

    void showTerminals(Optional<AdyenTerminalData> defaultTerminal, ImmutableList<AdyenTerminalData> terminals);

    void showSettingDefaultFailed(String errorMessage);

    void startTerminalScan();
}
