package de.raltenia.payment.ui.views.animation;

/**
 * One point of an animation path: either a jump to a position (moveTo), a straight segment to it
 * (lineTo) or a cubic bezier segment to it (curveTo) with two control points. The start of a
 * segment is the previous point's position.
 */
public class PathPoint {

    /** Jump to the position without interpolating. */
    public static final int MOVE = 0;
    /** Straight segment from the previous position. */
    public static final int LINE = 1;
    /** Cubic bezier segment from the previous position. */
    public static final int CURVE = 2;

    private final int mOperation;
    private final float mX;
    private final float mY;
    private final float mControl0X;
    private final float mControl0Y;
    private final float mControl1X;
    private final float mControl1Y;

    private PathPoint(int operation, float x, float y) {
        this(operation, 0f, 0f, 0f, 0f, x, y);
    }

    private PathPoint(int operation, float control0X, float control0Y, float control1X, float control1Y,
            float x, float y) {
        mOperation = operation;
        mControl0X = control0X;
        mControl0Y = control0Y;
        mControl1X = control1X;
        mControl1Y = control1Y;
        mX = x;
        mY = y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    public static PathPoint lineTo(float x, float y) {
        return new PathPoint(LINE, x, y);
    }

    public static PathPoint curveTo(float control0X, float control0Y, float control1X, float control1Y,
            float x, float y) {
        return new PathPoint(CURVE, control0X, control0Y, control1X, control1Y, x, y);
    }

    public int getOperation() {
        return mOperation;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getControl0X() {
        return mControl0X;
    }

    public float getControl0Y() {
        return mControl0Y;
    }

    public float getControl1X() {
        return mControl1X;
    }

    public float getControl1Y() {
        return mControl1Y;
    }
}
