/*
 * Maps a printer's type, and for Star Bluetooth also its port, to an image width and to a line
 * length in characters.
 */
package de.raltenia.payment.logic.printer;

import de.raltenia.payment.logic.printer.receipt.text.PrinterTextSize;

public class PrinterUtil {

    public static int getWidthForPrinter(PrinterInfo printerInfo) {
        // 512 stays for every type not listed, that is Bixolon network and USB and both Epson
        // types.
        int imageWidth = 512;

        switch (printerInfo.getType()) {
            case StarBluetooth:
                // A Star Bluetooth printer whose port is "mini" gets 384; any other or absent port
                // gets 576.
                if (printerInfo.getPort().isPresent() && printerInfo.getPort().get().equals("mini")) {
                    imageWidth = 384;
                } else {
                    imageWidth = 576;
                }
                break;
            case StarNetwork:
                imageWidth = 576;
                break;
            case BixolonBluetooth:
                imageWidth = 384;
                break;
        }

        return imageWidth;
    }

    public static int getMaxCharsForPrinter(PrinterInfo printerInfo, PrinterTextSize textSize) {
        // Every type except Bixolon Bluetooth gets 32, including both branches for Star Bluetooth.
        int maxChars = 32;

        switch (printerInfo.getType()) {
            case StarBluetooth:
                if (printerInfo.getPort().isPresent() && printerInfo.getPort().get().equals("mini")) {
                    maxChars = 32;
                } else {
                    maxChars = 32;
                }
                break;
            case StarNetwork:
                maxChars = 32;
                break;
            case BixolonNetwork:
            case BixolonUsb:
                maxChars = 32;
                break;
            case EpsonNetwork:
            case EpsonBluetooth:
                maxChars = 32;
                break;
            case BixolonBluetooth:
                maxChars = getMaxCharsForBixolonBluetooth(textSize);
                break;
        }

        return maxChars;
    }

    /**
     * Gives 32 for NORMAL, 16 for NORMAL_DOUBLE and 10 for NORMAL_TRIPLE, and 0 for any other
     * size.
     */
    private static int getMaxCharsForBixolonBluetooth(PrinterTextSize textSize) {
        int maxChars = 0;

        switch (textSize) {

            case NORMAL:
                maxChars = 32;
                break;
            case NORMAL_DOUBLE:
                maxChars = 16;
                break;
            case NORMAL_TRIPLE:
                maxChars = 10;
                break;
        }

        return maxChars;
    }
}
