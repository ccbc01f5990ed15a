package de.raltenia.payment.logic.printer.star;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrintErrorType;
import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.ReceiptPrinter;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarReceiptPrinter extends ReceiptPrinter {


    private final static String LOG_TAG = StarReceiptPrinter.class.getSimpleName();

    public StarReceiptPrinter(Context context, MerchantData merchantData, AccountData accountData, TransactionData transactionData, PrinterInfo printer,
                              TransactionVatHelper transactionVatHelper) {
        super(context, merchantData, accountData, transactionData, printer, transactionVatHelper);
    }

    @Override
    public TransactionData call() throws Exception {
        List<byte[]> listCommands           = new ArrayList<byte[]>();
        final List<Byte> listCommandsByte   = new ArrayList<Byte>();

        Bitmap bitmapToPrint = renderReceiptBitmap();

        if( mPrinter.getPort().get().equalsIgnoreCase("Portable")   ){
            listCommands.addAll(addPrintBitmapStarL200( bitmapToPrint  ));
        } else if( mPrinter.getPort().get().equalsIgnoreCase("mini")   ){
            listCommandsByte.addAll(addPrintBitmapStarMini(bitmapToPrint, bitmapToPrint.getWidth(), true));
        } else {
            listCommandsByte.addAll(addPrintBitmapStar(bitmapToPrint, bitmapToPrint.getWidth(), false));
        }


        byte[] commands;
        if (listCommands.isEmpty()){
            commands = new byte[listCommandsByte.size()];
            for(int i=0;i < listCommandsByte.size();i++){
                commands[i] = listCommandsByte.get(i);
            }
        }else{
            commands = concatByteArrays( listCommands);
        }

        try {
            printCommandsStar(mPrinter.getAddress(), commands, mPrinter.getPort().get(), mContext);
            return getTransactionData();
        } catch (StarIOPortException e) {
            Log.i(LOG_TAG, "Start print command failed", e);
            throw new PrintException(e, PrintErrorType.CONNECTION_FAILURE);
        }

    }


    /**
     * Print commands to Star printer
     * @param portName Printer port used for communication
     * @param command The commands to print
     * @throws StarIOPortException
     */
    private void printCommandsStar(String portName, byte[] command, String portSettings, Context context) throws StarIOPortException {
        if(!portName.contains("TCP:")) {
            portName = "BT:" + portName;
        }

        Log.d(LOG_TAG, "portName: " + portName);
        Log.d(LOG_TAG, "command[" + command.length + "]: " + command);

        StarIOPort port = null;

        try {

            if( portSettings.equalsIgnoreCase("mini")) {
                port = StarIOPort.getPort(portName, portSettings, 10000, context);
            }else{
                port = StarIOPort.getPort(portName, "", 5000);
            }

            if (port == null) {
                throw new StarIOPortException("Failed to get port");
            }

            // Using Begin / End Checked Block method
            try {
                Thread.sleep(100);
            } catch(InterruptedException e2) {
                throw new StarIOPortException("printer offline");
            }

            port.beginCheckedBlock();

            port.writePort(command, 0, command.length);

            StarPrinterStatus status1 = port.endCheckedBlock();

            if (status1.offline == true)  {
                throw new StarIOPortException("printer offline");
            }
        } finally {
            // Close the port
            if(port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch(StarIOPortException e) {
                    Log.w(LOG_TAG, "Failed to close Star printer port", e);
                }
            }
        }

        Log.d(LOG_TAG, "done");
    }

    /**
     * Get byte commands to print bitmap image to Star printer (line mode printer)
     * @param source The bitmap to print
     * @param maxWidth The desired print width in pixels
     * @param compressionEnable Center the bitmap on the paper
     * @return The commands to print the given bitmap image
     */
    private ArrayList<Byte> addPrintBitmapStar(Bitmap source, int maxWidth, boolean compressionEnable) {
        ArrayList<Byte> commands = new ArrayList<Byte>();

        Bitmap bitmapToPrint = source;

        if(compressionEnable) {
            bitmapToPrint = centerBitmap(source, maxWidth);
        }

        // Calculate printable width
        int imageWidth = Math.min(maxWidth, bitmapToPrint.getWidth());
        // Create printer document at medium speed with full cut after printing
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        StarBitmap starbitmap = new StarBitmap(bitmapToPrint, false, imageWidth);

        byte[] command = rasterDoc.BeginDocumentCommandData();
        Byte[] tempList = new Byte[command.length];
        CopyArray(command, tempList);
        commands.addAll(Arrays.asList(tempList));

        command = starbitmap.getImageRasterDataForPrinting();
        tempList = new Byte[command.length];
        CopyArray(command, tempList);
        commands.addAll(Arrays.asList(tempList));

        command = rasterDoc.EndDocumentCommandData();
        tempList = new Byte[command.length];
        CopyArray(command, tempList);
        commands.addAll(Arrays.asList(tempList));

        return commands;
    }

    /**
     * Get byte commands to print bitmap image to Star printer (L200 portable printer)
     * @param bitmap The bitmap to print
     * @return The commands to print the given bitmap image
     */
    private ArrayList<byte[]> addPrintBitmapStarL200(Bitmap bitmap) {

        int printableArea = 384;

        // Create printer document at medium speed with full cut after printing
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium,
                RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasTopMargin.Standard,
                0,
                0,
                0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();

        StarBitmap starbitmap = new StarBitmap(bitmap, false, printableArea);

        list.add("".getBytes());
        list.add(starbitmap.getImageRasterDataForPrintingL200(true));
        list.add(getLineFeed());
        list.add(rasterDoc.PageBreakCommandData());

        return list;
    }


    private byte[] getLineFeed() {
        return "\n\n\n".getBytes();
    }

    /**
     * Get byte commands to print bitmap image to Star printer (mini cutter printer)
     * @param source The bitmap to print
     * @param maxWidth The desired print width in pixels
     * @param compressionEnable Center the bitmap on the paper
     * @return The commands to print the given bitmap image
     */
    private ArrayList<Byte> addPrintBitmapStarMini(Bitmap source, int maxWidth, boolean compressionEnable) {
        Bitmap bitmapToPrint = source;

        if(compressionEnable) {
            bitmapToPrint = centerBitmap(source, maxWidth);
        }

        // Calculate printable width
        int imageWidth = Math.min(maxWidth, bitmapToPrint.getWidth());
        StarBitmap starbitmap = new StarBitmap(bitmapToPrint, false, imageWidth);

        byte[] imageBytes = starbitmap.getImageEscPosDataForPrinting();

        ArrayList<Byte> commands = new ArrayList<Byte>();
        AddRange(commands, imageBytes);
        return commands;
    }

    private static void AddRange(ArrayList<Byte> array, byte[] newData) {
        for (byte aNewData : newData) {
            array.add(aNewData);
        }
    }

    private static void CopyArray(byte[] srcArray, Byte[] cpyArray) {
        for (int i = 0; i < cpyArray.length; ++i) {
            cpyArray[i] = srcArray[i];
        }
    }

    /**
     * Generate a centered version of the given image source with a printer fixed width
     * @param sourceImage The bitmap image to center
     * @param paperWidth The printer fixed width
     * @return Centered version of the given bitmap image
     */
    private Bitmap centerBitmap(Bitmap sourceImage, int paperWidth) {
        int offsetWidth = (paperWidth - sourceImage.getWidth()) / 2;
        Bitmap outBitmap = Bitmap.createBitmap(sourceImage.getWidth() + offsetWidth, sourceImage.getHeight(), sourceImage.getConfig());
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawARGB(255, 255, 255, 255);
        Rect targetRect = new Rect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        Rect destRect = new Rect(targetRect);
        destRect.offset(offsetWidth, 0);
        canvas.drawBitmap(sourceImage, targetRect, destRect, null);
        return outBitmap;
    }

    /**
     * Concatenate multiple byte arrays
     * @param ByteArray list containing the byte arrays which should be
     *                  concatenated
     * @return The concatenated byte array
     */
    private byte[] concatByteArrays(List<byte[]> ByteArray){

        int byteLength = 0;

        for (int i = 0; i < ByteArray.size(); i++){
            byteLength += ByteArray.get(i).length;
        }

        int distPosition = 0;
        byte[] byteArray = new byte[byteLength];

        for (int i = 0; i < ByteArray.size(); i++){
            System.arraycopy(ByteArray.get(i),0,byteArray,distPosition,ByteArray.get(i).length);
            distPosition = distPosition + ByteArray.get(i).length;
        }
        return byteArray;
    }


}
