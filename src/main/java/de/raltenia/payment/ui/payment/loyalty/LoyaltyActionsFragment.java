/*
 * Shows a loyalty stamp-card screen in a ViewFlipper: child 0 is the stamp page, child 1 is shown
 * while a stamp is pending, and child 2 holds redeem selection, with the progress and redeem
 * content coming from view stubs. A stamp tap on AddStampView reaches stampAddedToView, which
 * forwards it to the activity's LoyaltyCapable and shows progress. The outcome comes back through
 * stampAddedCallback or addStampFailed. Redeem either calls doRedeem for one card or opens the
 * selection page, and redeemFailed re-enables the button. mLoyaltyData is replaced on each stamp
 * callback and saved across recreation.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.raltenia.payment.ui.capability.LoyaltyCapable;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.views.AddStampView;
import de.raltenia.payment.ui.views.LoyaltyRedeemView;
import de.raltenia.payment.ui.views.animation.CurvePathEvaluator;
import de.raltenia.payment.ui.views.animation.PathPoint;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyActionsFragment extends Fragment implements AddStampView.AddStampListener {

    public static final String TAG = LoyaltyActionsFragment.class.getSimpleName();

    /**
     * The argument key holds the initial data, and the saved key holds the data saved across
     * recreation. onCreateView reads the saved key whenever a saved state exists.
     */
    private static final String ARGS_LOYALTY_DATA = "loyalty_data";
    private static final String SAVED_LOYALTY_DATA = "saved_loyalty_data";

    private ViewFlipper mViewFlipper;
    private AddStampView mAddStampView;
    private ImageView mScreenshotHolder;
    private TextView mRedeemButton;
    private Button mContinueButton;
    private TextView mCollectedStampcards;
    private LoyaltyData mLoyaltyData;

    /**
     * The data is stored only when non-null, but onCreateView later dereferences it without a
     * check, so callers need to pass data.
     */
    public static LoyaltyActionsFragment newInstance(LoyaltyData data) {

        LoyaltyActionsFragment f = new LoyaltyActionsFragment();
        Bundle b = new Bundle();

        if (data != null) {
            b.putParcelable(ARGS_LOYALTY_DATA, data);
        }

        f.setArguments(b);

        return f;
    }

    /**
     * Returns to the stamp view and rolls back the stamp drawn before stampAddedToView. Redeem is
     * re-enabled only with at least one collected card.
     */
    public void addStampFailed() {
        mViewFlipper.setInAnimation(getActivity(), R.anim.stampcard_fade_in);
        mViewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

        // reset the animation in the add stamp view
        mViewFlipper.getChildAt(0).clearAnimation();

        // Leaves the progress page that stampAddedToView opened and returns to the stamp page.
        mViewFlipper.setDisplayedChild(0);
        mAddStampView.rollbackStamp();

        if (mLoyaltyData.getCustomer().getCollectedCards().size() > 0)
            mRedeemButton.setEnabled(true);
    }

    /**
     * Reaches the LoyaltyCapable through the hosting PaymentActivity. It returns null when the
     * fragment is detached and throws a RuntimeException when the host is another activity type.
     * Callers invoke methods on the result directly.
     */
    private LoyaltyCapable getLoyaltyCapable() {
        LoyaltyCapable i = null;
        if (getActivity() != null) {
            try {
                i = ((PaymentActivity) getActivity()).getLoyaltyFragmentState();
            } catch (ClassCastException e) {
                throw new RuntimeException("Activity must have a member of type LoyaltyCapable");
            }
        }
        return i;
    }

    private LoyaltyData getLoyaltyData() {
        return mLoyaltyData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.loyalty_actions, container, false);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mAddStampView = (AddStampView) view.findViewById(R.id.add_stamp_view);
        mRedeemButton = (TextView) view.findViewById(R.id.redeem_button);
        // Sets the plain label before the data is read. A count suffix appears only once the
        // redeem page reports a selection.
        setRedeemButtonText(0);
        mContinueButton = (Button) view.findViewById(R.id.continue_button);

        // hide the header of the screen on small screens
        int screenSize = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small screens drop the in-layout header and show the program title in the support action
        // bar instead, which requires an AppCompatActivity host.
        if (screenSize < Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setTitle(getResources().getString(R.string.loyalty_program));
        }

        // get the loyalty data
        LoyaltyData loyaltyData;
        // A recreated fragment uses the saved data, which includes any data replaced by
        // stampAddedCallback, rather than the original arguments.
        if (savedInstanceState == null) {
            loyaltyData = getArguments().getParcelable(ARGS_LOYALTY_DATA);
        } else {
            loyaltyData = savedInstanceState.getParcelable(SAVED_LOYALTY_DATA);
        }

        setLoyaltyData(loyaltyData);

        // A missing customer counts as zero collected cards, so redeem starts disabled.
        int collectedCards = 0;
        if (loyaltyData.getCustomer() != null) {
            collectedCards = loyaltyData.getCustomer().getCollectedCards().size();
        }

        mCollectedStampcards = (TextView) view.findViewById(R.id.collected_stampcards);
        updateCollectedCardsText(collectedCards);

        if (collectedCards <= 0)
            mRedeemButton.setEnabled(false);
        else
            mRedeemButton.setEnabled(true);

        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRedeemButton.setEnabled(false);
                LoyaltyData l = getLoyaltyData();
                // With more than one card the user picks how many to redeem on the selection page.
                // With exactly one, a single card is redeemed directly and the button stays
                // disabled until redeemFailed re-enables it.
                if (l.getCustomer().getCollectedCards().size() > 1) {
                    showRedeemView();
                } else {
                    getLoyaltyCapable().doRedeem(1);
                    mRedeemButton.setEnabled(false);
                }
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoyaltyCapable().finishLoyalty();
            }
        });

        // Registers this fragment as the AddStampListener, so stamp taps come back through
        // stampAddedToView.
        mAddStampView.setup(loyaltyData, LoyaltyActionsFragment.this);


        // set loyalty info text source data from the loyalty program
        TextView reward = (TextView) view.findViewById(R.id.loyalty_reward);

        // The reward text is formatted with the program's stamp card size.
        reward.setText(getString(R.string.loyalty_reward, loyaltyData.getProgram().getStampCardSize()));

        TextView description = (TextView) view.findViewById(R.id.loyalty_description);
        description.setText(loyaltyData.getProgram().getDescription());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current data, possibly replaced since creation, so onCreateView restores the
        // latest state.
        outState.putParcelable(SAVED_LOYALTY_DATA, mLoyaltyData);
        super.onSaveInstanceState(outState);
    }

    public void redeemFailed() {
        mRedeemButton.setEnabled(true);
    }

    private void setLoyaltyData(LoyaltyData data) {
        mLoyaltyData = data;
    }

    /**
     * Builds the label from the redeem text, then a count such as " 3 x" only on large or bigger
     * screens with a non-zero count, then a trailing space. That last character is drawn as the
     * present image, and all characters before it are centred. For example, count 3 on a large
     * screen gives the redeem text plus " 3 x " with the final space shown as the image.
     */
    private void setRedeemButtonText(int stampcardsToRedeem) {

        int screenSize = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        ImageSpan page = new ImageSpan(getActivity(), R.drawable.present);

        SpannableStringBuilder ss = new SpannableStringBuilder(getActivity().getString(R.string.loyalty_redeem));

        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE && stampcardsToRedeem != 0) {
            ss.append(" " + stampcardsToRedeem + " x");
        }

        ss.append(" ");
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(page, ss.length() - 1, ss.length(), 0); // add image

        mRedeemButton.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void showProgress() {
        ProgressBar spinner = (ProgressBar) getView().findViewById(R.id.progress);

        // The spinner exists only after the stub has been inflated once. Later calls find it
        // directly and skip the tinting.
        if (spinner == null) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.progress_view_stub);
            View inflated = stub.inflate();
            spinner = (ProgressBar) inflated.findViewById(R.id.progress);
            spinner.getIndeterminateDrawable().setColorFilter(this.getResources()
                    .getColor(R.color.talnetec_blue), PorterDuff.Mode.MULTIPLY);
        }

        mViewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.stampcard_fade_out);

        mViewFlipper.setDisplayedChild(1);
    }

    /**
     * Switches to child 2 with the selection view. When the outgoing page finishes fading, the
     * button is enabled and labelled with a count of 1.
     */
    private void showRedeemView() {
        mViewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);

        Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRedeemButton.setEnabled(true);
                setRedeemButtonText(1);
            }
        });
        mViewFlipper.setOutAnimation(out);

        ViewStub stub = (ViewStub) getView().findViewById(R.id.redeem_view_stub);
        stub.inflate();

        final LoyaltyRedeemView redeemView = (LoyaltyRedeemView) getView().findViewById(R.id.redeem_view);

        LoyaltyData loyaltyData = getLoyaltyData();
        redeemView.setup(loyaltyData);

        // Each selection change relabels the button with the new count and disables it at zero, so
        // an empty selection cannot be redeemed.
        redeemView.setSelectionChangedListener(new LoyaltyRedeemView.SelectionChangedListener() {
            @Override
            public void onRedeemStampcardCountChanged(int newCount) {

                setRedeemButtonText(newCount);

                if (newCount == 0)
                    mRedeemButton.setEnabled(false);
                else
                    mRedeemButton.setEnabled(true);
            }
        });
        mViewFlipper.setDisplayedChild(2);

        // Replaces the listener set in onCreateView, so later taps redeem the count selected on
        // this page instead of choosing between the page and a single card.
        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRedeemButton.setEnabled(false);
                getLoyaltyCapable().doRedeem(redeemView.getCardsToRedeemCount());
            }
        });
    }


    /**
     * Adopts target as the current data, so later redeem checks and saved state use the updated
     * card counts.
     */
    public void stampAddedCallback(LoyaltyData target) {

        setLoyaltyData(target);

        // When the current card has no stamps, the previous card image flies into the
        // collected-cards counter, which then shows the new count.
        if (target.getCurrentStampcard().getStamps().isEmpty()) {
            int cardCount = target.getCustomer().getCollectedCards().size();
            clearStampcardWithAnimation(cardCount);
        }

        // With at least one collected card, redeem becomes available, the touch hint is hidden,
        // and continue gets the skip-redeem label.
        if (target.getCustomer().getCollectedCards().size() >= 1) {
            View view = mViewFlipper.getChildAt(0);

            view.clearAnimation();
            mViewFlipper.getChildAt(0).findViewById(R.id.textview_touch_to_receive_stamp).setVisibility(View.INVISIBLE);

            // Update the redeem button once a card has been filled
            mRedeemButton.setEnabled(true);
            mContinueButton.setText(R.string.loyalty_skip_redeem);
        } else {
            mContinueButton.setText(R.string.continue_button);
        }

        // Returns from the progress page to the stamp page.
        mViewFlipper.setInAnimation(getActivity(), R.anim.stampcard_fade_in);
        mViewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

        mViewFlipper.setDisplayedChild(0);
    }

    @Override
    public void stampAddedToView(int cardNumber) {
        // Redeem stays disabled while the stamp is pending. addStampFailed or stampAddedCallback
        // re-enable it.
        mRedeemButton.setEnabled(false);
        getLoyaltyCapable().addStamp(cardNumber);
        showProgress();
    }

    /**
     * Empty listener, so the animation listener below only overrides onAnimationEnd.
     */
    private static class AnimatorListenerAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Takes a screenshot of the card, clears the real card, and overlays the screenshot at the
     * card's top. The screenshot shrinks to nothing, rotates 160 degrees and moves toward the
     * centre of the counter over 600 ms, after a 250 ms delay. The counter then scales back from
     * double size.
     */
    private void clearStampcardWithAnimation(final int collectedCardsCount) {
        // The anchor point for the bezier curve used to animate the falling stampcard
        final float veraticalCardMoveFactor = 0.1f;
        // The anchor point for the bezier curve used to animate the falling stampcard
        final float verticalControlCardMoveFactor = 0.1f;
        // The anchor point for the bezier curve used to animate the falling stampcard
        final float horizontalStartCardMoveFactor = 1.25f;
        // The anchor point for the bezier curve used to animate the falling stampcard
        final float horizontalEndCardMoveFactor = 1.9f;

        mScreenshotHolder = (ImageView) getView().findViewById(R.id.screen_shot_holder);

        // take the screenshot
        Bitmap b = mAddStampView.getStampcardScreenshot();
        mAddStampView.clearStampcard();
        mScreenshotHolder.setImageBitmap(b);
        Rect r = mAddStampView.getStampCardDimensions();

        // set the margins of the view to the dimensions of the stampcard
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mScreenshotHolder.getLayoutParams();
        // Only the top margin is matched to the card. Horizontal placement comes from the layout,
        // and the move offsets are measured from it.
        params.topMargin = r.top;
        mScreenshotHolder.setLayoutParams(params);

        mScreenshotHolder.setVisibility(View.VISIBLE);

        ObjectAnimator titleAnimatorX = ObjectAnimator.ofFloat(mScreenshotHolder,
                "scaleY", 1.0f, 0.0f);

        ObjectAnimator titleAnimatorY = ObjectAnimator.ofFloat(mScreenshotHolder,
                "scaleX", 1.0f, 0.0f);

        ObjectAnimator titleAnimatorRotation = ObjectAnimator.ofFloat(mScreenshotHolder,
                "rotation", 0.0f, 160.0f);


        // These are offsets from the screenshot to the counter centre. With counter left 100 and
        // width 40, and card left 20 and right 300, diffX = 120 - 20 - 150 = -50. With counter top
        // 10, height 20 and card bottom 400, diffY = 20 - 200 = -180.
        float diffX = (mCollectedStampcards.getLeft() + mCollectedStampcards.getWidth() / 2) - r.left - (r.right / 2);
        float diffY = (mCollectedStampcards.getTop() + mCollectedStampcards.getHeight() / 2) - r.bottom / 2;

        // Build an animation to move the stamp board in a curving trajectory achieved
        // by using a bezier curve and animations tageting the translational properties ofthe views.
        final AnimatorSet animatorSet = new AnimatorSet();

        // From Honeycomb on, the move follows a curve whose control points are scaled from diffX,
        // applied through setScreenshotLocation. With diffX -50 the control points are (-62.5, -5)
        // and (-95, -5), and the end is (diffX, diffY). Older versions move in a straight line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            List<PathPoint> points = new ArrayList<PathPoint>();
            PathPoint pathPoint1 = PathPoint.moveTo(0, 0);
            PathPoint pathPoint2 = PathPoint.curveTo(diffX * horizontalStartCardMoveFactor, diffX * veraticalCardMoveFactor,
                    diffX * horizontalEndCardMoveFactor, diffX * verticalControlCardMoveFactor, diffX, diffY);
            points.add(pathPoint1);
            points.add(pathPoint2);

            // For this animation we create a custom ObjectAnimator which takes the Views coordinates as it's parameters
            ObjectAnimator moveCard = ObjectAnimator.ofObject(this, "screenshotLocation", new CurvePathEvaluator(), points.toArray());

            animatorSet.playTogether(titleAnimatorX, titleAnimatorY, titleAnimatorRotation, moveCard);
        } else {

            // Create an classical linear animation from the source to the target position using translational properties
            ObjectAnimator animateTranslationX = ObjectAnimator.ofFloat(mScreenshotHolder, "translationX", 0.0f, diffX);
            // Given a single value, translationY animates from its current value to diffY.
            ObjectAnimator animateTranslationY = ObjectAnimator.ofFloat(mScreenshotHolder, "translationY", diffY);

            animatorSet.playTogether(titleAnimatorX, titleAnimatorY, titleAnimatorRotation, animateTranslationX, animateTranslationY);
        }
        animatorSet.setInterpolator(new LinearInterpolator());

        final long animationLength = 600;
        animatorSet.setDuration(animationLength);
        // After the flight, the counter shows the new count, the screenshot bitmap is recycled,
        // and the holder is cleared and hidden so it no longer covers the card.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {

                updateCollectedCardsText(collectedCardsCount);
                BitmapDrawable b = (BitmapDrawable) mScreenshotHolder.getDrawable();
                Bitmap lastDrawnBitmap = b.getBitmap();
                lastDrawnBitmap.recycle();
                mScreenshotHolder.setImageDrawable(null);
                mScreenshotHolder.setVisibility(View.GONE);
            }
        });

        // afterwards animate the number on the collected stamps title to increment
        AnimatorSet scaleStampCardTitle = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mCollectedStampcards, "scaleY", 2.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mCollectedStampcards, "scaleX", 2.0f, 1.0f);
        scaleStampCardTitle.playTogether(scaleX, scaleY);
        scaleStampCardTitle.setDuration(animationLength).setInterpolator(new OvershootInterpolator());


        AnimatorSet set = new AnimatorSet();
        // The flight runs first and the counter pop second, both after the 250 ms start delay.
        set.playSequentially(animatorSet, scaleStampCardTitle);
        set.setStartDelay(250);
        set.start();
    }

    /**
     * Setter of the screenshotLocation property that moveCard animates: moves the screenshot by
     * the point's offsets.
     */
    public void setScreenshotLocation(PathPoint location) {
        mScreenshotHolder.setTranslationX(location.getX());
        mScreenshotHolder.setTranslationY(location.getY());
    }

    private void updateCollectedCardsText(int collectedCardsCount) {
        mCollectedStampcards.setText(" " + Integer.toString(collectedCardsCount));
    }

}
