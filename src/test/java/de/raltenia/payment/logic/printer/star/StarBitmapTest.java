package de.raltenia.payment.logic.printer.star;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A 10 x 2 image: row 0 has its first and last dot black, row 1 is white.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StarBitmapTest {

    private static StarBitmap image(boolean compression) {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        return new StarBitmap(bitmap, compression, 384);
    }

    @Test
    public void starRasterLinesCarryOneBitPerDotLeftmostHighest() {
        assertArrayEquals(new byte[]{'b', 2, 0, (byte) 0x80, 0x40, 'b', 2, 0, 0, 0},
                image(false).getImageRasterDataForPrinting());
    }

    @Test
    public void compressedWhiteRowsBecomeAPaperFeed() {
        assertArrayEquals(new byte[]{'b', 2, 0, (byte) 0x80, 0x40, 0x1b, '*', 'r', 'Y', '1', 0},
                image(true).getImageRasterDataForPrinting());
    }

    @Test
    public void escPosImageIsOneRasterBitImageCommand() {
        assertArrayEquals(new byte[]{0x1d, 'v', '0', 0, 2, 0, 2, 0, (byte) 0x80, 0x40, 0, 0},
                image(false).getImageEscPosDataForPrinting());
    }

    @Test
    public void rasterDocumentEntersSetsUpAndLeavesRasterMode() {
        RasterDocument document = new RasterDocument(RasterDocument.RasSpeed.Medium,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        assertArrayEquals(("\u001b*rA\u001b*rQ1\0\u001b*rT0\0\u001b*rP0\0\u001b*rml0\0\u001b*rmr0\0"
                + "\u001b*rF9\0\u001b*rE9\0").getBytes(), document.BeginDocumentCommandData());
        assertArrayEquals("\u001b\f\u0004\u001b*rB".getBytes(), document.EndDocumentCommandData());
    }
}
