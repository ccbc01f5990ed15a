/*
 * Checks the app's error screens after a normal login. One test makes the stubbed terminal SDK
 * refuse the credentials through a system property, so choosing the card reader lands on the error
 * screen with contact details, whose mail and phone entries fire send and dial intents. Another
 * posts requests straight to the app's UIController and shows that an ErrorActivity holds a later
 * ContactSupportRequest until it is confirmed. The third posts a sticky FatalErrorEvent and
 * expects the alert's OK to close every screen, remove the event and drop the cached token.
 */
package de.raltenia.payment;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.token.CachedTokenBox;
import de.raltenia.payment.event.FatalErrorEvent;
import de.raltenia.payment.ui.UIController;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.error.ErrorActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.requests.ContactSupportRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.talnetec.androidphone.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The error screen, the error screen with the support contact, and a fatal error. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreensJobTest {

    private AppDriver phone;

    @Before
    public void start() {
        // The return value is not needed here; the call is made for its setup.
        AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
    }

    @After
    public void terminalAcceptsAnyCredentials() {
        // JUnit runs this after every test, even a failing one, so the override set in the first
        // test never carries into later ones.
        System.clearProperty("adyen.stub.credentials");
    }

    @Test
    public void refusedTerminalRegistrationShowsTheSupportContact() {
        // the terminal SDK refuses the merchant's credentials when the card reader is chosen
        System.setProperty("adyen.stub.credentials", "someone:else:entirely");
        phone.drawer(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        phone.tap(R.id.set_reader_type_button);
        phone.dialogTap("Card payment");
        phone.dialogTap("Yes");

        phone.waitForActivity(ErrorWithContact.class, 5000);
        phone.waitFor("contact info", 5000, () -> phone.texts().contains("+49 30 0000000*"));
        assertTrue(phone.texts().contains(phone.app.getString(R.string.app_registration_bad_credentials)));
        // tapForIntent hands back the intent fired by the tap, so mail and dial can be checked
        // without leaving the app.
        Intent mail = phone.tapForIntent(R.id.contact_mail_address);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sign-up error in Acme Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent call = phone.tapForIntent(R.id.contact_phone_number);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI keeps the digits and drops the spaces and the asterisk of the shown number.
        assertEquals("tel:+49300000000", call.getDataString());

        // Confirming the error returns to the account screen it came from.
        phone.tap(R.id.confirm);
        phone.waitForActivity(AccountActivity.class, 5000);
    }

    @Test
    public void errorRequestHoldsLaterRequestsUntilConfirmed() {
        // as PaymentController does: an ErrorRequest through the app's UIController, here while
        // the account screen is on top (the payment screen shows one in its own container)
        phone.drawer(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        // The controller is read by reflection from the application object, to post requests the
        // way app code would.
        UIController ui = ReflectionHelpers.getField(phone.app, "uiController");
        ui.handleRequest(new ErrorRequest("Cannot go back", "The payment is already running."));
        phone.waitForActivity(ErrorActivity.class, 5000);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("Cannot go back", "The payment is already running.", "OK")));

        // This request is posted while the error screen is still on top.
        ui.handleRequest(new ContactSupportRequest(ErrorKind.InvalidCurrency, "DE", "M1000"));
        phone.pump(300);
        // After 300 ms of pumping, the error screen is still current, so the request was held.
        assertTrue("held while the error shows", phone.current() instanceof ErrorActivity);

        // Confirming releases the held request, which then opens the contact screen with the
        // currency message.
        phone.tap(R.id.confirm);
        phone.waitForActivity(ErrorWithContact.class, 5000);
        assertTrue(phone.texts().contains(phone.app.getString(R.string.not_supported_currency_error)));
    }

    @Test
    public void fatalErrorAlertLogsOut() throws Exception {
        // nothing in the app makes one; its only constructor copies another
        FatalErrorEvent seed = (FatalErrorEvent) unsafe().allocateInstance(FatalErrorEvent.class);
        ReflectionHelpers.setField(seed, "title", "Fatal error");
        ReflectionHelpers.setField(seed, "message", "The app has to close.");
        AppDriver.eventBusReflectsAsOnAndroid();
        // Sticky posting keeps the event on the bus, so a subscriber that registers later still
        // receives it.
        TalnetecApplication.getInstance().getApplicationController().getEventBus()
                .postSticky(new FatalErrorEvent(seed));

        // The token is present before the alert is confirmed, so its absence at the end shows that
        // confirming logged out.
        assertTrue(new CachedTokenBox(phone.app).getToken().isPresent());
        phone.waitFor("alert", 5000, () -> phone.dialogTexts().contains("The app has to close."));
        phone.dialogTap(phone.app.getString(R.string.ok));
        // Waits until no activity is current at all.
        phone.waitFor("every screen closed", 5000, () -> phone.current() == null);
        assertEquals(null, TalnetecApplication.getInstance().getApplicationController()
                .getEventBus().getStickyEvent(FatalErrorEvent.class));
        // A fresh token box reads the stored token again, so this checks storage and not an object
        // kept in memory.
        assertFalse(new CachedTokenBox(phone.app).getToken().isPresent());
    }

    private static sun.misc.Unsafe unsafe() throws Exception {
        // The Unsafe singleton sits in a private static field, so it is made accessible and read
        // with a null receiver.
        java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }
}
