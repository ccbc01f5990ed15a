package de.raltenia.payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the backend stand-in, then the app as a phone would,
 * from the manifest's application and the launcher activity; writes target/screen.png and prints
 * the texts of the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.backend();
        AppDriver phone = new AppDriver().hostReady();
        phone.launch();
        phone.pump(Long.getLong("start.seconds", 5) * 1000);
        String login = System.getProperty("start.login");
        if (login != null) {
            phone.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            phone.pump(Long.getLong("start.seconds", 5) * 1000);
        }
        phone.screenshot(new File("target/screen.png"));
        System.out.println("Screen: " + phone.current().getClass().getName());
        for (String text : phone.texts()) {
            System.out.println("  " + text);
        }
    }
}
