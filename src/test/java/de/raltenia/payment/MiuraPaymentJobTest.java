/*
 * Drives the app end to end under Robolectric through AppDriver against the backend stub, paying
 * on a card reader whose Bluetooth socket is served by a thread inside the test. Each test resets
 * the reader library's singleton, logs in, and may bond and store the reader first. It then enters
 * an amount and picks the reader in the payment method dialog, which creates a fresh
 * SimulatedReader. The test alternates between waiting for lines the app wrote (awaitLine) and
 * injecting reader lines (send) while the app's screens are pumped. It ends by checking the
 * transactions and authorizations the backend stub recorded.
 */
package de.raltenia.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import de.talnetec.emv.library.TalnetecMiuraLibrary;
import de.talnetec.emv.library.Terminal;
import de.talnetec.emv.library.TerminalConnection;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card payment on a Miura reader (Computop). The reader is a device: its Bluetooth socket
 * is Robolectric's, and a simulated reader thread answers the native stand-in's lines.
 * All Miura tests stay in this class: the native library loads into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraPaymentJobTest {

    private static final String READER = "00:0E:0E:12:34:56";

    private BackendStub backend;
    private AppDriver phone;
    private SimulatedReader reader;

    @Before
    public void start() {
        // each test is a fresh process: the library's single instance belongs to the former app
        ReflectionHelpers.setStaticField(TalnetecMiuraLibrary.class, "instance", null);
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        // Bluetooth is on before launch; the Bluetooth-off test overrides this later by setting
        // STATE_OFF before it logs in.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        phone.launch();
    }

    @After
    public void stop() {
        // Null only when a test fails before payOnMiura; stopping ends the reader thread's polling
        // loop.
        if (reader != null) {
            reader.stop();
        }
    }

    @Test
    public void chipAndPinPaymentIsAuthorisedWithComputop() throws Exception {
        storeReader();
        logIn();
        payOnMiura("2340");
        // The app must have written START to the socket before the test answers; awaitLine pumps
        // the screens until that line arrives.
        reader.awaitLine("START");
        phone.waitFor("insert card", 10000, () -> phone.texts().contains("Please insert the card into the terminal"));
        reader.send("CARD CHIP", "PIN 1", "PIN 2");
        // After two PIN lines the pad shows a second digit indicator (n2) but not a third (n3).
        phone.waitFor("two PIN digits", 10000, () -> phone.view(R.id.n2).isShown() && !phone.view(R.id.n3).isShown());
        reader.send("PIN INCORRECT");
        phone.waitFor("PIN status", 10000, () -> phone.texts().contains(text(R.string.pin_incorrect)));
        reader.send("PIN 4", "PIN OK", "PIN DONE", "RESULT APPROVED");
        skipLoyaltyAndReachReceipt();
        // Relies on this payment being the newest entry in the backend's transaction list.
        Model.Transaction t = lastTransaction();
        assertEquals("paid", t.state);
        assertEquals("Computop", t.psp);
        assertEquals(2340, t.amount);
        List<Model.ComputopAuthorization> authorizations = backend.state().computopAuthorizations();
        assertEquals(1, authorizations.size());
        assertEquals(2340, authorizations.get(0).amount);
        assertEquals("talnetec_m1000", authorizations.get(0).merchantId);
        // The transaction's PSP payment id must equal the authorization's payId, which links the
        // two backend records.
        assertEquals(authorizations.get(0).payId, t.pspPaymentId);
    }

    @Test
    public void declinedByComputopAndAbortedOnTheReader() throws Exception {
        storeReader();
        logIn();
        // Computop declines amounts ending in 51 cents
        payOnMiura("1051");
        reader.awaitLine("START");
        reader.send("CARD CHIP", "PIN 4", "PIN OK", "PIN DONE", "RESULT APPROVED");
        phone.waitFor("declined receipt", 15000, () -> phone.texts().contains(text(R.string.failed)));
        assertEquals("rejected", lastTransaction().state);
        assertEquals("FAILED", backend.state().computopAuthorizations().get(0).status);
        // Leaves the failure screen and returns to amount entry, so the next payOnMiura finds the
        // number pad again.
        newPayment();

        // the shopper takes the card out: the reader aborts, conny cancels the payment
        payOnMiura("2000");
        reader.awaitLine("START");
        reader.send("CARD CHIP", "CARD NONE", "RESULT ABORTED");
        phone.waitFor("conny cancels", 15000, () -> "cancelled".equals(lastTransaction().state));
        // Still one authorization: the aborted payment adds none, and the count is the declined
        // one from before.
        assertEquals(1, backend.state().computopAuthorizations().size());
    }

    @Test
    public void withoutAStoredReaderThePaymentWaitsForOne() throws Exception {
        logIn();
        payOnMiura("2340");
        phone.waitFor("no reader", 10000, () -> phone.texts().contains("No card reader is connected."));
        // No transaction carries the reader's PSP name, so nothing was started with the backend.
        assertTrue(backend.state().transactions().stream().noneMatch(t -> "Computop".equals(t.psp)));
    }

    @Test
    public void withBluetoothOffTheReaderCannotBeConnected() throws Exception {
        storeReader();
        // Turned off after storeReader, so the bond and the default terminal exist but the
        // connection cannot be made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        logIn();
        payOnMiura("2340");
        phone.waitForActivity(ErrorWithContact.class, 10000);
        assertTrue(phone.texts().contains(text(R.string.terminal_initial_connect_error)));
        assertTrue(backend.state().transactions().stream().noneMatch(t -> "Computop".equals(t.psp)));
    }

    // --- the user's way ---------------------------------------------------------------------------

    /** The reader was set up earlier as the library's default terminal; the phone is bonded with it. */
    private void storeReader() throws Exception {
        BluetoothDevice device = phone.bluetoothDevice(READER, "Miura 123");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // start() reset the library singleton, so getInstance builds it for this app, and the
        // stored default terminal is the address the app connects to.
        TalnetecMiuraLibrary.getInstance(phone.app).setDefaultTerminal(new Terminal("Miura 123", READER));
    }

    private void logIn() {
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
    }

    private void payOnMiura(String digits) {
        phone.waitFor("amount entry", 10000, () -> phone.view(R.id.number_pad_button_one));
        phone.amountPad(digits);
        phone.tap(R.id.continue_button);
        // The old reader must stop first; otherwise its thread could still be reading the app's
        // output on the socket the new one takes over.
        if (reader != null) {
            reader.stop();
        }
        // Created before the dialog tap, so its thread is already polling when the app opens the
        // socket.
        reader = new SimulatedReader(phone);
        phone.dialogTap(text(R.string.miura_chip_reader_name));
    }

    /** Skips the receipt and starts over from the payment-complete screen. */
    private void newPayment() {
        phone.tap(R.id.skip_button);
        phone.waitFor("payment complete", 5000, () -> phone.view(R.id.new_payment_button));
        phone.tap(R.id.new_payment_button);
    }

    private void skipLoyaltyAndReachReceipt() {
        phone.waitFor("loyalty offer", 15000, () -> phone.texts().contains(text(R.string.loyalty_skip_redeem)));
        phone.tapText(text(R.string.loyalty_skip_redeem));
        phone.waitFor("receipt", 5000, () -> phone.texts().contains(text(R.string.payment_succesful)));
    }

    private Model.Transaction lastTransaction() {
        List<Model.Transaction> all = backend.state().transactions();
        // Throws when the backend holds no transactions.
        return all.get(all.size() - 1);
    }

    private String text(int id) {
        return phone.app.getString(id);
    }

    /**
     * The Miura reader at the other end of the app's RFCOMM socket (Robolectric's
     * ShadowBluetoothSocket): a thread collects the lines the app sends; the test sends the
     * reader's lines, while the app's screens are pumped.
     */
    private static final class SimulatedReader {
        private final AppDriver phone;
        /**
         * Lines from the app without their newline, in arrival order; awaitLine drains it.
         */
        private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Volatile because the test thread clears it while the reader thread loops on it.
         */
        private volatile boolean running = true;
        /**
         * Set by the reader thread before it reads any line, so once awaitLine has seen START,
         * send can write here.
         */
        private volatile OutputStream toApp;
        private final Thread thread;

        SimulatedReader(AppDriver phone) {
            this.phone = phone;
            thread = new Thread(this::run, "miura-reader");
            // A daemon, so a thread still polling does not keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
        }

        private static BluetoothSocket socket() {
            // Reaches the socket the library holds through reflection, via TerminalConnection's
            // static bluetoothService and its mSocket field; null until the app has begun
            // connecting.
            Object service = ReflectionHelpers.getStaticField(TerminalConnection.class, "bluetoothService");
            return service == null ? null : ReflectionHelpers.getField(service, "mSocket");
        }

        private void run() {
            try {
                BluetoothSocket socket = null;
                // Polls every 10 ms until a connected socket exists or stop() clears running.
                while (running && (socket == null || !socket.isConnected())) {
                    socket = socket();
                    Thread.sleep(10);
                }
                // The shadow's sink yields the bytes the app wrote; the feeder supplies what the
                // app reads.
                InputStream fromApp = shadowOf(socket).getOutputStreamSink();
                toApp = shadowOf(socket).getInputStreamFeeder();
                StringBuilder line = new StringBuilder();
                while (running) {
                    // polled: the app writes from short-lived threads, which a blocking read of a
                    // pipe takes for a broken pipe
                    if (fromApp.available() == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    // Bytes are read one at a time and cast to char, which suits the ASCII lines.
                    // A line is queued only on '\n', so a trailing partial line stays in the
                    // builder.
                    int c = fromApp.read();
                    if (c == '\n') {
                        received.add(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the test is over
            }
        }

        /** Pumps the app until the reader has received this line. */
        void awaitLine(String expected) {
            // Each evaluation drains the queue up to the first match. Lines before it are
            // discarded and later ones stay for the next call, so lines must be awaited in the
            // order the app sends them.
            phone.waitFor("the reader to receive " + expected, 15000, () -> {
                String got;
                while ((got = received.poll()) != null) {
                    if (got.equals(expected)) {
                        return true;
                    }
                }
                return false;
            });
        }

        /** The reader sends these lines to the app. */
        void send(String... lines) throws IOException {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append('\n');
            }
            // All lines go out in one write. For example, send("PIN 4", "PIN OK") writes "PIN
            // 4\nPIN OK\n"; pump(50) then lets the app handle them.
            toApp.write(text.toString().getBytes(StandardCharsets.US_ASCII));
            toApp.flush();
            phone.pump(50);
        }

        void stop() {
            // Clearing running ends both loops, and the interrupt wakes the thread from sleep; the
            // resulting InterruptedException is caught in run.
            running = false;
            thread.interrupt();
        }
    }
}
