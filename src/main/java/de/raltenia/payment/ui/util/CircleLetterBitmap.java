/*
 * Renders a square bitmap showing a filled circle with the upper-cased first letter of a string
 * centred on it, using colours and sizes from app resources. The constructor prepares the text
 * paint once, and build reads the tile size and background colour on each call before drawing.
 */
package de.raltenia.payment.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import de.talnetec.androidphone.R;

public class CircleLetterBitmap {

    private final TextPaint mPaint;
    private final Rect mBounds;
    private final char[] mFirstChar;
    private final int mTileLetterFontSize;
    private Resources mResources;

    public CircleLetterBitmap(Resources resources) {
        mPaint = new TextPaint();
        mBounds = new Rect();
        // One-character buffer reused by every tile drawn with this instance, as is mBounds.
        mFirstChar = new char[1];
        mResources = resources;

        final int letterColor = mResources.getColor(R.color.talnetec_dark_blue);
        mPaint.setColor(letterColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        mTileLetterFontSize = mResources.getDimensionPixelSize(R.dimen.text_size_big);
    }

    public Bitmap build(String firstCharacter) {
        final int size = mResources.getDimensionPixelSize(R.dimen.default_inline_image_height);

        final int tileBgColor = mResources.getColor(R.color.talnetec_grey_disabled);

        return getLetterTile(firstCharacter, size, size, tileBgColor);
    }


    private Bitmap getLetterTile(String displayName, int width, int height, int backgroundColor) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An empty string draws a space; a null string fails on length().
        final char firstChar = displayName.length() > 0 ? displayName.charAt(0) : ' ';

        final Canvas c = new Canvas(bitmap);
        final Paint paint = new Paint();

        final int halfWidth = width / 2;
        final int halfHeight = height / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // Radius is half the width, so with build's equal sides the circle touches all four edges;
        // for example, 48 px gives centre (24, 24) and radius 24.
        c.drawCircle(halfWidth, halfHeight, halfWidth, paint);

        // Draw the upper-cased first character centred in the circle
        mFirstChar[0] = Character.toUpperCase(firstChar);
        mPaint.setTextSize(mTileLetterFontSize);
        mPaint.getTextBounds(mFirstChar, 0, 1, mBounds);
        // Baseline sits below the centre by half the glyph bounds height; for example, bounds 20
        // px tall put it at 24 + 10 = 34, which roughly centres the glyph vertically.
        c.drawText(mFirstChar, 0, 1, halfWidth, halfHeight
                + (mBounds.bottom - mBounds.top) / 2, mPaint);

        return bitmap;
    }

}
