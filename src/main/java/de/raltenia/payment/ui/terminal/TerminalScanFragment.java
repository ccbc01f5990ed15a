/*
 * Shows the terminal pairing screen, where an animated finger presses a key on a terminal image in
 * a loop, while a Bluetooth scan looks for devices whose names the Adyen library accepts.
 * onActivityCreated injects the fragment through its host activity and then starts the scan.
 * TerminalScanSubscriber receives results through a weak reference. Each found device goes through
 * handleUiAction, which queues it while the fragment is paused and otherwise calls
 * notifyActivityOnFoundDevice, which stops scan and animation and hands the device to
 * TerminalManagementActivity. A scan error switches the screen to a rescan state with a button
 * that restarts both. The host must implement InjectCapable and be an AppCompatActivity and a
 * TerminalManagementActivity.
 */
package de.raltenia.payment.ui.terminal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.raltenia.payment.logic.terminal.BluetoothDeviceScanner;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.CountDownTimerController;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionBuffer;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.functions.Action0;

public class TerminalScanFragment extends Fragment {

    /**
     * Package-private so the inject adapter can assign it directly; both injected fields stay null
     * until onActivityCreated has called inject.
     */
    @Inject
    AdyenTerminalLibrary mAdyenTerminalLibrary;
    @Inject
    BluetoothDeviceScanner mBluetoothDeviceScanner;

    /**
     * Open from onPause until onResume; while it is open, handleUiAction queues actions instead of
     * running them.
     */
    private UiActionBuffer<TerminalScanFragment> mActionBuffer = UiActionBuffer.newFragmentBuffer();
    /**
     * Holds the full sequence started by startPairingAnimation; mFingerPress, mHandAnimation and
     * mFingerOut below are parts of it, kept so that cancelAnimation can stop each one.
     */
    private AnimatorSet mAnimation;
    private AnimatorSet mFingerPress;

    private AnimatorSet mHandAnimation;
    private AnimatorSet mFingerOut;
    private View mFinger;
    private TextView mInstructionText;
    private ImageView mTerminal;
    private Button mScanForDevices;

    /**
     * Started when the finger has pressed the key, and stopped by cancelAnimation; it drives the
     * time indicator found in onCreateView.
     */
    private CountDownTimerController mPressButtonCountDownTimer;
    /**
     * The only live scan; every new scan, a found device and onDestroyView unsubscribe it.
     */
    private Subscription mScanSubscription;

    /**
     * Reached from the subscriber's onError: it stops all animations and shows the failed terminal
     * image, the no-terminals text and the rescan button.
     */
    private void askForRescan() {
        cancelAnimation();
        // visual manipulation to ask for a new scan
        mScanForDevices.setVisibility(View.VISIBLE);
        // get rid of finger
        mFinger.setAnimation(null);
        // Clearing the view Animation first drops a slide-out left attached by
        // notifyActivityOnFoundDevice before the finger is hidden.
        mFinger.setVisibility(View.GONE);
        mTerminal.setImageResource(R.drawable.boarding_general_failed);

        mInstructionText.setText(R.string.no_terminals_found);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A retained instance keeps the injected fields, the scan subscription and the action
        // buffer across configuration changes, while this method rebuilds the views.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.terminal_scan_terminals, container, false);
        mInstructionText = (TextView) view.findViewById(R.id.terminal_instruction);
        mFinger = view.findViewById(R.id.finger_image);
        mTerminal = (ImageView) view.findViewById(R.id.terminal_image);
        mScanForDevices = (Button) view.findViewById(R.id.scan_devices_button);
        final ViewGroup timeIndicator = (ViewGroup) view.findViewById(R.id.time_indicator);
        final TextSwitcher textSwitcher = (TextSwitcher) timeIndicator.
                findViewById(R.id.seconds_indicator);
        final ProgressBar progressBar = (ProgressBar) timeIndicator.
                findViewById(R.id.progress_indicator);
        // The controller gets the indicator group plus its seconds switcher and progress bar, so
        // it can update all three while it counts.
        mPressButtonCountDownTimer = new CountDownTimerController(timeIndicator, progressBar,
                textSwitcher);

        mTerminal.setKeepScreenOn(true);

        // createTerminalAnimation reads the terminal's width and height, which are zero before
        // layout, so the first animation waits for the first pre-draw. The listener removes itself
        // so it runs once, and returning false skips that one frame.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        Log.d(TerminalScanFragment.class.getSimpleName(), "start animation");
                        startPairingAnimation();
                        return false;
                    }
                });
        // Used after askForRescan: it restarts the animation and the scan and puts back the
        // instruction text that askForRescan replaced.
        mScanForDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start animation again the same way as on first start
                view.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                view.getViewTreeObserver().removeOnPreDrawListener(this);
                                Log.d(TerminalScanFragment.class.getSimpleName(), "start animation");
                                startPairingAnimation();
                                return false;
                            }
                        });
                startPairingAnimation();

                startBackgroundScan();
                setupInstructionText();
            }
        });

        setupInstructionText();

        // The cast requires an AppCompatActivity host; the up arrow is enabled only when it has an
        // action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Throws IllegalArgumentException for a host without InjectCapable. Injection has to come
        // before startBackgroundScan, which uses both injected fields.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
        final InjectCapable injectable = (InjectCapable) activity;
        injectable.inject(this);
        // onActivityCreated runs after onCreateView, so the button hidden by startBackgroundScan
        // already exists.
        startBackgroundScan();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Closing first makes later scan results run at once in handleUiAction; popAll is then
        // handed this fragment for the actions queued while paused.
        mActionBuffer.close();
        mActionBuffer.popAll(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, found devices are queued, so that no activity callback runs on a fragment
        // that is not resumed.
        mActionBuffer.open();

    }

    @Override
    public void onDestroyView() {
        cancelAnimation();
        super.onDestroyView();

        // Stops the scan so its subscriber does not call askForRescan or queue actions for views
        // that are gone.
        if (mScanSubscription != null) {
            mScanSubscription.unsubscribe();
        }
    }

    /**
     * Every found device comes through here: it is queued while the buffer is open and run at once
     * on this fragment otherwise.
     */
    private void handleUiAction(UiAction<TerminalScanFragment> action) {
        if (mActionBuffer.isOpen()) {
            mActionBuffer.push(action);
        } else {
            action.call(this);
        }
    }

    /**
     * Listeners are removed before each cancel, because a cancelled AnimatorSet still reports its
     * end. Left in place, the press set would start the countdown, and the release set would
     * restart mHandAnimation. The null checks cover calls made before any animation was built. The
     * finger's parent must be a RelativeLayout, and it is invalidated so the cancelled state is
     * drawn.
     */
    private void cancelAnimation() {

        if (mAnimation != null) {
            mAnimation.removeAllListeners();
            mAnimation.cancel();
        }
        if (mFingerPress != null) {
            mFingerPress.removeAllListeners();
            mFingerPress.cancel();
        }
        if (mHandAnimation != null) {
            mHandAnimation.removeAllListeners();
            mHandAnimation.cancel();
        }
        if (mFingerOut != null) {
            mFingerOut.removeAllListeners();
            mFingerOut.cancel();
        }
        if (mPressButtonCountDownTimer != null) {
            mPressButtonCountDownTimer.stop();
        }

        ((RelativeLayout) mFinger.getParent()).invalidate();

    }

    /**
     * Run as a UiAction from the subscriber; unsubscribing first stops further devices from
     * arriving while this one is handled.
     */
    public void notifyActivityOnFoundDevice(final BluetoothDevice device) {
        if (mScanSubscription != null) {
            mScanSubscription.unsubscribe();
        }
        cancelAnimation();
        //send found terminal to activity.

        //get finger out of the way first
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API level 11 the device is passed on at once; from 11 on, the finger slides out
        // first and the activity is called only when that animation ends.
        if (sdkVersion < 11) {
            //no animation when not supported
            ((TerminalManagementActivity) getActivity()).onTerminalFound(device);
        } else {
            Animation tranOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_down_slow);
            // fillAfter keeps the finger where the slide-out ends instead of snapping it back
            // before the hand-off.
            tranOut.setFillAfter(true);
            tranOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((TerminalManagementActivity) getActivity()).onTerminalFound(device);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFinger.startAnimation(tranOut);
        }
    }

    /**
     * The text resource must be set before the call below, which rebuilds it with key images.
     */
    private void setupInstructionText() {
        mInstructionText.setText(R.string.terminal_connect_instruction);
        putImageIntoInstructionText(mInstructionText);
    }

    /**
     * Only the first "0" and the first "OK" are replaced, covering 1 and 2 characters; a missing
     * token gives -1 and is skipped. For "Press 0 then OK", the zero image covers [6,7) and the
     * check image covers [13,15).
     */
    private void putImageIntoInstructionText(TextView instructionText) {
        String originalText = instructionText.getText().toString();
        int zeroStart = originalText.indexOf("0");
        int okStart = originalText.indexOf("OK");
        SpannableStringBuilder string = new SpannableStringBuilder(originalText);
        if (zeroStart > -1) {
            ImageSpan imageSpan = new ImageSpan(
                    getActivity(),
                    R.drawable.boarding_zerokey,
                    ImageSpan.ALIGN_BASELINE);
            string.setSpan(imageSpan, zeroStart, zeroStart + 1, 0);
        }

        if (okStart > -1) {
            ImageSpan imageSpan = new ImageSpan(
                    getActivity(),
                    R.drawable.boarding_check_key_single,
                    ImageSpan.ALIGN_BASELINE);
            string.setSpan(imageSpan, okStart, okStart + 2, 0);
        }
        instructionText.setText(string);
    }

    /**
     * x and y are fractions of the terminal's size that give the point where the finger stops, so
     * the view must be laid out first. With 0.14 and 0.77 on a 500×800 terminal, the finger moves
     * from a translation of (500,800) to (70,616) over 2000 ms. The sequence waits 3000 ms, shows
     * the finger, moves it up and presses it to 95% scale in 250 ms. A countdown then starts; when
     * it ends the finger lets go and moves back, and mHandAnimation starts again, making a loop.
     */
    private AnimatorSet createTerminalAnimation(
            final View finger,
            final ImageView terminal,
            final float x,
            final float y) {

        final float elementMaxWidth = terminal.getWidth();
        final float elementMaxHeight = terminal.getHeight();
        final float yDelta = y * elementMaxHeight;
        final float xDelta = x * elementMaxWidth;
        // Started at once so the finger stays transparent through the 3000 ms delay before fadeIn.
        AnimatorSet fadeInOutInvisible = makeViewsInvisible(finger);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(finger, "alpha", 0, 1f);
        fadeIn.setDuration(0);

        final AnimatorSet fingerUp = new AnimatorSet();
        // Replaced on every call, so cancelAnimation reaches only the latest press.
        mFingerPress = new AnimatorSet();
        fingerUp.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator fingerUpH = ObjectAnimator.ofFloat(finger, "translationX",
                elementMaxWidth, xDelta);
        ObjectAnimator fingerUpV = ObjectAnimator.ofFloat(finger, "translationY",
                elementMaxHeight, yDelta);
        fingerUpH.setDuration(2000);
        fingerUpV.setDuration(2000);
        fingerUp.playTogether(fingerUpH, fingerUpV);

        ObjectAnimator fingerPressDownH = ObjectAnimator.ofFloat(finger, "scaleX", 1f, 0.95f);
        ObjectAnimator fingerPressDownV = ObjectAnimator.ofFloat(finger, "scaleY", 1f, 0.95f);
        fingerPressDownH.setDuration(250);
        fingerPressDownV.setDuration(250);

        AnimatorListenerAdapter countDownListener = new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(final Animator animation) {

                if (mPressButtonCountDownTimer != null) {
                    // The callback runs when the countdown finishes and builds the release: scale
                    // back to 1 in 250 ms, then move back to the start over 2000 ms.
                    mPressButtonCountDownTimer.start(5, new Action0() {
                        @Override
                        public void call() {
                            AnimatorSet fingerPressUp = new AnimatorSet();
                            ObjectAnimator fingerPressUpH = ObjectAnimator.
                                    ofFloat(finger, "scaleX", 0.95F, 1f);
                            ObjectAnimator fingerPressUpV =
                                    ObjectAnimator.ofFloat(finger, "scaleY", 0.95F, 1f);
                            fingerPressUpH.setDuration(250);
                            fingerPressUpV.setDuration(250);
                            fingerPressUp.playTogether(fingerPressUpH, fingerPressUpV);

                            AnimatorSet fingerDown = new AnimatorSet();
                            fingerDown.setInterpolator(new AccelerateDecelerateInterpolator());
                            ObjectAnimator fingerDownH = ObjectAnimator.
                                    ofFloat(finger, "translationX", xDelta, elementMaxWidth);
                            ObjectAnimator fingerDownV = ObjectAnimator.
                                    ofFloat(finger, "translationY", yDelta, elementMaxHeight);
                            fingerDownH.setDuration(2000);
                            fingerDownV.setDuration(2000);
                            fingerDown.playTogether(fingerDownH, fingerDownV);

                            // the finger releases the key and moves back down
                            AnimatorSet fingerOut = new AnimatorSet();
                            fingerOut.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Restarts only the move-and-press part, so the 3000 ms
                                    // fade-in delay applies only to the first run.
                                    if (mHandAnimation != null) {
                                        //run repeated after this animation is over.
                                        mHandAnimation.setStartDelay(0);
                                        mHandAnimation.start();
                                    }
                                }
                            });
                            fingerOut.playSequentially(fingerPressUp, fingerDown);
                            // Stored so cancelAnimation can stop the release and its listener
                            // before it restarts the loop.
                            mFingerOut = fingerOut;
                            fingerOut.start();
                        }
                    });
                }
            }
        };
        mFingerPress.addListener(countDownListener);
        mFingerPress.playTogether(fingerPressDownH, fingerPressDownV);

        mHandAnimation = new AnimatorSet();
        mHandAnimation.playSequentially(fingerUp, mFingerPress);

        AnimatorSet tweenAll = new AnimatorSet();
        tweenAll.playSequentially(fadeIn, mHandAnimation);
        fadeIn.setStartDelay(3000);
        fadeInOutInvisible.start();
        return tweenAll;
    }

    /**
     * Cancels any running sequence first, so that repeated calls from the pre-draw listener and
     * the rescan button do not stack animations. It also puts back the terminal image that
     * askForRescan swapped out.
     */
    private void startPairingAnimation() {
        cancelAnimation();
        // reset terminalImage
        mTerminal.setImageResource(R.drawable.boarding_general_pressed_zero);
        mFinger.setVisibility(View.VISIBLE);
        AnimatorSet animation = createTerminalAnimation(mFinger, mTerminal, 0.14f, 0.77f);
        animation.start();
        mAnimation = animation;
    }

    private AnimatorSet makeViewsInvisible(final View finger) {
        AnimatorSet visibility = new AnimatorSet();
        ObjectAnimator fadeOutF = ObjectAnimator.ofFloat(finger, "alpha", 0, 0f);
        fadeOutF.setDuration(0);
        visibility.playTogether(fadeOutF);
        return visibility;
    }

    /**
     * Unsubscribing the previous scan keeps at most one scan running. The filter rejects null
     * devices and accepts only names that isAdyenTerminalName approves.
     */
    private synchronized void startBackgroundScan() {
        mScanForDevices.setVisibility(View.GONE);
        if (mScanSubscription != null) {
            mScanSubscription.unsubscribe();
        }
        Log.d(TerminalScanFragment.class.getSimpleName(), "starting background scan");
        mScanSubscription = mBluetoothDeviceScanner.startDeviceSearch(
                new TerminalScanSubscriber(this),
                new Predicate<BluetoothDevice>() {
                    @Override
                    public boolean apply(final BluetoothDevice device) {
                        return device != null && mAdyenTerminalLibrary.isAdyenTerminalName(device.getName());
                    }

                },
                30000);
    }

    /**
     * Static and holding only a weak reference, so a running scan does not keep the fragment
     * alive; once it is collected, callbacks do nothing. Completion is ignored.
     */
    private static final class TerminalScanSubscriber implements Observer<BluetoothDevice> {
        private final WeakReference<TerminalScanFragment> mFragmentReference;

        private TerminalScanSubscriber(TerminalScanFragment fragmentReference) {
            mFragmentReference = new WeakReference<TerminalScanFragment>(fragmentReference);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            final TerminalScanFragment fragment = mFragmentReference.get();
            if (fragment != null) {
                // Runs directly, not through handleUiAction, so it is not queued while paused.
                fragment.askForRescan();
            }
        }

        @Override
        public void onNext(final BluetoothDevice device) {
            final TerminalScanFragment fragment = mFragmentReference.get();
            if (fragment != null) {
                // Wrapped as a UiAction so it can wait in the buffer while paused; the action uses
                // the fragment it is given, not the one captured here.
                fragment.handleUiAction(new UiAction<TerminalScanFragment>() {
                    @Override
                    public void call(final TerminalScanFragment terminalScanFragment) {
                        terminalScanFragment.notifyActivityOnFoundDevice(device);
                    }
                });
            }
        }

    }


}
