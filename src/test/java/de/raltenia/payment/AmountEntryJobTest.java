/*
 * Robolectric tests of the payment screen's amount entry through AppDriver, each beginning logged
 * in on PaymentActivity with the number pad shown. One test types an amount, a description and a
 * camera photo. It then checks the product shelf the backend delivered, both in its SQLite table
 * and in the shelf dialog, and that picking an item fills amount, description and picture. The
 * other test checks how the pad's keys build, shift and clear the amount and where they stop.
 */
package de.raltenia.payment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Amount on the number pad, description, photo, and the quick shelf from fapi. */
@RunWith(RobolectricTestRunner.class)
public class AmountEntryJobTest {

    private AppDriver phone;

    @Before
    public void start() {
        AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        // waitFor returns as soon as view() gives a non-null view, that is once the pad is in the
        // top screen's layout.
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
    }

    @Test
    public void amountDescriptionPhotoAndShelfItem() {
        // Digits enter from the right in cents: 1, 2, 5, 0 give 1250 cents, shown as 12,50 €.
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        assertEquals("12,50 €", sum());
        phone.type(R.id.et_description, "Kuchen");

        // cameraAvailable comes before the tap so the capture intent resolves; item 0 of the
        // source dialog is the camera choice, as the captured action below shows.
        phone.cameraAvailable();
        phone.tap(R.id.camera_button);
        phone.tapDialogItem(0);
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        // The photo comes back as the data extra bitmap, and answerStartedActivity delivers it
        // with RESULT_OK and returns the request, which must be an image capture.
        Intent asked = phone.answerStartedActivity(new Intent().putExtra("data", photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        Bitmap shown = ((BitmapDrawable) ((ImageView) phone.view(R.id.camera_button)).getDrawable()).getBitmap();
        // The centre pixel keeps the fill colour, so the button shows the returned photo.
        assertEquals(0xFF336699, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // the shelf came from fapi and sits in its SQLite table
        phone.waitFor("shelf button", 10000, () -> phone.view(R.id.shelf).getVisibility() == View.VISIBLE);
        Map<String, Integer> stored = new LinkedHashMap<>();
        // The shelf table is opened read-only by its file path, and the LinkedHashMap keeps the
        // rows in query order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("merchantShelf").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT title, amount FROM shelf WHERE merchantId = ?", new String[]{"M1000"})) {
            while (c.moveToNext()) {
                stored.put(c.getString(0), c.getInt(1));
            }
        } finally {
            db.close();
        }
        // Amounts are stored as whole cents: 320 is the Cappuccino shown as 3,20 € in the dialog.
        assertEquals(Integer.valueOf(320), stored.get("Cappuccino"));
        assertEquals(4, stored.size());

        phone.tap(R.id.shelf);
        // After the heading, the dialog shows title and price for each of the four stored items;
        // plain turns the no-break spaces into spaces.
        assertEquals(Arrays.asList("Products", "Espresso", "2,20 €", "Cappuccino", "3,20 €", "Croissant", "1,80 €",
                "Mittagstisch", "8,90 €"), AppDriver.plain(phone.dialogTexts()));
        // Position 1 picks Cappuccino, as the amount and description below show.
        phone.tapDialogItem(1);
        assertEquals("3,20 €", sum());
        assertEquals("Cappuccino", ((TextView) phone.view(R.id.et_description)).getText().toString());
        // the item's picture (downloaded from its image URL) replaces the photo
        phone.waitFor("shelf picture", 10000, () -> {
            Bitmap b = ((BitmapDrawable) ((ImageView) phone.view(R.id.camera_button)).getDrawable()).getBitmap();
            // b != shown compares bitmap identity, and the centre pixel must also differ from the
            // photo's fill, so a redrawn copy of the photo does not count.
            return b != shown && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) != 0xFF336699;
        });
        assertTrue(phone.view(R.id.continue_button).isEnabled());
    }

    @Test
    public void numberPadKeys() {
        // Continue stays disabled while the amount is zero.
        assertFalse(phone.view(R.id.continue_button).isEnabled());
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_three);
        assertEquals("1,23 €", sum());
        phone.tap(R.id.number_pad_button_zero_zero);
        // The double zero key multiplies by 100: 1,23 € becomes 123,00 €.
        assertEquals("123,00 €", sum());
        phone.tap(R.id.number_pad_button_custom_right);
        // The right custom key drops the last digit, 12300 cents becoming 1230; a long press below
        // clears the amount to zero.
        assertEquals("12,30 €", sum());
        phone.view(R.id.number_pad_button_custom_right).performLongClick();
        assertEquals("0,00 €", sum());
        assertFalse(phone.view(R.id.continue_button).isEnabled());
        phone.tap(R.id.number_pad_button_one);
        assertTrue(phone.view(R.id.continue_button).isEnabled());
        // the pad stops at the highest amount a reader takes (9.999,99 €)
        for (int i = 0; i < 8; i++) {
            phone.tap(R.id.number_pad_button_nine);
        }
        // From 0,01 € the first five nines give 199999 cents, 1.999,99 €; a sixth would give
        // 19.999,99 €, over the limit, so the remaining nines are ignored, and so is 00 at the
        // next step.
        assertEquals("1.999,99 €", sum());
        phone.tap(R.id.number_pad_button_zero_zero);
        assertEquals("1.999,99 €", sum());
    }

    private String sum() {
        // The amount format puts a no-break space before the euro sign; replacing it lets the
        // assertions compare plain strings.
        return ((TextView) phone.view(R.id.sum_textview)).getText().toString().replace('\u00a0', ' ');
    }
}
