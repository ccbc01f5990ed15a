/*
 * Shows the pairing-confirmation screen, where a finger image loops an animation of pressing the
 * terminal's key, and slides the finger away on request. onCreateView inflates the layout, swaps
 * the first "OK" in the hint text for a key image and waits for the first layout pass before
 * starting the loop, because the finger's travel comes from the measured size of the terminal
 * image. The loop lives in mTotalAnimation, which restarts itself when it ends. moveFingerAway and
 * onDestroyView both remove its listeners before cancelling. moveFingerAway then plays a slide-out
 * and notifies the caller's listener when that finishes.
 */
package de.raltenia.payment.ui.terminal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.talnetec.androidphone.R;

public class TerminalPairFragment extends Fragment {

    private View mFinger;
    /**
     * Null until the first layout pass and again after onDestroyView, which is why both stop paths
     * check it.
     */
    private AnimatorSet mTotalAnimation;

    /**
     * Callback for moveFingerAway, fired when the slide-out animation ends.
     */
    public interface FingerMovedAwayListener {
        void onFingerMovedAway();
    }

    public void moveFingerAway(final FingerMovedAwayListener listener) {
        if (mTotalAnimation != null) {
            // Cancelling an AnimatorSet reports onAnimationEnd to its listeners. Removing them
            // first keeps the loop listener from starting the set again.
            mTotalAnimation.removeAllListeners();
            mTotalAnimation.cancel();
        }
        Animation slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down_slow);
        // Keeps the finger in its slid-out position after the animation instead of letting it snap
        // back.
        slideAnim.setFillAfter(true);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                listener.onFingerMovedAway();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        // Uses a view animation on mFinger, separate from the loop's property animators. mFinger
        // is set in onCreateView, so this must not be called before the view exists.
        mFinger.startAnimation(slideAnim);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The instance is kept across configuration changes, while the view and the loop are
        // rebuilt here.
        setRetainInstance(true);

        final View view = inflater.inflate(R.layout.terminal_confirm_pairing, container, false);
        mFinger = view.findViewById(R.id.finger_image);
        final View terminal = view.findViewById(R.id.terminal_img);
        // Hidden until startFingerAnimation has set its offsets, so it does not show at its plain
        // layout position.
        mFinger.setVisibility(View.INVISIBLE);
        final TextView okText = (TextView) view.findViewById(R.id.confirm_pairing);
        putImageIntoText(okText);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first callback, so the loop starts once and not again on
                // every later layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Runs after layout, so terminal.getWidth and getHeight return measured sizes.
                startFingerAnimation(mFinger, terminal);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the loop from animating a destroyed view. Listeners are removed first for the same
        // reason as in moveFingerAway.
        if (mTotalAnimation != null) {
            mTotalAnimation.removeAllListeners();
            mTotalAnimation.cancel();
            mTotalAnimation = null;
        }
        super.onDestroyView();
    }

    private void putImageIntoText(final TextView okText) {
        // replace "OK" with image of pressed "ok" button
        String message = okText.getText().toString();
        // Only the first "OK" is replaced, and only with that exact case. Otherwise the text stays
        // unchanged.
        int okIndex = message.indexOf("OK");
        if (okIndex > -1) {
            ImageSpan imgSpan = new ImageSpan(getActivity(), R.drawable.boarding_check_key_single, ImageSpan.ALIGN_BASELINE);
            SpannableStringBuilder builder = new SpannableStringBuilder(message);
            // The span covers the two characters of "OK", so the image is drawn in their place.
            builder.setSpan(imgSpan, okIndex, okIndex + 2, 0);
            okText.setText(builder);
        }
    }

    /**
     * The finger starts offset by the terminal's full width and height and moves to 40% of the
     * width and 80% of the height. For a 200 by 300 terminal, it travels from (200, 300) to (80,
     * 240) and back.
     */
    private void startFingerAnimation(final View finger, final View terminal) {
        float maxTranslateX = ((float) terminal.getWidth());
        float maxTranslateY = ((float) terminal.getHeight());
        float fiftyPercentTranslateX = maxTranslateX * 0.4f;
        float fiftyPercentTranslateY = maxTranslateY * 0.8f;

        AnimatorSet fingerUp = new AnimatorSet();
        AnimatorSet fingerPress = new AnimatorSet();
        AnimatorSet fingerRelease = new AnimatorSet();
        AnimatorSet fingerDown = new AnimatorSet();
        fingerUp.setInterpolator(new AccelerateDecelerateInterpolator());
        fingerDown.setInterpolator(new AccelerateDecelerateInterpolator());

        // animate the finger
        ObjectAnimator fingerUpAnimationX = ObjectAnimator.ofFloat(finger, "translationX", maxTranslateX, fiftyPercentTranslateX);
        ObjectAnimator fingerUpAnimationY = ObjectAnimator.ofFloat(finger, "translationY", maxTranslateY, fiftyPercentTranslateY);
        fingerUpAnimationX.setDuration(2000);
        fingerUpAnimationY.setDuration(2000);
        fingerUp.playTogether(fingerUpAnimationX, fingerUpAnimationY);

        ObjectAnimator animationScaleX = ObjectAnimator.ofFloat(finger, "scaleX", 1f, 0.95f);
        ObjectAnimator animationScaleY = ObjectAnimator.ofFloat(finger, "scaleY", 1f, 0.95f);
        animationScaleX.setDuration(250);
        animationScaleY.setDuration(250);
        fingerPress.playTogether(animationScaleX, animationScaleY);

        ObjectAnimator animationScaleXUp = ObjectAnimator.ofFloat(finger, "scaleX", 0.95f, 1f);
        ObjectAnimator animationScaleYUp = ObjectAnimator.ofFloat(finger, "scaleY", 0.95f, 1f);
        animationScaleXUp.setDuration(250);
        animationScaleYUp.setDuration(250);
        fingerRelease.playTogether(animationScaleXUp, animationScaleYUp);
        // The 300 ms delay holds the pressed pose before release. One cycle lasts 2000 + 250 + 300
        // + 250 + 2000 = 4800 ms.
        fingerRelease.setStartDelay(300);

        ObjectAnimator fingerDownAnimationX = ObjectAnimator.ofFloat(finger, "translationX", fiftyPercentTranslateX, maxTranslateX);
        ObjectAnimator fingerDownAnimationY = ObjectAnimator.ofFloat(finger, "translationY", fiftyPercentTranslateY, maxTranslateY);
        fingerDownAnimationX.setDuration(2000);
        fingerDownAnimationY.setDuration(2000);
        fingerDown.playTogether(fingerDownAnimationX, fingerDownAnimationY);

        mTotalAnimation = new AnimatorSet();
        // Each stage starts when the one before it ends: move up, press, release, move back.
        mTotalAnimation.playSequentially(fingerUp, fingerPress, fingerRelease, fingerDown);
        mTotalAnimation.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Restarting on end loops forever, until moveFingerAway or onDestroyView removes this listener.
                mTotalAnimation.start();
            }

            @Override public void onAnimationCancel(final Animator animation) {
            }

            @Override public void onAnimationRepeat(final Animator animation) {
            }
        });

        // Shown only now, just before the loop starts.
        finger.setVisibility(View.VISIBLE);
        mTotalAnimation.start();
    }
}
