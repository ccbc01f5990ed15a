package de.raltenia.payment.ui.general;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.schedulers.Timestamped;
import rx.subscriptions.Subscriptions;

/**
 * Controller class for the a progress bar used as a count down timer.
 *
 * @see CountDownTimerController#start(int, Action0)
 */
public final class CountDownTimerController {

    private static final String LOG_TAG = CountDownTimerController.class.getSimpleName();

    private final ProgressBar mProgressIndicator;

    private final ViewGroup mRootView;

    private final TextSwitcher mSecondsIndicator;

    private Subscription mRunningSubscription;

    public CountDownTimerController(ViewGroup timerRootView, ProgressBar progressIndicator,
                                    TextSwitcher secondsIndicator) {
        super();

        Preconditions.checkNotNull(timerRootView);
        Preconditions.checkNotNull(progressIndicator);

        mRootView = timerRootView;
        // The seconds indicator may be null; updateSeconds skips the text in that case.
        mSecondsIndicator = secondsIndicator;

        mProgressIndicator = progressIndicator;
        // The timer starts hidden, showing second 1 and 0 progress.
        initUi();
    }

    /**
     * Starts a count down for the specified amount of seconds.
     * <p/>
     * The progress bar will be updated while running to reflect the advancement of the
     * countdown.
     *
     * @param countSeconds The number of seconds to wait, must be bigger than 0
     * @param onFinishedAction Action performed when the count down has finished
     */
    public synchronized void start(int countSeconds, Action0 onFinishedAction) {
        Preconditions.checkArgument(countSeconds > 0, "Can only count a positive number of seconds");

        // the progress update is delivered 200 times during the whole task, so as to smoothly
        // present the count down
        Observable<Timestamped<Long>> progressObservable = buildProgressObservable(countSeconds);

        // the double update of the countdown text needs a second observable
        Observable<Long> counterObservable = buildCounterObservable(countSeconds);

        // the subscription should not be notified until all internal observables have finished
        // (e.g. when the end of the count down has truly be reached)
        Observable<Void> endObservable = buildEndObservable(progressObservable, counterObservable);

        Subscription countDownProgressSubscription =
                subscribeToProgressUpdates(countSeconds, progressObservable);

        Subscription countDownSecondsSubscription =
                subscribeToTextUpdates(counterObservable);

        Subscription endSubscription =
                subscribeToCounterCompletion(endObservable, onFinishedAction);

        // All three are kept as one subscription so stop() cancels them together. stop() only
        // reaches the most recent start.
        if (mRunningSubscription != null) {
            mRunningSubscription.unsubscribe();
        }
        mRunningSubscription = Subscriptions.from(
                countDownProgressSubscription, countDownSecondsSubscription, endSubscription);
    }


    /**
     * Stops the underlying countdown
     */
    public synchronized void stop() {
        Subscription countDownSubscription = mRunningSubscription;

        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }

        // Stopping hides the views but neither resets them nor runs the finished action.
        hideProgressAndSeconds();
    }

    /**
     * Builds an observable which can be used to count the progress.
     *
     * @param countSeconds The seconds needed to count
     *
     * @return Observable
     */
    private Observable<Timestamped<Long>> buildProgressObservable(int countSeconds) {
        // The period is the total time over 200. Example: 10 s gives 50 ms, and 1 s gives 5 ms.
        // The first tick is immediate, and the stream ends by time, not by count.
        return Observable.timer(0L, countSeconds * 1000L / 200L, TimeUnit.MILLISECONDS)
                .take(countSeconds, TimeUnit.SECONDS).timestamp().onBackpressureDrop();
    }

    /**
     * Builds an observable which can be used to count the elapsed seconds.
     *
     * @param countSeconds The seconds needed to count
     *
     * @return Observable
     */
    private Observable<Long> buildCounterObservable(int countSeconds) {
        // The first tick arrives immediately, so values 0..countSeconds-1 arrive within the
        // window.
        return Observable.timer(0L, 1L, TimeUnit.SECONDS)
                .take(countSeconds, TimeUnit.SECONDS).onBackpressureDrop();
    }

    private Observable<Void> buildEndObservable(Observable<Timestamped<Long>> progressObservable,
            Observable<Long> counterObservable) {
        // Both inputs emit no items, so the zip only passes completion or error. These cold timers
        // run independently of the ones that drive the UI.
        return Observable.zip(progressObservable.ignoreElements(),
                counterObservable.ignoreElements(), new Func2<Timestamped<Long>, Long, Void>() {
                    @Override
                    public Void call(Timestamped<Long> longTimestamped, Long aLong) {
                        return null;
                    }
                });
    }

    private Subscription subscribeToProgressUpdates(final int countSeconds,
                                                    Observable<Timestamped<Long>> observable) {
        return observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Timestamped<Long>>() {
                    private long mOriginalTimestamp;

                    // Milliseconds as an int. This only holds while countSeconds * 1000 fits in an
                    // int.
                    private final long mDurationMillis = countSeconds * 1000;

                    @Override
                    public void call(Timestamped<Long> longTimestamped) {
                        // Tick 0 records the start time. Later ticks use wall-clock timestamps, so
                        // dropped ticks do not skew progress. Example: 2500 ms of a 10 s count
                        // gives 25.
                        if (longTimestamped.getValue() == 0) {
                            mOriginalTimestamp = longTimestamped.getTimestampMillis();
                            updateProgress(0);

                            showProgressAndSeconds();

                        } else {
                            long timestamp = longTimestamped.getTimestampMillis();
                            long elapsedTimeMillis = timestamp - mOriginalTimestamp;

                            // this progress is the elapsed time as a percentage of the total time (in seconds)
                            int progressPercentage = (int) ((double)elapsedTimeMillis / mDurationMillis * 100);

                            updateProgress(progressPercentage);
                        }
                    }
                });
    }

    private Subscription subscribeToTextUpdates(Observable<Long> observable) {
        return observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long elapsedSeconds) {
                        // Ticks are 0-based but displayed from 1 to countSeconds.
                        updateSeconds((int) (elapsedSeconds + 1)); // we show seconds starting from 1

                        if (elapsedSeconds == 0) {
                            showProgressAndSeconds();
                        }
                    }
                });
    }

    private Subscription subscribeToCounterCompletion(Observable<Void> observable,
                                                     final Action0 onFinishedAction) {
        return observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        hideAndReset();
                        executeParameterOnFinishedAction();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i(LOG_TAG, "Unexpected error happened in the seconds time counter", throwable);

                        // The error path also resets and runs the finished action, so the caller
                        // always gets its callback.
                        hideAndReset();
                        executeParameterOnFinishedAction();
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }

                    private void executeParameterOnFinishedAction() {
                        if (onFinishedAction != null) {
                            onFinishedAction.call();
                        }
                    }
                });
    }

    private void initUi() {
        hideAndReset();
    }

    /**
     * Hides the progress and seconds and resets them
     */
    private void hideAndReset() {
        hideProgressAndSeconds();

        updateSeconds(1);
        updateProgress(0);
    }

    private void updateProgress(int progressPercentage) {
        mProgressIndicator.setProgress(progressPercentage);
    }

    private void updateSeconds(int second) {
        if (mSecondsIndicator != null) {
            mSecondsIndicator.setText(String.valueOf(second));
        }
    }

    private void showProgressAndSeconds() {
        mRootView.setVisibility(View.VISIBLE);
    }

    private void hideProgressAndSeconds() {
        // INVISIBLE keeps the layout space, so surrounding views do not jump when the timer
        // appears.
        mRootView.setVisibility(View.INVISIBLE);
    }
}
