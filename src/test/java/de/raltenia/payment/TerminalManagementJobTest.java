/*
 * Tests terminal management against the backend stub and the terminal library. Bluetooth devices
 * are created by the driver, and discovery results and pairing are fed in by hand. The main test
 * boards two terminals through discovery, pairing and a register call to conny, makes the first
 * one the default again and forgets the second. The other two tests cover a register call refused
 * with 404 and a pairing refused on the terminal. Every test reads the library's device list or
 * default directly to check what the screens did.
 */
package de.raltenia.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.adyen.library.DeviceInfo;
import com.adyen.library.real.LibraryReal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Terminal management. Bluetooth is switched on, a scan finds a terminal, it is paired,
 * checked with conny and boarded; another becomes the default; one is forgotten. The phone's
 * Bluetooth (adapter state, discovery results, pairing) is the host's part, given here.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalManagementJobTest {

    private BackendStub backend;
    private AppDriver phone;
    private BluetoothAdapter adapter;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        // The default adapter is kept so tests can set its state before opening the screen and can
        // poll isDiscovering.
        adapter = BluetoothAdapter.getDefaultAdapter();
        phone.launch();
    }

    @Test
    public void boardTwoTerminalsSetDefaultAndForgetOne() throws Exception {
        // Starting with Bluetooth off checks that opening the screen switches it on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        BluetoothDevice speaker = phone.bluetoothDevice("00:07:80:00:00:01", "JBL Flip");
        BluetoothDevice ab12 = phone.bluetoothDevice("00:07:80:AB:12:01", "talnetec-ab12");
        BluetoothDevice cd34 = phone.bluetoothDevice("00:07:80:CD:34:01", "talnetec-cd34");

        phone.openTerminalManagement();
        // the screen switched Bluetooth on; the adapter reports it
        assertTrue(adapter.isEnabled());
        // The state-change broadcast the system would send is sent by hand, and discovery is
        // awaited only after it.
        phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        phone.waitFor("discovery", 5000, adapter::isDiscovering);
        // A device that is not a terminal leaves discovery running. A terminal that is found and
        // paired then goes on to boarding.
        phone.bluetoothFound(speaker);
        assertTrue("a device that is no terminal is passed over", adapter.isDiscovering());
        phone.bluetoothFound(ab12);
        phone.bluetoothPair(ab12);
        phone.waitFor("boarding success", 10000, () -> phone.texts().contains(text(R.string.terminal_boarding_success_message)));
        // Exactly one register request was answered with 200, so boarding registered the terminal
        // once.
        assertEquals(1, backend.state().requests().stream().filter(q -> q.path.equals("/conny/transaction/register") && q.status == 200).count());
        phone.tap(R.id.terminal_boarding_done_button);
        phone.waitForActivity(AccountActivity.class, 5000);

        // a second terminal, from the overview's scan button; the newly identified one becomes the default
        phone.tap(R.id.manage_terminals_button);
        phone.waitFor("overview", 5000, () -> phone.texts().contains("talnetec-ab12"));
        phone.tap(R.id.find_more_terminals);
        phone.waitFor("discovery", 5000, adapter::isDiscovering);
        phone.bluetoothFound(cd34);
        phone.bluetoothPair(cd34);
        phone.waitFor("boarding success", 10000, () -> phone.texts().contains(text(R.string.terminal_boarding_success_message)));
        phone.tap(R.id.terminal_boarding_done_button);
        phone.waitForActivity(AccountActivity.class, 5000);
        // The second boarded terminal becomes the library's default, identified by its Bluetooth
        // address as device ID.
        phone.waitFor("cd34 identified as the default", 5000,
                () -> "00:07:80:CD:34:01".equals(LibraryReal.getLib().getDefaultDeviceInfo().getDeviceId()));

        phone.tap(R.id.manage_terminals_button);
        phone.waitFor("overview", 5000, () -> phone.texts().contains("talnetec-ab12"));
        assertEquals("talnetec-cd34", ((android.widget.TextView) phone.view(R.id.default_terminal_name)).getText().toString());
        // Tapping a non-default row opens a dialog with the terminal's details and actions.
        // Choosing set default changes both the default name view and the library's default.
        tapListRow("talnetec-ab12");
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().contains("2.6.1"));
        phone.dialogTap(text(R.string.set_default));
        phone.waitFor("new default", 10000, () -> "talnetec-ab12".equals(
                ((android.widget.TextView) phone.view(R.id.default_terminal_name)).getText().toString()));
        assertEquals("00:07:80:AB:12:01", LibraryReal.getLib().getDefaultDeviceInfo().getDeviceId());

        // After the other terminal is forgotten, the list's count drops to zero while the library
        // still holds the default terminal's address alone.
        tapListRow("talnetec-cd34");
        phone.dialogTap(text(R.string.forget));
        phone.pump(300);
        assertEquals(0, ((ListView) phone.view(R.id.terminals)).getCount());
        List<String> ids = new ArrayList<>();
        for (DeviceInfo info : LibraryReal.getLib().getDeviceList()) {
            ids.add(info.getDeviceId());
        }
        assertEquals(java.util.Collections.singletonList("00:07:80:AB:12:01"), ids);
    }

    @Test
    public void aTerminalTheBackendHasNotAddedIsRefused() throws Exception {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The backend does not know this terminal. Pairing succeeds, but register answers 404, an
        // error screen opens and the library stores no device.
        BluetoothDevice stranger = phone.bluetoothDevice("00:07:80:FF:99:01", "talnetec-ff99");
        phone.openTerminalManagement();
        phone.waitFor("discovery", 5000, adapter::isDiscovering);
        phone.bluetoothFound(stranger);
        phone.bluetoothPair(stranger);
        ErrorWithContact error = phone.waitForActivity(ErrorWithContact.class, 10000);
        assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.invalide_terminal_error)));
        assertEquals(404, backend.state().requests().stream().filter(q -> q.path.equals("/conny/transaction/register"))
                .findFirst().get().status);
        assertTrue(LibraryReal.getLib().getDeviceList().isEmpty());
    }

    @Test
    public void aPairingRefusedOnTheTerminalEndsTheScreen() throws Exception {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice ab12 = phone.bluetoothDevice("00:07:80:AB:12:01", "talnetec-ab12");
        phone.openTerminalManagement();
        phone.waitFor("discovery", 5000, adapter::isDiscovering);
        phone.bluetoothFound(ab12);
        // A bond going from bonding to none is a pairing refused on the terminal. The screen
        // returns to the account screen with no device stored and no register call made.
        phone.bluetoothBondChanged(ab12, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        phone.waitForActivity(AccountActivity.class, 5000);
        assertTrue(LibraryReal.getLib().getDeviceList().isEmpty());
        assertTrue(backend.state().requests().stream().noneMatch(q -> q.path.equals("/conny/transaction/register")));
    }

    // --- the user's way ---------------------------------------------------------------------------

    private void tapListRow(String name) {
        // Matches rows by the item's friendly name rather than the shown text and clicks the row
        // with its child view. It then pumps 100 ms so the dialog can appear, and throws an
        // AssertionError naming a missing row.
        ListView list = phone.view(R.id.terminals);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((AdyenTerminalData) list.getItemAtPosition(i)).friendlyName())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                phone.pump(100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Resolves string resources so the text checks follow the app's current locale.
     */
    private String text(int id) {
        return phone.app.getString(id);
    }
}
