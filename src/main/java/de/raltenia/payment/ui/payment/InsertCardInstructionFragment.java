/*
 * Animates a card being inserted next to a terminal image. After the view's first layout, the card
 * fades in and then switches to a repeating upward translation. A "terminal_type" argument can
 * choose the terminal image. Pausing clears the card animation and sets a flag that stops the
 * fade-in's end handler from starting the loop. Resuming restarts the sequence only once the first
 * layout has happened.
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

import de.talnetec.androidphone.R;

public class InsertCardInstructionFragment extends CardInstructionFragment {

    private ImageView terminal;
    private ImageView card;

    /**
     * Flag to indicate if the ImageViews already have a valid size. Before this Flag is not
     * set, we are not able to translate the card Image to the given point
     */
    protected boolean hasLayoutSize = false;

    /**
     * Set in onPause and cleared in onResume; checked when the fade-in ends, so a paused fragment
     * does not start the repeating loop.
     */
    private boolean animationsPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.insert_card, container, false);

        card = (ImageView) v.findViewById(R.id.card_up_img);

        terminal = (ImageView) v.findViewById(R.id.terminal_img);

        // If a terminal type is given, show the matching terminal image
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("terminal_type")) {
            // Without this argument the terminal image from the layout stays as it is.
            TerminalType terminalType = (TerminalType) arguments.getSerializable("terminal_type");
            setDefaultTerminalImageForType(terminalType, terminal);
        }

        v.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so it starts the animation
                    // only once; later starts come from onResume.
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    hasLayoutSize = true;
                    startCardAnimation();
                }
            });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        animationsPaused = true;
        card.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.card_details_title);
        animationsPaused = false;
        // Before the first layout pass, the global layout listener starts the animation instead,
        // so onResume skips it here.
        if (hasLayoutSize) {
            startCardAnimation();
        }
    }

    protected void startCardAnimation() {

        Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentActivity activity = getActivity();
                // A detached fragment and a paused one both stop after the fade-in instead of
                // starting the loop.
                if (activity == null || animationsPaused) {
                    // The fragment may already be detached when the animation ends.
                    return;
                }
                Animation cardUp = AnimationUtils.loadAnimation(activity,
                    R.anim.translate_up_repeating);

                card.startAnimation(cardUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any earlier animation on the card is cleared before the fade-in begins, so each start
        // replays the whole sequence.
        card.clearAnimation();
        card.startAnimation(anim);
    }
}
