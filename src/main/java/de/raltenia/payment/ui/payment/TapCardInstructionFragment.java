/*
 * Shows the card-tap instruction screen and loops two card animations. The NFC card image plays a
 * diagonal fade. When that ends, the other card image plays an upward fade, and its end starts the
 * NFC card again. The loop begins only after the first layout pass, or on resume once a layout has
 * happened. onPause sets a shared flag and clears both animations so that neither end callback
 * restarts the chain. tapFailed swaps the instruction text in place.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnetec.androidphone.R;

public class TapCardInstructionFragment extends CardInstructionFragment {

    private ImageView card;

    private ImageView nfcCard;

    private TextView instruction;

    /**
     * Becomes true once, after the first global layout, so onResume knows whether the view is
     * ready to animate.
     */
    protected boolean hasLayoutSize;

    /**
     * Read by both animation end listeners. While true, an ending animation does not start its
     * partner, which breaks the loop.
     */
    private boolean animationsPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tap_insert_card, container, false);

        card = (ImageView) view.findViewById(R.id.card_up_img);
        nfcCard = (ImageView) view.findViewById(R.id.nfc_card_img);
        instruction = (TextView) view.findViewById(R.id.instruction_text);

        // Finds the same instruction view again by the same id and sets the initial text on it.
        TextView terminal = (TextView) view.findViewById(R.id.instruction_text);
        terminal.setText(R.string.tap_insert_card);

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removes the listener before starting, so only the first layout pass
                        // starts the loop; later layout passes would otherwise start it again each
                        // time.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        hasLayoutSize = true;
                        startNfcCardAnimation();
                    }

                });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before the animations are cleared, so any end callback that arrives
        // afterwards sees the paused state and does not restart the chain.
        animationsPaused = true;
        card.clearAnimation();
        nfcCard.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.card_details_title);
        animationsPaused = false;
        // Before the first layout pass, the global layout listener starts the loop instead, so
        // only a view that was already laid out is restarted here.
        if (hasLayoutSize) {
            startNfcCardAnimation();
        }
    }

    private void startCardAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_up_fade_repeat);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final FragmentActivity activity = getActivity();
                // Skips the restart once the fragment has no activity, because loading the next
                // animation needs the activity as its context.
                if (activity != null && !animationsPaused) {
                    startNfcCardAnimation();
                }
            }
        });
        // Drops whatever animation this image still holds, so only the new one runs on it.
        card.clearAnimation();
        card.startAnimation(animation);
    }

    private void startNfcCardAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_diagonal_fade);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final FragmentActivity activity = getActivity();
                // Same guard as the other end listener. The two listeners together form the
                // alternating loop.
                if (activity != null && !animationsPaused) {
                    startCardAnimation();
                }
            }
        });
        nfcCard.clearAnimation();
        nfcCard.startAnimation(animation);
    }

    /**
     * Replaces the instruction text with the failure message. The animation loop keeps running.
     */
    public void tapFailed() {
        instruction.setText(R.string.tap_failed);
    }

}
