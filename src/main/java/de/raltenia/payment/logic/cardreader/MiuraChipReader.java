/*
 * Miura chip reader whose start calls the listener's connected or not-connected callback,
 * depending on whether the terminal library has a default terminal with an address. isConnected
 * returns false regardless of the library state. Start, stop and the started check are
 * synchronized, so the flag is always read and written under the reader's lock.
 */
package de.raltenia.payment.logic.cardreader;

import de.talnetec.emv.library.Terminal;
import de.talnetec.emv.library.TerminalLibraryInterface;

public class MiuraChipReader implements CardReader {

    @Override
    public CardReaderType getReaderType() {
        return CardReaderType.MIURA_CHIP;
    }

    private TerminalLibraryInterface lib = null;
    private final ChipReaderEventListener onChipCardReaderEventListener;

    public MiuraChipReader(final TerminalLibraryInterface lib, final ChipReaderEventListener onChipCardReaderEventListener) {
        this.onChipCardReaderEventListener = onChipCardReaderEventListener;
        this.lib = lib;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    private boolean mIsStarted;

    @Override
    public synchronized void onStart() {
        // The default terminal is fetched again below to read its address; a null terminal or a
        // null address both lead to onNoDeviceConnected.
        Terminal defaultTerminal = this.lib.getDefaultTerminal();
        String defaultDeviceAdress = null;
        if (defaultTerminal != null) {
            defaultDeviceAdress = this.lib.getDefaultTerminal().getAddress();
        }
        // Callbacks fire only on the transition from stopped to started; later onStart calls only
        // keep the flag set.
        if (!mIsStarted) {
            if (defaultDeviceAdress != null) {
                this.onChipCardReaderEventListener.onDeviceConnected(this);
            } else {
                this.onChipCardReaderEventListener.onNoDeviceConnected();
            }
        }
        mIsStarted = true;
    }

    @Override
    public synchronized void onStop() {
        mIsStarted = false;
    }
}
