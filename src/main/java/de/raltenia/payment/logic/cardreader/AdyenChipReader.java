/*
 * Card reader for Adyen terminals that counts as connected when the library's default terminal id
 * equals the Bluetooth address of a device bonded with the phone. onStart cancels the library's
 * linger timeout and, on the first start after a stop, tells the listener whether such a device
 * was found. onStop starts the timeout again and clears the started flag. The same class serves
 * both ADYEN and ADYEN_MKE, which differ only in the type passed in.
 */
package de.raltenia.payment.logic.cardreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.util.GeneralUtilities;

import java.util.Iterator;
import java.util.Set;

public class AdyenChipReader implements CardReader {
    /**
     * Lets listener callbacks fire only on a transition from stopped to started.
     */
    private boolean mIsStarted;
    private final AdyenTerminalLibrary mAdyenTerminalLibrary;
    private final ChipReaderEventListener mListener;
    private final CardReaderType mCardReaderType;

    public AdyenChipReader(AdyenTerminalLibrary adyenTerminalLibrary, CardReaderType type, final ChipReaderEventListener mListener) {
        this.mAdyenTerminalLibrary = adyenTerminalLibrary;
        this.mCardReaderType = type;
        this.mListener = mListener;
    }

    @Override
    public CardReaderType getReaderType() {
        return mCardReaderType;
    }

    /**
     * Checks if the default terminal is bonded with the phone via Bluetooth
     *
     * @return True, if the default terminal is bonded
     */
    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        // Bonded devices are read only when Bluetooth is supported and switched on; otherwise the
        // result stays false.
        if (GeneralUtilities.isBluetoothSupported() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Optional<AdyenTerminalData> defaultDeviceOptional = mAdyenTerminalLibrary.getDefaultTerminal();
            if (defaultDeviceOptional.isPresent()) {
                AdyenTerminalData defaultDevice = defaultDeviceOptional.get();
                Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice bondedDevice = iterator.next();
                    // The terminal id is compared as a string with the device's Bluetooth address,
                    // and the loop stops at the first match.
                    if (defaultDevice.terminalId().id().equals(bondedDevice.getAddress())) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        return isConnected;
    }

    /**
     * @return True if ADYEN Terminal is Started
     */
    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public void onStart() {
        // Cancelled on every call, even when already started, so a repeated onStart still cancels
        // any pending timeout.
        mAdyenTerminalLibrary.cancelLingerTimeout();
        if (!mIsStarted) {
            if (isConnected()) {
                mListener.onDeviceConnected(this);
            } else {
                mListener.onNoDeviceConnected();
            }
        }
        mIsStarted = true;
    }

    @Override
    public void onStop() {
        // The timeout is started on each stop, including a stop without a prior start.
        mAdyenTerminalLibrary.startLingerTimeout();
        mIsStarted = false;
    }
}
