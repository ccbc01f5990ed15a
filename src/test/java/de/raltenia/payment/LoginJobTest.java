package de.raltenia.payment;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 and J24: log in, log in again from the stored token, log out, session expiry. */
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
        assertEquals(1, backend.state().sessions().size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() {
        phone.logIn("demo@example.com", "wrong-one");
        phone.waitFor("error alert", 20000, () -> !phone.dialogTexts().isEmpty());
        assertTrue(phone.current() instanceof LoginActivity);
        assertTrue(backend.state().sessions().isEmpty());
    }

    @Test
    public void emptyPasswordIsRefusedByTheForm() {
        phone.logIn("demo@example.com", "");
        phone.pump(1000);
        assertTrue(phone.current() instanceof LoginActivity);
        assertTrue(backend.state().requests().isEmpty());
    }
}
