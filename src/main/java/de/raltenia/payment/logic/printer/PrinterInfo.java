/*
 * Describes one discovered printer, its optional name and port, type, address, MAC address and
 * connection method, and converts it to and from a six-field comma-separated string. pack writes
 * the fields in a fixed order, with a single space standing for an absent name or port, and unpack
 * expects exactly that layout.
 */
package de.raltenia.payment.logic.printer;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Optional;

public class PrinterInfo {

    private final Optional<String> mName;
    private PrinterType mPrinterType;
    private final String mAddress;
    private final String mMacAddress;
    private final Optional<String> mPort;
    private PrinterConnectionMethod mPrinterConnectionMethod;

    /**
     * Throws IllegalArgumentException when the field count is not six, and through valueOf for an
     * unknown type or connection name. For example "Front,StarNetwork,addr,mac, ,Wifi" yields name
     * Front and an absent port.
     */
    public static PrinterInfo unpack(String text) throws IllegalArgumentException{
        // String.split drops trailing empty strings, so an empty last field also lowers the count
        // and is rejected.
        String splittedText[] = text.split(",");
        if (splittedText.length != 6){
            throw new IllegalArgumentException();
        }
        return new PrinterInfo(Optional.fromNullable(splittedText[0].equals(" ") ? null : splittedText[0]),
                PrinterType.valueOf(splittedText[1]),
                splittedText[2],
                splittedText[3],
                Optional.fromNullable(splittedText[4].equals(" ") ? null : splittedText[4]),
                PrinterConnectionMethod.valueOf(splittedText[5])
        );
    }

    public static String pack(PrinterInfo printerInfo) {
        StringBuilder sb = new StringBuilder();

        if (printerInfo.mName.isPresent()) {
            // Commas inside the name become spaces so the name cannot add fields. A name that is a
            // single comma therefore packs as one space and unpacks as absent.
            sb.append(printerInfo.mName.get().replace(',', ' '));
        } else {
            sb.append(" ");
        }

        sb.append(",");
        sb.append(printerInfo.mPrinterType.toString());

        sb.append(",");
        sb.append(printerInfo.mAddress);

        sb.append(",");
        sb.append(printerInfo.mMacAddress);

        sb.append(",");
        if (printerInfo.mPort.isPresent()) {
            sb.append(printerInfo.mPort.get());
        } else {
            sb.append(" ");
        }

        sb.append(",");
        sb.append(printerInfo.mPrinterConnectionMethod);

        return sb.toString();
    }

    public PrinterInfo(BluetoothDevice bluetoothDevice, PrinterType printerType, PrinterConnectionMethod printerConnectionMethod) {
        mName = Optional.fromNullable(bluetoothDevice.getName());
        mPrinterType = printerType;
        mAddress = bluetoothDevice.getAddress();
        // A Bluetooth device exposes one address, so it fills both address fields, and the port is
        // absent for these printers.
        mMacAddress = bluetoothDevice.getAddress();
        mPort = Optional.absent();
        mPrinterConnectionMethod = printerConnectionMethod;
    }

    public PrinterInfo(Optional<String> name, PrinterType printerType, String address, String macAddress, Optional<String> port, PrinterConnectionMethod printerConnectionMethod) {
        mName = name;
        mPrinterType = printerType;
        mAddress = address;
        mMacAddress = macAddress;
        mPort = port;
        mPrinterConnectionMethod = printerConnectionMethod;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Falls back to the MAC address when the device reported no name.
     */
    public String getDisplayString() {
        return mName.isPresent() ? mName.get() : mMacAddress;
    }

    public Optional<String> getName() {
        return mName;
    }

    public Optional<String> getPort() {
        return mPort;
    }

    public PrinterType getType() {
        return mPrinterType;
    }

    public PrinterConnectionMethod getPrinterConnectionMethod() {
        return mPrinterConnectionMethod;
    }

    public enum PrinterType {
        BixolonBluetooth,
        BixolonNetwork,
        BixolonUsb,
        EpsonBluetooth,
        EpsonNetwork,
        StarBluetooth,
        StarNetwork
    }

    public enum PrinterConnectionMethod {
        Bluetooth,
        Wifi
    }
}
