// Shared part of the stand-ins for the Epson and Bixolon printer SDKs (com.epson.*,
// com.bixolon.printer), which no registry serves, and for their printers, devices that can't be
// had here. A printer exists only where one is configured on this machine, in a system property:
//   printer.stub.bixolon = name@address[,name@address...]   (Bixolon; Bluetooth MAC or loopback IP)
//   printer.stub.epson   = name@address[,...]               (Epson; loopback IP)
// Network addresses other than loopback ones are ignored, and nothing is ever sent over a network:
// what would be printed is written to files in the folder named by printer.stub.dir (default
// java.io.tmpdir/printer-stub): the text lines to <vendor>-<printer>-<time>-<n>.txt, and each bitmap
// to a PNG file beside it, named in the text file.
package stubs.printer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class PrinterStubs {

    private static final String TAG = "PrinterStub";
    private static final Pattern BLUETOOTH_ADDRESS = Pattern.compile("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}");
    private static final Pattern IPV4_LOOPBACK = Pattern.compile("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    private static final AtomicInteger sJobCounter = new AtomicInteger();

    private PrinterStubs() {
    }

    /** A printer configured on this machine. */
    public static final class Printer {
        public final String name;
        public final String address;
        public final boolean bluetooth;

        Printer(String name, String address, boolean bluetooth) {
            this.name = name;
            this.address = address;
            this.bluetooth = bluetooth;
        }

        @Override
        public String toString() {
            return name + "@" + address;
        }
    }

    /** The printers configured in the given system property; non-loopback network addresses are dropped. */
    public static List<Printer> configured(String property) {
        List<Printer> printers = new ArrayList<Printer>();
        String value = System.getProperty(property);
        if (value == null) {
            return printers;
        }
        for (String entry : value.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int at = entry.lastIndexOf('@');
            String name = at > 0 ? entry.substring(0, at).trim() : entry;
            String address = at >= 0 ? entry.substring(at + 1).trim() : "";
            if (BLUETOOTH_ADDRESS.matcher(address).matches()) {
                printers.add(new Printer(name, address.toUpperCase(Locale.US), true));
            } else if (isLoopback(address)) {
                printers.add(new Printer(name, address, false));
            } else {
                Log.w(TAG, property + ": ignoring " + entry + " (only Bluetooth or loopback addresses are used)");
            }
        }
        return printers;
    }

    /** The configured printer with this address, or null. */
    public static Printer find(String property, String address) {
        if (address == null) {
            return null;
        }
        for (Printer printer : configured(property)) {
            if (printer.address.equalsIgnoreCase(address.trim())) {
                return printer;
            }
        }
        return null;
    }

    private static boolean isLoopback(String address) {
        return address.equalsIgnoreCase("localhost") || address.equals("::1") || address.equals("0:0:0:0:0:0:0:1")
                || IPV4_LOOPBACK.matcher(address).matches();
    }

    /** The folder print-outs are written to. */
    public static File outputDir() {
        String dir = System.getProperty("printer.stub.dir");
        if (dir == null || dir.trim().isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "printer-stub").getPath();
        }
        return new File(dir);
    }

    /** One print-out: a text file, created with the first line, and PNG files for bitmaps. */
    public static final class Output {
        private final String baseName;
        private Writer writer;
        private int images;

        public Output(String vendor, String printerName) {
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
            baseName = (vendor + "-" + printerName).replaceAll("[^A-Za-z0-9._-]", "_") + "-" + time + "-"
                    + sJobCounter.incrementAndGet();
        }

        public synchronized void line(String text) {
            try {
                if (writer == null) {
                    File dir = outputDir();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Can't create " + dir);
                    }
                    File file = new File(dir, baseName + ".txt");
                    writer = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
                    Log.i(TAG, "Printing to " + file);
                }
                writer.write(text);
                if (!text.endsWith("\n")) {
                    writer.write("\n");
                }
                writer.flush();
            } catch (IOException e) {
                Log.e(TAG, "Can't write the print-out " + baseName, e);
            }
        }

        public synchronized void bitmap(Bitmap bitmap) {
            images++;
            File dir = outputDir();
            dir.mkdirs();
            File file = new File(dir, baseName + "-" + images + ".png");
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "Can't write " + file, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            line("[bitmap " + file.getName() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        public synchronized void close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
                writer = null;
            }
        }
    }
}
