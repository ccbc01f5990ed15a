/*
 * Wraps a stamp card view inflated from a layout and drives the adding of stamps to it. setup
 * stores the listener and hands the card its size and any stamps already collected, passing this
 * view, which listens to Animator events. When an animation ends the card is redrawn and the
 * listener gets the new stamp's position. Callers can also clear the card, undo the last added
 * stamp or capture the card as a bitmap.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;

import de.raltenia.payment.ui.data.LoyaltyData;
import de.talnetec.androidphone.R;

public class AddStampView extends LinearLayout implements Animator.AnimatorListener {

    private StampcardView mStampcardView;

    private AddStampListener mListener;

    public AddStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddStampView(Context context) {
        super(context);
        init(context);
    }

    public void clearStampcard() {
        mStampcardView.reset();
    }

    public Rect getStampCardDimensions() {
        int width = mStampcardView.getWidth();
        int height = mStampcardView.getHeight();
        int top = mStampcardView.getTop();
        int left = mStampcardView.getLeft();
        return new Rect(left, top, width, height);
    }

    public Bitmap getStampcardScreenshot() {
        // The drawing cache is enabled and built only for this capture, then destroyed and
        // disabled again, so the card does not keep caching afterwards.
        mStampcardView.setDrawingCacheEnabled(true);
        mStampcardView.buildDrawingCache();
        Bitmap addStampBmp = Bitmap.createBitmap(mStampcardView.getDrawingCache(true));
        mStampcardView.destroyDrawingCache();
        mStampcardView.setDrawingCacheEnabled(false);
        return addStampBmp;
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so the lookup
        // searches the newly added children.
        mStampcardView = (StampcardView) inflater
                .inflate(R.layout.loyalty_stamp_add, this).findViewById(R.id.stampcard);
        setOrientation(VERTICAL);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mStampcardView.invalidate();
        // mListener is set only by setup, so setup must run before any stamp animation ends.
        mListener.stampAddedToView(mStampcardView.getPositionOfNewStamp());
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    public void rollbackStamp() {
        mStampcardView.rollbackStampAdded();
    }

    public void setup(LoyaltyData data, AddStampListener listener) {
        mListener = listener;
        // Without a current stamp card only the size is passed, so the card starts with no stamps.
        if (data.getCurrentStampcard() != null) {
            mStampcardView.setup(data.getProgram().getStampCardSize(), data.getCurrentStampcard()
                    .getStamps(), this);
        } else {
            mStampcardView.setup(data.getProgram().getStampCardSize(), this);
        }
    }

    public interface AddStampListener {
        public void stampAddedToView(int stampPositionInCard);
    }
}
