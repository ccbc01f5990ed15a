/*
 * Lets the user choose how many full stamp cards to redeem by moving cards between two stacks.
 * Tapping the collected stack moves its top card onto the redeem stack, and tapping the redeem
 * stack moves one back. Each move updates the count text, flips the switcher between its empty and
 * non-empty child, and reports the new count to the listener if one is set. setup fills both
 * stacks from the customer's collected cards; with exactly one card it hides the picker and fixes
 * the count at one.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.raltenia.payment.ui.data.LoyaltyData;
import de.talnetec.androidphone.R;

public class LoyaltyRedeemView extends RelativeLayout {

    private BunchOfStampcardsView mCardsToRedeemedView;
    private BunchOfStampcardsView mCollectedCardsView;

    private TextView mCardsToRedeemText;
    private ViewSwitcher mRedeemCardSwitcher;

    private Context mContext;

    private SelectionChangedListener mListener;
    /**
     * Set by setup when the customer has exactly one collected card, in which case
     * getCardsToRedeemCount reports 1 whatever the redeem stack holds.
     */
    private boolean isSingleCardReedeem;

    public LoyaltyRedeemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoyaltyRedeemView(Context context) {
        super(context);
        init(context);
    }

    protected void addCardToRedeemList() {
        // Counts come from the displayed children, and each stack shows at most its maximum number
        // of cards, so the redeemable count is bounded by what the collected stack displays.
        if (mCollectedCardsView.getChildCount() != 0) {
            mCollectedCardsView.removeCard();
            // Moved cards change image: full on the redeem stack, not full on the collected stack.
            mCardsToRedeemedView.addCard(R.drawable.point_card_full);
            mCardsToRedeemText.setText(mContext.getString(R.string.loyalty_redeemed_cards,
                    mCardsToRedeemedView.getChildCount()));
            // Only the first card moved switches the view, when the count goes from 0 to 1;
            // removeCardFromRedeemList switches back when the count drops to 0.
            if (mCardsToRedeemedView.getChildCount() == 1) {
                mRedeemCardSwitcher.setDisplayedChild(1);
            }

            if (mListener != null) {
                mListener.onRedeemStampcardCountChanged(mCardsToRedeemedView.getChildCount());
            }
        }
    }

    public int getCardsToRedeemCount() {
        if (isSingleCardReedeem) {
            return 1;
        }
        return mCardsToRedeemedView.getChildCount();
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loyalty_redeem, this);
        mCardsToRedeemedView = (BunchOfStampcardsView) view.findViewById(R.id.cards_to_redeem);
        mCardsToRedeemedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCardFromRedeemList();
            }
        });

        mCardsToRedeemText = (TextView) view.findViewById(R.id.redeemed_text);
        mCardsToRedeemText.setText(mContext.getString(R.string.loyalty_redeemed_cards, 0));

        mCollectedCardsView = (BunchOfStampcardsView) view.findViewById(R.id.collected_cards);
        mCollectedCardsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardToRedeemList();
            }
        });

        mRedeemCardSwitcher = (ViewSwitcher) view.findViewById(R.id.redeem_cards_switcher);
    }

    protected void removeCardFromRedeemList() {
        if (mCardsToRedeemedView.getChildCount() != 0) {
            mCollectedCardsView.addCard(R.drawable.point_card_not_full);
            mCardsToRedeemedView.removeCard();
            mCardsToRedeemText.setText(mContext.getString(R.string.loyalty_redeemed_cards,
                    mCardsToRedeemedView.getChildCount()));
            if (mCardsToRedeemedView.getChildCount() == 0) {
                mRedeemCardSwitcher.setDisplayedChild(0);
            }

            if (mListener != null) {
                mListener.onRedeemStampcardCountChanged(mCardsToRedeemedView.getChildCount());
            }
        }
    }

    public void setSelectionChangedListener(SelectionChangedListener listener) {
        mListener = listener;
    }

    public void setup(LoyaltyData data) {
        // A null customer falls to the else branch here and counts as zero collected cards below.
        if (data.getCustomer() != null && data.getCustomer().getCollectedCards().size() == 1) {
            findViewById(R.id.redeem_container).setVisibility(INVISIBLE);
            findViewById(R.id.redeem_instruction_text).setVisibility(INVISIBLE);
            isSingleCardReedeem = true;
        } else {
            findViewById(R.id.redeem_container).setVisibility(VISIBLE);
            findViewById(R.id.redeem_instruction_text).setVisibility(VISIBLE);
            isSingleCardReedeem = false;
        }

        int collectedCardCount = 0;
        if (data.getCustomer() != null) {
            collectedCardCount = data.getCustomer().getCollectedCards().size();
        }

        // With several cards one is preselected. For 4 collected cards the redeem stack shows 1
        // and the collected stack 3; for 8, the 7 cards requested for the collected stack are
        // capped at its maximum.
        if (collectedCardCount > 1) {
            mCardsToRedeemedView.setupUI(1, R.drawable.point_card_full);
            collectedCardCount--;
            mCardsToRedeemText.setText(mContext.getString(R.string.loyalty_redeemed_cards, 1));
            mRedeemCardSwitcher.setDisplayedChild(1);
        }
        // With exactly one card the collected stack still shows it while the redeem container is
        // hidden; with none the stack is emptied.
        mCollectedCardsView.setupUI(collectedCardCount, R.drawable.point_card_not_full);
    }

    public interface SelectionChangedListener {
        public void onRedeemStampcardCountChanged(int cardsToRedeem);
    }
}
