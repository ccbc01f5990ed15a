/*
 * Declares the calls an app uses to list terminals, choose or read the default one, remove one,
 * and start a transaction that reports to the given listener.
 */
package de.talnetec.emv.library;

import de.talnetec.emv.StringProvider;
import de.talnetec.emv.library.exceptions.BluetoothDisabledException;
import de.talnetec.emv.library.exceptions.NoDefaultDeviceException;
import de.talnetec.emv.library.exceptions.TransactionInProgressException;
import de.talnetec.emv.library.listeners.TransactionListener;

import java.util.List;

public interface TerminalLibraryInterface {
    List<Terminal> getTerminals();

    void setDefaultTerminal(Terminal terminal);

    Terminal getDefaultTerminal();

    void removeTerminal(Terminal terminal);


    /**
     * Its checked exceptions cover a missing default device, disabled Bluetooth and a transaction
     * already in progress.
     */
    ControlHandle startTransaction(StringProvider androidResourceStringProvider, TransactionListener listener) throws
            NoDefaultDeviceException, BluetoothDisabledException, TransactionInProgressException;
}
