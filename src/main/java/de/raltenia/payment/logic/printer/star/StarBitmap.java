package de.raltenia.payment.logic.printer.star;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A receipt bitmap as one bit per dot (black or white), and the printer commands that print it:
 * <ul>
 * <li>Star raster mode: one {@code b n1 n2 d1..dk} command per dot row (k = n1 + 256 * n2 bytes,
 * the leftmost dot in the highest bit);</li>
 * <li>ESC/POS: the raster bit image command {@code GS v 0 m xL xH yL yH d1..dk}, in bands of rows.</li>
 * </ul>
 * A dot is black when its pixel is mostly opaque and darker than mid grey.
 */
public class StarBitmap {

    private static final byte ESC = 0x1b;
    private static final byte GS = 0x1d;
    private static final byte NUL = 0x00;

    /**
     * Rows per ESC/POS image command, so that no single command is larger than a small printer's
     * buffer.
     */
    private static final int ESC_POS_BAND_HEIGHT = 128;

    /**
     * Most dot rows that one Star "move down" command skips.
     */
    private static final int MAX_FEED_DOTS = 255;

    private final int mWidth;
    private final int mHeight;
    private final int mBytesPerRow;
    /**
     * Packed rows: mRows[y][x / 8] holds dot x of row y in bit 7 - (x % 8); 1 is black.
     */
    private final byte[][] mRows;
    private final boolean mCompressionEnable;

    /**
     * @param picture           the image; scaled down proportionally when it is wider than
     *                          maxWidth
     * @param compressionEnable whether Star raster data leaves out white row ends and sends runs
     *                          of white rows as a paper feed
     * @param maxWidth          the printable width in dots
     */
    public StarBitmap(Bitmap picture, boolean compressionEnable, int maxWidth) {
        Bitmap source = picture;
        if (maxWidth > 0 && picture.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(picture.getHeight() * (float) maxWidth / picture.getWidth()));
            source = Bitmap.createScaledBitmap(picture, maxWidth, height, true);
        }
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        mBytesPerRow = (mWidth + 7) / 8;
        mCompressionEnable = compressionEnable;

        int[] pixels = new int[mWidth * mHeight];
        source.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mRows = new byte[mHeight][mBytesPerRow];
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                if (isBlack(pixels[y * mWidth + x])) {
                    mRows[y][x >> 3] |= (byte) (0x80 >> (x & 7));
                }
            }
        }
    }

    private static boolean isBlack(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return luminance < 128;
    }

    /**
     * The image as Star raster lines, to be sent inside a raster mode document
     * ({@link RasterDocument}).
     */
    public byte[] getImageRasterDataForPrinting() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeRasterLines(out);
        return out.toByteArray();
    }

    /**
     * The image as Star raster lines for the portable printer.
     *
     * @param enterRasterMode whether the lines are framed by "enter raster mode" (ESC * r A)
     *                        and "quit raster mode" (ESC * r B), so that they can be sent on their
     *                        own
     */
    public byte[] getImageRasterDataForPrintingL200(boolean enterRasterMode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (enterRasterMode) {
            out.write(ESC);
            out.write('*');
            out.write('r');
            out.write('A');
        }
        writeRasterLines(out);
        if (enterRasterMode) {
            out.write(ESC);
            out.write('*');
            out.write('r');
            out.write('B');
        }
        return out.toByteArray();
    }

    /**
     * The image as ESC/POS raster bit images (GS v 0, normal size), one per band of rows.
     */
    public byte[] getImageEscPosDataForPrinting() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int top = 0; top < mHeight; top += ESC_POS_BAND_HEIGHT) {
            int bandHeight = Math.min(ESC_POS_BAND_HEIGHT, mHeight - top);
            out.write(GS);
            out.write('v');
            out.write('0');
            out.write(0);
            out.write(mBytesPerRow & 0xff);
            out.write((mBytesPerRow >> 8) & 0xff);
            out.write(bandHeight & 0xff);
            out.write((bandHeight >> 8) & 0xff);
            for (int y = top; y < top + bandHeight; y++) {
                out.write(mRows[y], 0, mBytesPerRow);
            }
        }
        return out.toByteArray();
    }

    private void writeRasterLines(ByteArrayOutputStream out) {
        int whiteRows = 0;
        for (int y = 0; y < mHeight; y++) {
            int length = mCompressionEnable ? usedLength(mRows[y]) : mBytesPerRow;
            if (length == 0) {
                whiteRows++;
                continue;
            }
            writeFeed(out, whiteRows);
            whiteRows = 0;
            out.write('b');
            out.write(length & 0xff);
            out.write((length >> 8) & 0xff);
            out.write(mRows[y], 0, length);
        }
        writeFeed(out, whiteRows);
    }

    /**
     * The row's length without its white (zero) bytes at the end.
     */
    private static int usedLength(byte[] row) {
        int length = row.length;
        while (length > 0 && row[length - 1] == 0) {
            length--;
        }
        return length;
    }

    /**
     * Moves the paper down by the given number of dot rows: ESC * r Y n NUL.
     */
    private static void writeFeed(ByteArrayOutputStream out, int dots) {
        while (dots > 0) {
            int step = Math.min(dots, MAX_FEED_DOTS);
            byte[] command = ("\u001b*rY" + step).getBytes(Charset.forName("US-ASCII"));
            out.write(command, 0, command.length);
            out.write(NUL);
            dots -= step;
        }
    }
}
