package de.raltenia.payment.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;
import ar.com.hjg.pngj.PngWriter;

import de.raltenia.payment.communication.api.TypedNamedByteArray;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Static helpers for decoding, scaling, encoding and wrapping images, and for writing a
 * single-channel buffer as a PNG.
 */
public class ImageProcessingHelper {

    private final static String LOG_TAG = ImageProcessingHelper.class.getSimpleName();

    public static Bitmap decodeFile(String imagePath, int desiredWidth, int desiredHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the header, so no pixels are allocated; it fills outWidth and
        // outHeight for the scale calculation.
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        options.inSampleSize = 2;
        BitmapFactory.decodeFile(imagePath, options);
        Log.d(LOG_TAG, "Width: " + options.outWidth + ", Height: " + options.outHeight);

        // The second pass decodes pixels, using a power-of-two factor computed from the real size
        // and replacing the 2 set for the bounds pass.
        options.inSampleSize = determineScaleFactor(options.outWidth, options.outHeight, desiredWidth, desiredHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565; // smaller than ARGB_8888
        return BitmapFactory.decodeFile(imagePath, options);
    }


    /**
     * Calculate the factor from decoding the bitmap to a smaller bitmap using inSampleSize
     *
     * @return desired factor
     */
    public static int determineScaleFactor(int liveBitmapWidth, int liveBitmapHeight, int desiredWidth, int desiredHeight) {
        // Returns 1 when the image already fits. Example: 4000x3000 with desired 1000x750 gives
        // halves 2000x1500; 2000/1 > 1000 and 1500/1 > 750 doubles to 2; 2000/2 > 1000 fails, so
        // the result is 2 and the decode is 2000x1500.
        int inSampleSize = 1;

        if (liveBitmapWidth > desiredWidth || liveBitmapHeight > desiredHeight) {

            final int halfHeight = liveBitmapHeight / 2;
            final int halfWidth = liveBitmapWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > desiredHeight
                    && (halfWidth / inSampleSize) > desiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static void processAlpha8Png(ByteBuffer byteBuffer, ByteArrayOutputStream pngOut, int width, int height) {
        // Describes 8-bit greyscale with no alpha and no palette: one byte per pixel. The buffer
        // must hold width*height bytes from its position, or get() throws
        // BufferUnderflowException.
        ImageInfo imgInfo = new ImageInfo(width, height, 8, false, true, false);
        PngWriter pngw = new PngWriter(pngOut, imgInfo);
        byte[] bytes = new byte[width];
        for (int y = 0; y < height; y++) {
            Log.w(LOG_TAG, "Processing signature row " + y);
            byteBuffer.get(bytes);
            // Each sample is inverted before writing, e.g. 0x00 becomes 0xFF and 0x10 becomes
            // 0xEF.
            invertRowBytes(bytes);
            Log.w(LOG_TAG, "Remaining bytes in buffer " + byteBuffer.remaining());
            pngw.writeRow(new ImageLineByte(imgInfo, bytes), y);
        }
        // Finishes the PNG stream; without this call pngOut holds an incomplete file.
        pngw.end();
    }


    /**
     * Scale the bitmap to the desired height; the width is the desired width
     * multiplied by the bitmap's width to height ratio
     *
     * @param unscaledBitmap Bitmap to be scaled
     * @param desiredHeight  scaled bitmap height
     * @param desiredWidth   base for the scaled bitmap width
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmapToDesiredSize(Bitmap unscaledBitmap, int desiredWidth, int desiredHeight) {
        int unscaledWidth = unscaledBitmap.getWidth();
        int unscaledHeight = unscaledBitmap.getHeight();
        // TODO: take care of invalid division by zero height
        int newWidth = desiredWidth * unscaledWidth / unscaledHeight;
        return Bitmap.createScaledBitmap(unscaledBitmap, newWidth, desiredHeight, true);
    }


    private static void invertRowBytes(byte[] bytes) {
        for (int j = 0; j < bytes.length; j++) {
            // XOR with all bits set flips every bit; the cast keeps the low 8 bits.
            bytes[j] = (byte) (bytes[j] ^ 0xFFFFFFFF);
        }
    }

    /**
     * Convenience function for conversion fromm byte array image representation
     * and image format to {@link TypedNamedByteArray}
     */
    public static TypedNamedByteArray imageToTypedNamedByteArray(byte[] image, Bitmap.CompressFormat format) {
        // Any format other than PNG or JPEG returns null.
        TypedNamedByteArray imageByteArray = null;
        switch(format) {
            case PNG:
                imageByteArray = new TypedNamedByteArray("image/png", image, "image.png");
                break;
            case JPEG:
                imageByteArray = new TypedNamedByteArray("image/jpg", image, "image.jpg");
                break;
        }
        return imageByteArray;
    }

    /**
     * Converts {@link Bitmap} to a byte array using JPEG with quality 75
     * @param bitmap {@link Bitmap} to convert
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        byte[] imageByteArray;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Always JPEG at quality 75, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        imageByteArray = outputStream.toByteArray();
        return imageByteArray;
    }

}
