/*
 * Draws a two-row stamp card whose cells are numbered from 1. Stamps already collected are painted
 * at random spots inside their cells, and the user can add one new stamp by tapping an empty cell.
 * setup fixes the grid size and the list of stamped cell indices; it must run before layout,
 * because every cell size divides by the column and row counts. onLayout turns the view size into
 * cell sizes, text positions and static stamp corners, which onDraw paints over a shadowed
 * background. A tap becomes an animated ImageView child and sets mPositionOfNewStamp, which blocks
 * further taps until rollbackStampAdded clears it; only that index is kept in saved instance
 * state.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StampcardView extends FrameLayout implements View.OnTouchListener {

    private Drawable mStampDrawable;
    private NinePatchDrawable mBackgroundShadowDrawable;
    private Drawable mBackgroundDrawable;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private int mColumnsCount;
    private int mRowsCount;
    private TextLocation[] mTextLocations;
    private int mCellMargin;
    private int mCardTopPadding;
    private int mCardBottomPadding;
    private int mCardSidePadding;
    private int mTextSize;
    private int mStampDrawableSize;
    /**
     * Top-left corners, in view pixels, of the stamps drawn for mStampPositions; rebuilt on a
     * changed layout and on reset.
     */
    private Pair<Integer, Integer>[] mStaticStampLocations;
    private Random mRandom;
    private Animator.AnimatorListener mAnimatorListener;
    /**
     * Zero-based cell index of the stamp added by touch, or -1 when none is pending; while it is
     * not -1, onTouch ignores taps.
     */
    private int mPositionOfNewStamp = -1;
    /**
     * Zero-based indices of cells already stamped, painted by onDraw; a stamp added by touch is
     * not put into this list.
     */
    private List<Integer> mStampPositions = new ArrayList<Integer>();
    private Context mContext;

    public StampcardView(Context context) {
        super(context);
        mRandom = new Random();
        init(context);
    }

    public StampcardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRandom = new Random();
        init(context);
    }

    /**
     * The new stamp is a child view rather than part of onDraw so it can be animated on its own;
     * its "stamp" tag lets reset and rollbackStampAdded find and remove it.
     */
    private ImageView addStampImage(float x, float y) {
        ImageView stampImageView = new ImageView(mContext);
        stampImageView.setTag("stamp");
        stampImageView.setBackgroundResource(R.drawable.stamp);

        Resources resources = mContext.getResources();
        float stampSize = mStampDrawableSize;
        FrameLayout.LayoutParams stampImageParam =
                new FrameLayout.LayoutParams(mStampDrawableSize, mStampDrawableSize);

        // Offsets the touch point by half the stamp size so the stamp is centered on it, e.g. a
        // 90 px stamp is shifted by 45 px.
        stampImageParam.leftMargin = (int) (x - stampSize / 2);
        stampImageParam.topMargin = (int) (y - stampSize / 2);
        stampImageParam.gravity = Gravity.TOP;
        stampImageView.setLayoutParams(stampImageParam);
        stampImageView.setVisibility(View.VISIBLE);
        addView(stampImageView);
        return stampImageView;
    }

    /**
     * A null list yields an empty array, so drawStamps draws nothing. Each position is randomized
     * anew, so static stamps move whenever this runs again.
     */
    private void calculateStaticStampLocations(int width, int height, List<Integer> stampPosition) {
        int widthProportion = getCellWidth(width);
        int heightProportion = getCellHeight(height);
        int size = stampPosition != null ? stampPosition.size() : 0;
        mStaticStampLocations = new Pair[size];
        for (int i = 0; i < size; i++) {
            mStaticStampLocations[i] =
                    generateStaticStampPosition(widthProportion, heightProportion,
                            stampPosition.get(i));
        }
    }

    /**
     * Worked example: width 600 with 20 px side padding and 5 columns gives 112 px cells; a 10 px
     * wide label in cell 0 gets x = 20 + 51 = 71, and in cell 1 x = 183.
     */
    private void calculateTextPosition(int width, int height) {
        int cellWidth = getCellWidth(width);
        int cellHeight = getCellHeight(height);
        int totalCellCount = mRowsCount * mColumnsCount;

        mTextLocations = new TextLocation[totalCellCount];

        for (int i = 0; i < totalCellCount; i++) {
            String value = Integer.toString(i + 1);
            int widthOfText = (int) mTextPaint.measureText(value);
            int x = mCardSidePadding + ((cellWidth - widthOfText) / 2) + i % mColumnsCount * cellWidth;
            // The baseline sits half the text size below the cell's vertical center, because
            // drawText places text by its baseline. E.g. 120 px cells, 30 px text and 20 px top
            // padding give y = 95 in the first row.
            int y = (cellHeight + mTextSize) / 2 + i / mColumnsCount * cellHeight + mCardTopPadding;
            mTextLocations[i] = new TextLocation(x, y, value);
        }
    }

    /**
     * The shadow fills the whole view while the card is inset by the paddings, so the shadow shows
     * around the card.
     */
    private void drawBackground(Canvas canvas) {
        Rect shadowRect = new Rect(0, 0, getWidth(), getHeight());
        mBackgroundShadowDrawable.setBounds(shadowRect);

        Rect cardRect = new Rect(mCardSidePadding, mCardTopPadding, getWidth() - mCardSidePadding,
                getHeight() - mCardBottomPadding);
        mBackgroundDrawable.setBounds(cardRect);

        mBackgroundShadowDrawable.draw(canvas);
        mBackgroundDrawable.draw(canvas);
    }

    private void drawGrid(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // One horizontal divider is drawn at the card's vertical midpoint, which fits the fixed
        // two rows. It is inset by mCellMargin at both ends, and the cell-width terms in its end x
        // cancel out.
        int widthForCell = getCellWidth(width);

        //Operations order : top | right | bottom | left
        // Top line
        canvas.drawLine(mCardSidePadding, mCardTopPadding,
                width - mCardSidePadding, mCardTopPadding, mLinePaint);
        // Right line
        canvas.drawLine(width - mCardSidePadding, mCardTopPadding, width - mCardSidePadding,
                height - mCardBottomPadding, mLinePaint);
        // Bottom line
        canvas.drawLine(mCardSidePadding, height - mCardBottomPadding,
                width - mCardSidePadding, height - mCardBottomPadding, mLinePaint);
        // Left line
        canvas.drawLine(mCardSidePadding, height - mCardBottomPadding,
                mCardSidePadding, mCardTopPadding, mLinePaint);
        // Middle horizontal line
        canvas.drawLine(mCardSidePadding + mCellMargin,
                mCardTopPadding + (height - mCardTopPadding - mCardBottomPadding) / 2, getWidth() - mCellMargin
                        - mCardSidePadding - widthForCell + widthForCell, mCardTopPadding + (height -
                        mCardTopPadding - mCardBottomPadding) / 2, mLinePaint);

        // Draws one vertical divider per column boundary, e.g. 5 columns give 4 lines at x =
        // padding + cellWidth times 1 to 4, each inset by mCellMargin at top and bottom.
        for (int i = 0; i < mColumnsCount - 1; i++) {
            canvas.drawLine(mCardSidePadding + widthForCell + widthForCell * i,
                    mCellMargin + mCardTopPadding, mCardSidePadding + widthForCell +
                            widthForCell * i, getHeight() - mCellMargin - mCardBottomPadding,
                    mLinePaint);
        }
    }

    /**
     * All static stamps share one Drawable, which is given new square bounds of mStampDrawableSize
     * before each draw.
     */
    private void drawStamps(Canvas canvas) {
        for (int i = 0; i < mStaticStampLocations.length; i++) {
            Pair<Integer, Integer> stampCorner = mStaticStampLocations[i];
            mStampDrawable.setBounds(new Rect(stampCorner.first, stampCorner.second,
                    stampCorner.first + mStampDrawableSize, stampCorner.second + mStampDrawableSize));
            mStampDrawable.draw(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        for (int i = 0; i < mColumnsCount * mRowsCount; i++) {
            TextLocation textLocation = mTextLocations[i];
            canvas.drawText(textLocation.mText, textLocation.mX, textLocation.mY, mTextPaint);
        }
    }

    /**
     * Picks a random point in the middle third of the cell: a 112 px cell gives nextInt(37) + 37,
     * so 37 to 73. Subtracting half the stamp size makes that point the stamp's center, and the
     * last step moves it to the cell's column and row. nextInt needs a positive bound, so each
     * cell dimension must be at least 3 px.
     */
    private Pair<Integer, Integer> generateStaticStampPosition(int horizontalCellDim,
            int verticalCellDim, int i) {
        int x = mRandom.nextInt(horizontalCellDim / 3) + horizontalCellDim / 3;
        int y = mRandom.nextInt(verticalCellDim / 3) + verticalCellDim / 3;
        x -= mStampDrawableSize / 2;
        y -= mStampDrawableSize / 2;
        x += mCardSidePadding + i % mColumnsCount * horizontalCellDim;
        y += mCardTopPadding + i / mColumnsCount * verticalCellDim;
        return new Pair<Integer, Integer>(x, y);
    }

    /**
     * Integer division drops the remainder, e.g. 241 px of card height over 2 rows gives 120 px
     * cells.
     */
    private int getCellHeight(int height) {
        return (height - mCardTopPadding - mCardBottomPadding) / mRowsCount;
    }

    private int getCellWidth(int width) {
        return (width - mCardSidePadding * 2) / mColumnsCount;
    }

    public int getPositionOfNewStamp() {
        return mPositionOfNewStamp;
    }

    private boolean hasStamp(int number) {
        for (int i = 0, size = mStampPositions.size(); i < size; i++) {
            if (number == mStampPositions.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In edit mode setup is called with 6 cells, i.e. 3 columns, so a layout preview has nonzero
     * counts for the cell arithmetic.
     */
    private void init(Context context) {
        mContext = context;
        setClickable(true);
        // With clipping off, the new stamp, which starts at three times its size, can draw beyond
        // its own bounds and into this view's padding.
        setClipChildren(false);
        setClipToPadding(false);
        if (isInEditMode()) {
            setup(6, null, null);
        }
        setOnTouchListener(this);
        Resources resources = context.getResources();
        mCellMargin = (int) resources.getDimension(R.dimen.stamp_cell_margin);
        mCardTopPadding = (int) resources.getDimension(R.dimen.stamp_card_top_padding);
        mCardBottomPadding = (int) resources.getDimension(R.dimen.stamp_card_bottom_padding);
        mCardSidePadding = (int) resources.getDimension(R.dimen.stamp_card_side_padding);
        int colorID = R.color.stampcard_grey;
        mTextSize = (int) resources.getDimension(R.dimen.stamp_cell_number_size);
        mLinePaint = new Paint();
        mLinePaint.setColor(resources.getColor(colorID));
        mLinePaint.setStrokeWidth(1);
        mTextPaint = new Paint();
        mTextPaint.setColor(resources.getColor(colorID));
        mTextPaint.setTextSize(mTextSize);
        mStampDrawable = resources.getDrawable(R.drawable.stamp);
        mBackgroundShadowDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.shadow_corners);
        mBackgroundDrawable = resources.getDrawable(R.drawable.stampcard_background);
        // ViewGroups skip onDraw by default; without this the card, grid, numbers and static
        // stamps would not be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: stamps come last so they cover the cell numbers. Child stamp views are
        // drawn by the framework after onDraw, on top of all of this.
        drawBackground(canvas);
        drawGrid(canvas);
        drawText(canvas);
        drawStamps(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        // Values are recomputed only when the bounds change, so static stamps get new random spots
        // on a resize but not on every layout pass. The stamp size is the smaller cell side, so
        // the stamp fits both ways.
        if (changed) {
            mStampDrawableSize = Math.min(getCellWidth(width), getCellHeight(height));
            calculateTextPosition(width, height);
            calculateStaticStampLocations(width, height, mStampPositions);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int width = getWidth();
        int height = getHeight();

        int xFragment = (width - mCardSidePadding * 2) / mColumnsCount;
        int yFragment = (height - mCardTopPadding - mCardBottomPadding) / mRowsCount;
        // Acts only when the finger is lifted, and only while no new stamp is pending.
        if (event.getAction() == MotionEvent.ACTION_UP && mPositionOfNewStamp == -1) {
            float touchX = event.getX();
            float touchY = event.getY();

            int positionOfNewStamp = -1;
            // Cells are scanned row by row, and the first cell whose right and bottom edges both
            // lie past the touch is taken. E.g. paddings 20, cells 112 by 120 and a touch at (150,
            // 200): cells 0 to 4 fail on y (edge 140) and cell 5 fails on x (edge 132), so cell 6
            // is chosen.
            for (int i = 0; i < mRowsCount * mColumnsCount; i++) {
                int xEdge = mCardSidePadding + xFragment * (i % mColumnsCount + 1);
                int yEdge = mCardTopPadding + yFragment * (i / mColumnsCount + 1);
                if (touchX < xEdge && touchY < yEdge) {
                    positionOfNewStamp = i;
                    break;
                }
            }

            // A cell that already has a stamp, or a touch below or right of all cells, leaves
            // everything unchanged.
            if (!hasStamp(positionOfNewStamp) && positionOfNewStamp != -1) {
                mPositionOfNewStamp = positionOfNewStamp;
                ImageView stampImageView = addStampImage(touchX, touchY);
                startAnimation(stampImageView);
            }
        }
        // Returning false lets the view's normal touch and click handling run as well.
        return false;
    }

    public void reset() {
        mStampPositions.clear();
        // Recomputing with the now empty list empties mStaticStampLocations, which drawStamps
        // iterates.
        calculateStaticStampLocations(getWidth(), getHeight(), mStampPositions);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ("stamp".equals(child.getTag())) {
                child.clearAnimation();
                removeView(child);
            }
        }
        invalidate();
    }

    /**
     * Removes the stamp child views and reopens touch input; mStampPositions is not touched, so
     * the static stamps stay.
     */
    public void rollbackStampAdded() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ("stamp".equals(child.getTag())) {
                child.clearAnimation();
                removeView(child);
            }
        }
        mPositionOfNewStamp = -1;
        invalidate();
    }

    public void setup(int stampCardSize, Animator.AnimatorListener animationListener) {
        setup(stampCardSize, null, animationListener);
    }

    /**
     * The positions are copied rather than kept as the caller's list. Columns are half the card
     * size, e.g. 10 gives 5 columns by 2 rows, and an odd size such as 7 gives 3 columns and 6
     * cells. Layout values are not recomputed here, only on the next changed layout.
     */
    public void setup(int stampCardSize, List<Integer> positions, Animator.AnimatorListener animationListener) {
        mStampPositions.clear();
        if (positions != null) {
            mStampPositions.addAll(positions);
        }
        mAnimatorListener = animationListener;
        mColumnsCount = stampCardSize / 2;
        mRowsCount = 2;
    }

    /**
     * Scales the stamp from three times to normal size over 300 ms, with the pivot 50 px from its
     * top-left corner.
     */
    private void startAnimation(View view) {

        ObjectAnimator firstAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 3.0F, 1.0F);
        ObjectAnimator firstAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 3.0F, 1.0F);

        // Below Honeycomb, the parent of this view is invalidated on every frame so the scaled
        // stamp is redrawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            firstAnimatorScaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    if (viewGroup != null) {
                        viewGroup.invalidate();
                    }
                }
            });
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstAnimatorScaleY, firstAnimatorScaleX);
        animatorSet.setDuration(300).start();
        float left = 50;
        AnimatorProxy.wrap(view).setPivotX(left);
        left = 50;
        AnimatorProxy.wrap(view).setPivotY(left);
        animatorSet.addListener(mAnimatorListener);
        animatorSet.setInterpolator(new OvershootInterpolator());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the pending cell index is saved. The animated stamp view is not recreated on
        // restore, but a restored index other than -1 keeps taps blocked.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.positionOfNewStamp = mPositionOfNewStamp;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast is unconditional, so the state passed in must be the one built by
        // onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mPositionOfNewStamp = savedState.positionOfNewStamp;
    }

    /**
     * Holds the precomputed baseline position and label of one cell number, built on layout so
     * onDraw does no measuring.
     */
    private static class TextLocation {
        String mText;
        int mX;
        int mY;

        private TextLocation(int x, int y, String text) {
            mX = x;
            mY = y;
            mText = text;
        }
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * The framework rebuilds this state through the public static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        int positionOfNewStamp;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: super state first, then
         * positionOfNewStamp.
         */
        private SavedState(Parcel in) {
            super(in);
            positionOfNewStamp = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(positionOfNewStamp);
        }
    }
}
