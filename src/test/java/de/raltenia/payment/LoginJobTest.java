/*
 * Each test gets a fresh backend stub and a launched app on the login form, then checks both the
 * screen reached and what the stub recorded: sessions, requests and their tokens. Covered are a
 * password login, a wrong password and an empty one, a restart that must log in with the stored
 * token instead of the password, logout from the drawer, and a session that expires on the backend
 * while the user is on the sales history.
 */
package de.raltenia.payment;

import android.app.Activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import de.raltenia.payment.logic.controller.SessionDataController;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in, log in again from the stored token, log out, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
    }

    @Test
    public void logInReachesTheMainScreen() {
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        // One session on the backend shows exactly one successful login.
        assertEquals(1, backend.state().sessions().size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() {
        phone.logIn("demo@example.com", "wrong-one");
        // The error shows as a dialog, so its appearance is what the test waits for.
        phone.waitFor("error alert", 20000, () -> !phone.dialogTexts().isEmpty());
        assertTrue(phone.current() instanceof LoginActivity);
        assertTrue(backend.state().sessions().isEmpty());
    }

    @Test
    public void emptyPasswordIsRefusedByTheForm() {
        phone.logIn("demo@example.com", "");
        phone.pump(1000);
        assertTrue(phone.current() instanceof LoginActivity);
        // An empty request list proves the form refused the password before any backend call.
        assertTrue(backend.state().requests().isEmpty());
    }

    @Test
    public void startingAgainLogsInWithTheStoredToken() {
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        String token = backend.state().sessions().get(0).token;

        // Requests made so far are counted so only those of the restart are checked.
        phone.closeAll();
        int before = backend.state().requests().size();
        phone.launch();
        phone.waitForActivity(PaymentActivity.class, 30000);

        Model.RequestRecord tokenLogin = null;
        // Only the restart's requests: none may be a password login, and the last one to the token
        // path is kept.
        for (Model.RequestRecord r : backend.state().requests().subList(before, backend.state().requests().size())) {
            assertFalse("no password login", r.path.endsWith("/user/login"));
            if (r.path.equals("/conny/user")) {
                tokenLogin = r;
            }
        }
        // Null here would mean the restart never logged in by token.
        assertEquals("POST", tokenLogin.method);
        assertEquals(token, tokenLogin.token);
        assertEquals(200, tokenLogin.status);
    }

    @Test
    public void logoutFromTheDrawerGoesBackToTheLoginForm() {
        phone.logIn("demo@example.com", "secret123");
        PaymentActivity main = phone.waitForActivity(PaymentActivity.class, 30000);

        // Logout is chosen through the drawer's menu item, as a tap on it would do.
        main.getNavigationView().getMenu().performIdentifierAction(R.id.nav_logout, 0);
        LoginActivity login = phone.waitForActivity(LoginActivity.class, 10000);
        phone.waitFor("login form", 10000, () -> phone.view(R.id.sign_in_button));

        // Both the stored token and the in-memory session must be gone after logout.
        assertTrue(main.isFinishing() || main.isDestroyed());
        assertFalse(login.getSharedPreferences("SessionTokenBox", 0).contains("token"));
        assertFalse(TalnetecApplication.getInstance().getApplicationGraph()
                .get(SessionDataController.class).getCurrentSessionData().isPresent());
    }

    @Test
    public void anExpiredSessionShowsTheLogoutAlert() {
        phone.logIn("demo@example.com", "secret123");
        PaymentActivity main = phone.waitForActivity(PaymentActivity.class, 30000);
        // The backend drops every session; the app learns of it only on its next call.
        backend.state().expireSessions();

        main.getNavigationView().getMenu().performIdentifierAction(R.id.nav_sales_history, 0);
        SalesHistoryListActivity history = phone.waitForActivity(SalesHistoryListActivity.class, 10000);
        history.refresh(); // the user pulls the list down: the next backend call
        phone.waitFor("logout alert", 20000, () -> phone.dialogTexts().contains(
                main.getString(R.string.toast_session_timeout)));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.waitForActivity(LoginActivity.class, 10000);
        assertTrue(history.isDestroyed() && main.isDestroyed());
    }
}
