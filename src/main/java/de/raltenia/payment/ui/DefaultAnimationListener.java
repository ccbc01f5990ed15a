package de.raltenia.payment.ui;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so subclasses override only the ones they need.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        // intentionally empty
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // intentionally empty
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // intentionally empty
    }
}
