package de.raltenia.payment.ui.general;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtendedViewPager extends ViewPager {
    private boolean mIsLeftDragEnabled = true;

    private boolean mIsRightDragEnabled = true;

    private float mInitialMotionX;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dragging is blocked by consuming MOVE events. The direction is measured from the last DOWN
     * position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // remember where the drag started
            mInitialMotionX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float xOffset = event.getX() - mInitialMotionX;

            // A negative offset means the finger moves left and is governed by the right-drag
            // flag. An offset of 0 counts as a drag to the right.
            if (xOffset < 0) {
                // we are dragging on the left
                if (!mIsRightDragEnabled) {
                    return true;
                }
            } else {
                // we are dragging on the right
                if (!mIsLeftDragEnabled) {
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Setter for left drag.
     * @param leftDragEnabled when set to true, scrolling towards the right will be allowed
     */
    public void setLeftDragEnabled(boolean leftDragEnabled) {
        mIsLeftDragEnabled = leftDragEnabled;
    }

    /**
     * Setter for right drag.
     * @param rightDragEnabled when set to true, scrolling towards the left will be allowed
     */
    public void setRightDragEnabled(boolean rightDragEnabled) {
        mIsRightDragEnabled = rightDragEnabled;
    }
}
