/*
 * Shows a stack of card images, each shifted further right by a fixed offset, and slides them in
 * and out. setupUI rebuilds the stack with a capped card count and staggered entry, then measures
 * and lays itself out to record its height. addCard and removeCard animate a single card onto or
 * off the top. While the stack is empty, onMeasure uses the recorded height so the view keeps its
 * size.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.raltenia.payment.R;

public class BunchOfStampcardsView extends RelativeLayout {

    private Context mContext;

    /**
     * Read from the styled attributes, defaulting to 5; the one-argument constructor leaves it at
     * 0, so setupUI then adds no cards.
     */
    private int mMaxNumberOfCards;

    private int mCardOffset;

    private int mMinimumHeight;

    public BunchOfStampcardsView(Context context) {
        super(context);
        mContext = context;
    }

    public BunchOfStampcardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setClipChildren(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BunchOfStampcardsView);
        mMaxNumberOfCards = typedArray.getInteger(0, 5);
        // getDimension yields pixels, and the fallback of 15 is likewise taken as pixels.
        mCardOffset = (int) typedArray.getDimension(1, 15f);
        typedArray.recycle();

        if (isInEditMode()) {
            // In the layout editor six cards are requested, which the cap trims to the maximum, 5
            // by default.
            setupUI(6, de.talnetec.androidphone.R.drawable.point_card_not_full);
        }
    }

    public void addCard(int resourceId) {
        // Clearing the layout animation leaves the explicit slide-in as the only animation on the
        // new card.
        setLayoutAnimation(null);
        ImageView imageView = createCardView(resourceId);
        imageView.clearAnimation();
        Animation slide = AnimationUtils.loadAnimation(mContext,
                de.talnetec.androidphone.R.anim.card_slide_in_right);
        imageView.startAnimation(slide);
        addView(imageView);
    }

    private ImageView createCardView(int resourceId) {
        ImageView imageView = new ImageView(mContext);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin uses the count before this card is added: with an offset of 15 the first card
        // sits at 15 and the third at 45.
        lp.setMargins((getChildCount() + 1) * mCardOffset, 0, 0, 0);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(resourceId);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without cards, keep the height measured when the cards were last set up
        if (getChildCount() == 0) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int measureSpec = heightMeasureSpec;

            // AT_MOST caps the recorded height by the available size, and EXACTLY is passed on
            // unchanged. Before setupUI has run, the recorded height is 0.
            if (heightMode == MeasureSpec.AT_MOST) {
                measureSpec = MeasureSpec.makeMeasureSpec(Math.min(mMinimumHeight, heightSize),
                        MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                measureSpec = MeasureSpec.makeMeasureSpec(mMinimumHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void removeCard() {
        int childCount = getChildCount();

        setLayoutAnimation(null);
        // Needs at least one card: with none, getChildAt returns null and the next call throws.
        View view = getChildAt(childCount - 1);
        view.clearAnimation();
        Animation slideOut = AnimationUtils.loadAnimation(mContext,
                de.talnetec.androidphone.R.anim.card_slide_out_right);
        view.startAnimation(slideOut);
        removeViewAt(childCount - 1);
    }

    public void setupUI(int numberOfCards, int resourceId) {
        int cardCount = numberOfCards <= mMaxNumberOfCards
                ? numberOfCards : mMaxNumberOfCards;
        removeAllViews();

        long duration = 0;
        for (int i = 0; i < cardCount; i++) {
            ImageView imageView = createCardView(resourceId);
            // The animation resource must have a set as its root for this cast to succeed.
            AnimationSet slide = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    de.talnetec.androidphone.R.anim.card_slide_in_right);

            // Each card starts later than the one before by a shrinking step. With a 300 ms
            // animation and four cards the steps are 150, 112, 75 and 37 ms, giving start offsets
            // of 150, 262, 337 and 374.
            double durationFactor = 0.25 * (1.0f - (float) i / (float) cardCount);
            duration = duration + (long) ((slide.getDuration() + 300) * durationFactor);
            slide.setStartOffset(duration);
            imageView.startAnimation(slide);
            addView(imageView);
        }

        // Start layout
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measuring unconstrained and laying out right here gives the view a height at once,
        // before the parent's next layout pass, so that height can be stored.
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        mMinimumHeight = getHeight();
    }
}
