package de.raltenia.payment.ui.views.animation;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Interpolates between two PathPoints. The end point's operation decides the segment: a cubic
 * bezier for curveTo, a straight line for lineTo, and a jump for moveTo. The result is a moveTo
 * point holding the position at the given fraction.
 */
public class CurvePathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x;
        float y;
        if (endValue.getOperation() == PathPoint.CURVE) {
            float u = 1f - t;
            float b0 = u * u * u;
            float b1 = 3f * u * u * t;
            float b2 = 3f * u * t * t;
            float b3 = t * t * t;
            x = b0 * startValue.getX() + b1 * endValue.getControl0X() + b2 * endValue.getControl1X()
                    + b3 * endValue.getX();
            y = b0 * startValue.getY() + b1 * endValue.getControl0Y() + b2 * endValue.getControl1Y()
                    + b3 * endValue.getY();
        } else if (endValue.getOperation() == PathPoint.LINE) {
            x = startValue.getX() + t * (endValue.getX() - startValue.getX());
            y = startValue.getY() + t * (endValue.getY() - startValue.getY());
        } else {
            x = endValue.getX();
            y = endValue.getY();
        }
        return PathPoint.moveTo(x, y);
    }
}
