/*
 * Drives the app through the backend stub to check the sales history. The setup logs in with a
 * camera available, waits for the payment screen and opens the history list, where each test
 * starts. One test matches the month label and the shown descriptions against the backend's
 * transactions for merchant M1000, then steps back month by month to an older sale. The other test
 * scans two QR codes through the app's scanner: one the backend does not know and one it does.
 */
package de.raltenia.payment;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.raltenia.payment.ui.barcode.BarCodeScanActivity;
import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sales history lists months and their transactions; a scanned transaction QR code
 * (request 114, answered by the app's own scanner) opens that transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesHistoryJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        // The fixed Android ID and the camera are set up before launch, so the scanner activity
        // opened later has a camera to read from.
        phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.camera();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.navigate(R.id.nav_sales_history);
        phone.waitForActivity(SalesHistoryListActivity.class, 10000);
    }

    /** A tall screen shows a month's whole list. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void listsTheMonthsWithTheirSales() {
        // Only sales from the current month (monthsAgo 0) are expected on the first page, and each
        // one is waited for by its description rather than counted.
        for (Model.Transaction t : backend.state().transactionsOf("M1000")) {
            if (monthsAgo(t.created) == 0) {
                phone.waitFor(t.desc, 15000, () -> phone.texts().contains(t.desc));
            }
        }
        // The expected label uses SimpleDateFormat's MMMM yyyy in the default locale, which gives
        // the full month name and four-digit year of today.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date()), phone.<TextView>view(R.id.month_label_view).getText().toString());
        // the month of the 40-day-old sale, through the arrow
        Model.Transaction torte = backend.state().transaction("T100005");
        // The test taps once per month of difference. A sale 40 days old is one or two months back
        // depending on today's day of month, so the count comes from monthsAgo instead of a
        // constant.
        for (int i = 0; i < monthsAgo(torte.created); i++) {
            // Each tap first waits for the button to be enabled again.
            phone.waitFor("previous month offered", 10000, () -> phone.view(R.id.previous_button).isEnabled());
            phone.tap(R.id.previous_button);
        }
        phone.waitFor("Torte in its month", 15000, () -> phone.texts().contains("Torte"));
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(torte.created), phone.<TextView>view(R.id.month_label_view).getText().toString());
    }

    @Test
    public void aScannedQrCodeOpensItsTransactionOrIsReportedUnknown() throws Exception {
        phone.waitFor("list", 15000, () -> phone.view(R.id.sales_history_listview) != null);
        phone.menu(R.id.menu_transaction_search);
        BarCodeScanActivity scanner = phone.waitForActivity(BarCodeScanActivity.class, 5000);
        // The backend does not know this ID, so the app stays on the list and shows a dialog
        // naming the scanned text. The positive button closes that dialog before the second scan.
        phone.cameraSees(BarcodeFormat.QR_CODE, "T999999", 10000);
        phone.returnFrom(scanner);
        phone.waitFor("not found", 10000, () -> String.join(" ", phone.dialogTexts()).contains("T999999"));
        assertTrue(phone.current() instanceof SalesHistoryListActivity);
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);

        phone.menu(R.id.menu_transaction_search);
        scanner = phone.waitForActivity(BarCodeScanActivity.class, 5000);
        // A known ID leads straight to its detail screen, whose texts include the ID and the
        // sale's description.
        phone.cameraSees(BarcodeFormat.QR_CODE, "T100003", 10000);
        phone.returnFrom(scanner);
        phone.waitForActivity(SalesHistoryDetailActivity.class, 10000);
        phone.waitFor("the scanned sale", 10000, () -> phone.texts().contains("T100003"));
        assertTrue(phone.texts().contains("Geschenkkorb"));
    }

    /**
     * Counts calendar months between the date and now, ignoring days. With now in month 2 (MONTH
     * is zero-based) of one year and the date in month 10 of the year before, it gives 12 + 2 - 10
     * = 4. A date in the current month gives 0, and a future date gives a negative number, which
     * makes the loop above tap nothing.
     */
    private static int monthsAgo(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
    }
}
