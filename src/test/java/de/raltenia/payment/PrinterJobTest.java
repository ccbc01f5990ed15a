package de.raltenia.payment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.printer.PrinterSettingsActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printer settings search every printer family's searcher and list what the host offers;
 * the chosen printer becomes the default and prints a test page; a cash payment's receipt and a
 * reprint from the sales history print on the default printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterJobTest.RfcommShadow.class)
public class PrinterJobTest {

    private static final String STAR = "00:11:62:00:00:01";
    private static final String BIXOLON = "74:F0:7D:00:00:02";
    private static final String NO_PRINTER = "No printer found. Please pair your printer in the Bluetooth settings.";

    private BackendStub backend;
    private AppDriver phone;
    private File printed;
    private StarPrinter star;

    /**
     * The host offers a Star printer and a Bixolon printer, both bonded over Bluetooth, and an
     * Epson printer on the network (loopback).
     */
    @Before
    public void start() throws Exception {
        backend = AppDriver.backend();
        AppDriver.refuseUdp();
        printed = Files.createTempDirectory("printed").toFile();
        System.setProperty("printer.stub.dir", printed.getPath());
        System.setProperty("printer.stub.bixolon", "SPP-R200@" + BIXOLON);
        System.setProperty("printer.stub.epson", "TM-T20II@127.0.0.1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device(STAR, "TSP100"), device(BIXOLON, "SPP-R200"))));
        star = new StarPrinter();
        star.start();
        phone = new AppDriver().hostReady().androidId("9774d56d682e549c");
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
    }

    @After
    public void stop() {
        star.interrupt();
        for (File file : printed.listFiles()) {
            file.delete();
        }
        printed.delete();
        System.clearProperty("printer.stub.bixolon");
        System.clearProperty("printer.stub.epson");
        System.clearProperty("printer.stub.dir");
    }

    @Test
    public void searchChooseTestPagePrintAndReprint() throws Exception {
        openPrinterSettings();
        assertEquals("No printer configured", phone.texts().get(0));
        search();
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().containsAll(Arrays.asList(
                "BT:TSP100", STAR, "SPP-R200", BIXOLON, "TM-T20II", "127.0.0.1")));
        phone.dialogTap("BT:TSP100");
        assertEquals("Printer BT:TSP100 configured", phone.texts().get(0));
        assertEquals("BT:TSP100,StarBluetooth," + STAR + "," + STAR + ",Portable,Bluetooth",
                phone.app.getSharedPreferences("printer_prefs", Context.MODE_PRIVATE).getString("printer_ip", null));

        // the test page, on the Star printer in raster mode
        int jobs = star.jobs().size();
        phone.tap(R.id.test_printer_button);
        phone.waitFor("test page", 20000, () -> phone.dialog() == null && star.jobs().size() > jobs);
        List<byte[]> testPage = rasterLines(star.jobs().get(jobs));
        assertTrue(hasBlackDots(testPage));

        // a cash payment's receipt, on the same printer
        back();
        back();
        phone.waitForActivity(PaymentActivity.class, 10000);
        payCash();
        int before = star.jobs().size();
        phone.tap(R.id.print_button);
        phone.waitFor("receipt printed", 30000, () -> star.jobs().size() > before && phone.view(R.id.print_button).isEnabled());
        assertEquals("Receipt printed", ShadowToast.getTextOfLatestToast());
        List<byte[]> receipt = rasterLines(star.jobs().get(before));
        assertTrue(hasBlackDots(receipt));
        assertFalse(Arrays.deepEquals(testPage.toArray(), receipt.toArray()));
        phone.tap(R.id.skip_button);
        phone.waitFor("payment result", 10000, () -> phone.texts().contains("New payment"));
        phone.tapText("New payment");
        phone.waitFor("amount entry", 10000, () -> phone.view(R.id.sum_textview));

        // the Bixolon printer becomes the default; the reprint from the sales history prints on it
        openPrinterSettings();
        search();
        phone.dialogTap("SPP-R200");
        assertEquals("Printer SPP-R200 configured", phone.texts().get(0));
        back();
        back();
        phone.waitForActivity(PaymentActivity.class, 10000);
        phone.drawer(R.id.nav_sales_history);
        phone.waitFor("history", 10000, () -> phone.texts().contains("Kuchen"));
        phone.screenTap("Kuchen");
        phone.waitForActivity(SalesHistoryDetailActivity.class, 10000);
        int toasts = ShadowToast.shownToastCount();
        phone.tap(R.id.print_button);
        phone.waitFor("reprinted", 20000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Receipt printed", ShadowToast.getTextOfLatestToast());
        File[] files = printed.listFiles();
        assertEquals(1, files.length);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8)) {
            lines.add(line.trim());
        }
        String transaction = backend.state().lastTransaction().stub;
        lines = AppDriver.plain(lines);
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Kuchen", "TOTAL                      12,50",
                "Cash payment", "12,50 EUR", "Transaction ref.         " + transaction, "[QR code: " + transaction + "]")));
    }

    @Test
    public void nothingFoundAndAPrinterThatIsGone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>());
        System.clearProperty("printer.stub.bixolon");
        System.clearProperty("printer.stub.epson");
        openPrinterSettings();
        search();
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().containsAll(Arrays.asList(NO_PRINTER, "Bluetooth settings")));

        // an Epson printer joins the network: the next search finds it; then it is switched off
        System.setProperty("printer.stub.epson", "TM-T20II@127.0.0.1");
        phone.dialogTap("Search again");
        phone.waitFor("search done", 20000, () -> phone.dialogTexts().contains("Search again"));
        assertFalse(phone.dialogTexts().contains(NO_PRINTER));
        phone.dialogTap("TM-T20II");
        assertEquals("Printer TM-T20II configured", phone.texts().get(0));
        System.clearProperty("printer.stub.epson");
        phone.tap(R.id.test_printer_button);
        phone.waitFor("error", 20000, () -> phone.dialogTexts().contains("Printing error"));
        assertTrue(phone.dialogTexts().contains("The printer reported an error."));
        assertEquals(0, printed.listFiles().length);
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void openPrinterSettings() {
        phone.drawer(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        phone.tap(R.id.printer_settings_button);
        phone.waitForActivity(PrinterSettingsActivity.class, 10000);
    }

    private void search() {
        phone.tap(R.id.scan_printer_button);
        phone.waitFor("search done", 30000, () -> phone.dialogTexts().contains("Search again"));
    }

    /** Back to the screen before, which comes to the front again. */
    private void back() {
        Activity top = phone.current();
        phone.pressBack();
        phone.returnFrom(top);
    }

    /** 12,50 € in cash for "Kuchen", up to the receipt screen. */
    private void payCash() {
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.type(R.id.et_description, "Kuchen");
        phone.tap(R.id.continue_button);
        phone.tapText("Cash");
        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.print_button));
    }

    /**
     * The dot rows of the one raster image a Star print job holds: ESC * r A, rows b n1 n2 d1..dk
     * of 48 bytes (384 dots), ESC * r B, three line feeds and the page break ESC FF NUL.
     */
    private static List<byte[]> rasterLines(byte[] job) {
        String text = new String(job, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\u001b*rA");
        int end = text.indexOf("\u001b*rB\n\n\n\u001b\u000c\u0000", start);
        assertTrue("a raster document", start >= 0 && end > start);
        List<byte[]> rows = new ArrayList<>();
        for (int i = start + 4; i < end; ) {
            assertEquals("a raster line at " + i, 'b', job[i]);
            int length = (job[i + 1] & 0xff) + 256 * (job[i + 2] & 0xff);
            assertEquals(48, length);
            rows.add(Arrays.copyOfRange(job, i + 3, i + 3 + length));
            i += 3 + length;
        }
        assertTrue(rows.size() > 100);
        return rows;
    }

    private static boolean hasBlackDots(List<byte[]> rows) {
        for (byte[] row : rows) {
            for (byte b : row) {
                if (b != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The phone's part: each RFCOMM socket to a bonded device, secure or insecure, is a socket of
     * its own (Robolectric gives one socket to all secure ones and none of its own to the insecure
     * ones); the host's printer takes each one as it is opened.
     */
    @Implements(BluetoothDevice.class)
    public static class RfcommShadow extends ShadowBluetoothDevice {
        static final BlockingQueue<BluetoothSocket> OPENED = new LinkedBlockingQueue<>();

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return open();
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            return open();
        }

        private static BluetoothSocket open() {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            OPENED.add(socket);
            return socket;
        }
    }

    /**
     * The host's part: a Star printer in Star Line mode at the other end of each RFCOMM socket the
     * phone opens. It keeps the bytes each connection sent and answers as the printer does (see
     * {@link StarLine}).
     */
    static final class StarPrinter extends Thread {
        private final List<ByteArrayOutputStream> connections = new ArrayList<>();

        StarPrinter() {
            setDaemon(true);
            RfcommShadow.OPENED.clear();
        }

        /** What each connection that sent anything received, in the order they were opened. */
        synchronized List<byte[]> jobs() {
            List<byte[]> jobs = new ArrayList<>();
            for (ByteArrayOutputStream received : connections) {
                if (received.size() > 0) {
                    jobs.add(received.toByteArray());
                }
            }
            return jobs;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    final BluetoothSocket socket = RfcommShadow.OPENED.take();
                    final ByteArrayOutputStream received = new ByteArrayOutputStream();
                    synchronized (this) {
                        connections.add(received);
                    }
                    Thread connection = new Thread(() -> serve(socket, received));
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (InterruptedException e) {
                // the test is over
            }
        }

        private void serve(BluetoothSocket socket, ByteArrayOutputStream received) {
            ShadowBluetoothSocket shadow = shadowOf(socket);
            InputStream in = shadow.getOutputStreamSink();
            StarLine printer = new StarLine(shadow.getInputStreamFeeder());
            try {
                while (!"CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(shadow, "state"))) || in.available() > 0) {
                    int n = in.available();
                    if (n == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    byte[] chunk = new byte[n];
                    n = in.read(chunk);
                    synchronized (in) {
                        in.notifyAll(); // the phone's writer waits for room in the pipe
                    }
                    synchronized (this) {
                        received.write(chunk, 0, n);
                    }
                    for (int i = 0; i < n; i++) {
                        printer.accept(chunk[i] & 0xff);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the connection is gone
            }
        }
    }

    /**
     * What a Star Line mode printer answers, as the bytes arrive: the status request ESC ACK SOH
     * with a 9-byte automatic status (online, paper present) whose ETB counter counts the ETB
     * bytes received since ESC RS E n; the firmware request ESC # * LF NUL with its model and
     * version. In raster mode (ESC * r A .. ESC * r B) a line b n1 n2 carries k = n1 + 256 * n2
     * bytes of dots, which are not commands.
     */
    static final class StarLine {
        private final OutputStream answer;
        private final ByteArrayOutputStream command = new ByteArrayOutputStream();
        private boolean raster;
        private int dots;
        private int etb;

        StarLine(OutputStream answer) {
            this.answer = answer;
        }

        void accept(int b) throws IOException {
            if (dots > 0) {
                dots--;
                return;
            }
            if (command.size() == 0) {
                if (b == 0x17) {
                    etb++;
                } else if (b == 0x1b || (raster && b == 'b')) {
                    command.write(b);
                }
                return;
            }
            command.write(b);
            String c = new String(command.toByteArray(), StandardCharsets.ISO_8859_1);
            boolean done = true;
            if (c.charAt(0) == 'b') {
                done = c.length() == 3;
                dots = done ? c.charAt(1) + 256 * c.charAt(2) : 0;
            } else if (c.equals("\u001b\u0006\u0001")) {
                int counter = ((etb & 7) << 1) | ((etb & 24) << 2);
                reply(new byte[]{0x23, (byte) 0x86, 0, 0, 0, 0, 0, (byte) counter, 0});
            } else if (c.equals("\u001b#*\n\u0000")) {
                reply("\u001b#*,TSP100 Ver1.0\n\u0000".getBytes(StandardCharsets.US_ASCII));
            } else if (c.length() == 4 && c.startsWith("\u001b\u001eE")) {
                etb = 0;
            } else if (c.equals("\u001b*rA") || c.equals("\u001b*rB")) {
                raster = c.endsWith("A");
            } else if (c.startsWith("\u001b*r")) {
                done = c.length() > 4 && b == 0; // ESC * r x n NUL
            } else if (c.startsWith("\u001b\u001d\u0003")) {
                done = c.length() == 6; // ESC GS ETX n1 n2 n3
            } else if (c.startsWith("\u001b\u000c")) {
                done = c.length() == 3; // ESC FF NUL, ESC FF EOT
            } else {
                done = c.length() > 16 || "\u0006#*\u001e\u001d\u000c".indexOf(c.charAt(1)) < 0;
            }
            if (done) {
                command.reset();
            }
        }

        private void reply(byte[] bytes) throws IOException {
            answer.write(bytes);
            answer.flush();
        }
    }
}
