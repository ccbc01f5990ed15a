package de.raltenia.payment.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the customer signs on with a finger. Every stroke is kept in one path that is drawn in
 * black on a transparent background, so the alpha channel of {@link #getSignatureBitmap()} is the
 * ink. The listener hears when the first stroke appears and when {@link #clear()} removes them.
 */
public class SignatureDrawingView extends View {

    /**
     * Told when the pad goes from empty to signed and back.
     */
    public interface SignatureListener {
        void signatureViewGotSignature();

        void signatureViewLostSignature();
    }

    private static final float STROKE_WIDTH_DP = 3f;
    /** Finger moves shorter than this (in px) are not added, which keeps the line smooth. */
    private static final float TOUCH_TOLERANCE = 2f;

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();

    private SignatureListener mSignatureListener;
    private boolean mHasSignature;
    private float mLastX;
    private float mLastY;

    public SignatureDrawingView(Context context) {
        super(context);
        init();
    }

    public SignatureDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics()));
    }

    public void setSignatureListener(SignatureListener signatureListener) {
        mSignatureListener = signatureListener;
    }

    /**
     * @return true once the finger has drawn anything since creation or the last clear
     */
    public boolean hasSignature() {
        return mHasSignature;
    }

    /**
     * Removes every stroke and tells the listener that the signature is gone.
     */
    public void clear() {
        mPath.reset();
        boolean hadSignature = mHasSignature;
        mHasSignature = false;
        invalidate();
        if (hadSignature && mSignatureListener != null) {
            mSignatureListener.signatureViewLostSignature();
        }
    }

    /**
     * Renders the strokes into a new bitmap of the view's size (black ink on transparent). The
     * caller owns the bitmap and may recycle it.
     */
    public Bitmap getSignatureBitmap() {
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep scrolling parents from taking over the gesture while signing.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.moveTo(x, y);
                // A tap leaves a dot, so it counts as ink as well.
                mPath.lineTo(x + 0.1f, y + 0.1f);
                mLastX = x;
                mLastY = y;
                onInkAdded();
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        float dx = Math.abs(x - mLastX);
        float dy = Math.abs(y - mLastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Quadratic segment through the midpoint smooths the polyline of touch samples.
            mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2f, (y + mLastY) / 2f);
            mLastX = x;
            mLastY = y;
        }
    }

    private void onInkAdded() {
        if (!mHasSignature) {
            mHasSignature = true;
            if (mSignatureListener != null) {
                mSignatureListener.signatureViewGotSignature();
            }
        }
    }
}
