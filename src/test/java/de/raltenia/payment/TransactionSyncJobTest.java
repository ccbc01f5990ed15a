/*
 * Checks how the app keeps its local transaction table in step with the backend stub: a pre-sync
 * after login, a sync of the opened month, a fetch of an older month, and wiping at login and
 * logout. The tests watch only two things: the rows in the app's SQLite file, read directly
 * through column(), and the query strings of the list calls the stub recorded, read through
 * listQueries(). Syncing runs in the background, so each check polls with waitFor until the
 * expected state appears or the timeout passes.
 */
package de.raltenia.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper;
import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.util.io.RawResourceInputStreamCapsule;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The latest transactions are synced into the local ORMLite database at login, a month is
 * synced when it is opened, and the database is wiped at login and at logout.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionSyncJobTest {

    /**
     * Listed in id order so that they compare equal to stored(), which sorts by transaction_id.
     */
    private static final List<String> M1000_SALES = Arrays.asList(
            "T100001", "T100002", "T100003", "T100004", "T100005", "T100006", "T100007");

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
    }

    @Test
    public void loginWipesWhatAnEarlierRunLeftThenPreSyncsAndLogoutWipes() {
        // left from an earlier run of the app: a stored sale and sync bookmarks saying all is synced
        DbTransactionOpenHelper earlier = new DbTransactionOpenHelper(phone.app, "talnetec_transactions.db", 5,
                new RawResourceInputStreamCapsule(phone.app.getResources(), R.raw.ormlite_config));
        // A row from an earlier run is written straight into the table; if login did not wipe the
        // database, T-LEFTOVER would remain and the equality check on stored() below would fail.
        earlier.getWritableDatabase().execSQL("INSERT INTO TRANSACTIONS (transaction_id, user_id) VALUES (?, ?)",
                new Object[]{"T-LEFTOVER", "M1000"});
        earlier.close();
        // Both sync bookmarks are set to now, claiming everything is already synced; the first
        // list query checked below shows that login still fetches from page 0.
        long now = System.currentTimeMillis();
        phone.app.getSharedPreferences("trxn_sync_prefs", Context.MODE_PRIVATE).edit()
                .putLong("latest_update", now).putLong("oldest_created", now).commit();

        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        // The pre-sync counts as done once the table holds as many rows as there are sales; the
        // next line then checks the exact ids, which rules out the leftover row.
        phone.waitFor("pre-sync", 15000, () -> stored().size() == M1000_SALES.size());
        assertEquals(M1000_SALES, stored());
        // The first list call begins with paging parameters, not with lastUpdate as the month
        // sync's call does.
        assertTrue(listQueries().get(0).startsWith("pageSize=100&page=0&orderVersion=V2"));

        phone.navigate(R.id.nav_logout);
        phone.waitForActivity(LoginActivity.class, 15000);
        // column() also returns an empty list when the file is gone, so both a deleted file and an
        // empty table pass this check.
        phone.waitFor("wipe at logout", 10000, () -> stored().isEmpty());
    }

    @Test
    public void openingAMonthSyncsWhatChangedAndAnOlderMonthIsFetched() {
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.waitFor("pre-sync", 15000, () -> stored().size() == M1000_SALES.size());
        // Before the refund, the whole 440 of the espresso sale is refundable.
        assertEquals(440, refundable("T100002"));

        // meanwhile the espresso is refunded on another phone
        synchronized (backend.state()) {
            Model.Transaction espresso = backend.state().transaction("T100002");
            Model.Refund refund = new Model.Refund();
            refund.id = "RF-ELSEWHERE";
            refund.amount = 440;
            refund.created = new Date();
            espresso.refunds.add(refund);
            // Setting updated to the refund's time marks the sale as changed since the last sync,
            // so a query by lastUpdate returns it again.
            espresso.updated = refund.created;
        }
        phone.navigate(R.id.nav_sales_history);
        phone.waitForActivity(SalesHistoryListActivity.class, 10000);
        // The refundable amount drops from 440 to 0 once the month sync has stored the changed
        // sale.
        phone.waitFor("the month synced", 15000, () -> refundable("T100002") == 0);
        // The month sync asks for changes since the last update within the month, so its query
        // holds both lastUpdate and createdFrom.
        assertTrue(listQueries().stream().anyMatch(q -> q.startsWith("lastUpdate=") && q.contains("createdFrom=")));

        // The test waits until the button is enabled, because a tap on a disabled view does
        // nothing.
        phone.waitFor("previous month offered", 10000, () -> phone.view(R.id.previous_button).isEnabled());
        phone.tap(R.id.previous_button);
        // The older month is fetched with an upper creation bound, so a query starting with
        // createdUntil appears.
        phone.waitFor("the older month fetched", 15000,
                () -> listQueries().stream().anyMatch(q -> q.startsWith("createdUntil=")));
    }

    /** The ids of the transactions in the app's database, in id order. */
    private List<String> stored() {
        return column("SELECT transaction_id FROM TRANSACTIONS ORDER BY transaction_id");
    }

    private long refundable(String id) {
        // Reads the first row only; if the id is not stored, get(0) on the empty list throws
        // IndexOutOfBoundsException.
        return Long.parseLong(column("SELECT refundable_amount FROM TRANSACTIONS WHERE transaction_id = ?", id).get(0));
    }

    private List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        File file = phone.app.getDatabasePath("talnetec_transactions.db");
        // Opening a missing file read-only would fail, so a missing database counts as no rows.
        if (!file.exists()) {
            return values;
        }
        // A separate read-only connection is opened for each call and closed in finally, so it is
        // not held open while the app keeps writing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Each value is read as text; refundable() parses it back into a number.
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    /** The query strings of the transaction list calls the backend got, in order. */
    private List<String> listQueries() {
        List<String> queries = new ArrayList<>();
        for (Model.RequestRecord r : backend.state().requests()) {
            // Only calls to the transaction list path count; any other request the stub recorded
            // is skipped.
            if (r.path.equals("/fapi/v4/transaction/list")) {
                queries.add(r.query);
            }
        }
        return queries;
    }
}
