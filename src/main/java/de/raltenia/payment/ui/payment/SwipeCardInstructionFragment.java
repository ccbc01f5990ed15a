/*
 * Shows the swipe-card instruction screen: it inflates the layout and picks a terminal image from
 * the optional "terminal_type" argument using the inherited setDefaultTerminalImageForType. Each
 * time the fragment starts, a swipe animation is played on the card image. The animation's
 * listener swaps in a cross-fading card drawable at the start and on every repeat. The
 * package-visible instruction field is what InstructionTextUpdater writes into.
 */
package de.raltenia.payment.ui.payment;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.raltenia.payment.ui.DefaultAnimationListener;
import de.talnetec.androidphone.R;

public class SwipeCardInstructionFragment extends CardInstructionFragment {

    /**
     * Null until onCreateView runs; InstructionTextUpdater sets its text directly.
     */
    TextView instruction;
    private ImageView swipedCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_card_terminal, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.terminal);
        // Without the argument the terminal image stays as the layout defines it.
        if (getArguments() != null && getArguments().containsKey("terminal_type")) {
            TerminalType terminalType = (TerminalType) getArguments().getSerializable("terminal_type");
            setDefaultTerminalImageForType(terminalType, imageView);
        }

        swipedCard = (ImageView) view.findViewById(R.id.swiped_card);
        instruction = (TextView) view.findViewById(R.id.instruction_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.card_details_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Animation swipeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_card);
        swipeAnim.setAnimationListener(new StartFade());
        // Clears any running animation first, so each onStart restarts the swipe from the
        // beginning.
        swipedCard.clearAnimation();
        swipedCard.startAnimation(swipeAnim);
    }

    private class StartFade extends DefaultAnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            swapCard();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            swapCard();
        }

        private void swapCard() {
            // Skips the swap once the fragment is detached, because getResources() requires an
            // attached fragment.
            if (isAdded()) {
                // A new drawable is fetched on each call, so every repeat runs the 1500 ms
                // transition from its first layer.
                TransitionDrawable swapTransition = (TransitionDrawable) getResources().getDrawable(R.drawable.swap_card_m2f);
                swipedCard.setImageDrawable(swapTransition);
                swapTransition.startTransition(1500);
            }
        }
    }
}
