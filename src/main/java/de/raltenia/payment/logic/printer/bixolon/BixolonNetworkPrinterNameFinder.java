package de.raltenia.payment.logic.printer.bixolon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.printer.PrinterInfo;

/**
 * The Class BixolonNetworkPrinterNameFinder. Searcher for Network Printer Names.
 */
public class BixolonNetworkPrinterNameFinder extends Handler {

    //~ Instanz Felder/Initialisierungen **********************************************************************************************************************************************************************************************************

    /** The found device. */
    private String           deviceAddress;

    /** The handler for the Bixolon SDK. */
    private final BixolonPrinter      mPrinter;

    /** The mListener. */
    private NameFoundListener mListener;

    //~ Konstruktoren *****************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new name finder for a network device.
     *
     * @param pContext the context
     * @param pDeviceAddress the device address
     * @param pListener the name found mListener
     */
    public BixolonNetworkPrinterNameFinder(Context pContext , String pDeviceAddress, NameFoundListener pListener)
    {
        // Created per address by the searchers; it connects, reads the name and disconnects again.
        Preconditions.checkNotNull(pContext);
        Preconditions.checkNotNull(pDeviceAddress);
        Preconditions.checkNotNull(pListener);

        this.deviceAddress = pDeviceAddress;
        this.mListener = pListener;
        // Like the searcher handlers, this binds to the constructing thread's Looper, and the SDK
        // reports to it through handleMessage.
        mPrinter = new BixolonPrinter(pContext,this, null);

    }

    //~ Methoden **********************************************************************************************************************************************************************************************************************************

    /**
     * Connects to the network device to resolve its name.
     */
    public void startGetName()
    {
        // The port here and the "9100" stored in the PrinterInfo built by finish must stay the
        // same.
        this.mPrinter.connect(this.deviceAddress, 9100, 5000);
    }

    /**
     * Cancels the name resolving by disconnecting.
     */
    public void cancelGetName()
    {
        // Also used when a search is stopped, so it can run while the connection is still being
        // set up.
        this.mPrinter.disconnect();
    }

    @Override
    public void handleMessage(Message pMessage)
    {
        switch (pMessage.what) {
        case 1:
            // state change: once connected, query the printer id
            switch (pMessage.arg1) {
            case 2:
                this.mPrinter.getPrinterId(67);
                break;
            }
            break;
        case 2:
            // printer response containing the printer id
            switch (pMessage.arg1) {
            case 5:
                String deviceName = pMessage.getData().getString("printer_id");
                // A reply without an id still finishes under a generic name, so the searcher's
                // count is still reached.
                if (deviceName == null) {
                    deviceName = "Bixolon";
                }

                finish(deviceName);

            }
            break;
        case 4:
            // device name; a name starting with "/" is only an address, so ask for the printer id instead
            String deviceName = pMessage.getData().getString("device_name");
            if (deviceName.startsWith("/")) {
                this.mPrinter.getPrinterId(67);
            } else {
                finish(deviceName);
            }

            break;
        case 5:
            // toast: a refused or timed out connection still reports, without a name
            if ("Unable to connect device".equalsIgnoreCase(pMessage.getData().getString("toast"))) {
                this.mListener.onNameFound(null);
            }
            break;

        }
    }

    /**
     * Finish.
     *
     * @param pDeviceName the device name
     */
    private void finish(String pDeviceName)
    {
        // Disconnects before reporting, so the connection is released once the name is known.
        this.mPrinter.disconnect();
        // The address is used both as the address and as the second address argument of
        // PrinterInfo; the connection method is recorded as Wifi.
        this.mListener.onNameFound(
                   new PrinterInfo(Optional.fromNullable(pDeviceName), PrinterInfo.PrinterType.BixolonNetwork, this.deviceAddress, this.deviceAddress, Optional.<String>of("9100"), PrinterInfo.PrinterConnectionMethod.Wifi));
    }

    //~ Innere Klassen ****************************************************************************************************************************************************************************************************************************

    /**
     * The listener interface for receiving the resolved printer name.
     */
    public interface NameFoundListener {

        /**
         * Called when the name of the printer has been resolved.
         *
         * @param pInfo the info, or null when the printer could not be connected
         */
        void onNameFound(PrinterInfo pInfo);

    }

}
