package de.raltenia.payment.ui.general.action;

/**
 * Ensures actions that should be buffered are buffered and actions that should be executed
 * immediately are executed in correct order.
 * <p>
 * Suppose our custom {@link Fragment} pushes events to {@link com.squareup.otto.Bus} and we
 * have separate {@link android.app.Activity} that handles these events <b>but only when
 * {@link android.support.v4.app.FragmentActivity#onResumeFragments()} is called</b>.
 * Note that it's first call happens <b>before</b> activity' {@link android.app.Activity#onPostResume()}.
 * <p>
 * So in this case we want to buffer events while {@link Fragment} is not attached and
 * execute them in correct FIFO order when {@link android.support.v4.app.FragmentActivity#onResumeFragments()}
 * is called.
 * <p>
 * To do this correctly we should register our objects as otto {@link com.squareup.otto.Bus} subscribers
 * in {@link android.app.Activity#onPostResume()}. Help us Lord if anybody will forget this lifecycle event.
 * <p>
 * Otherwise otto {@link com.squareup.otto.Bus} will receive event <b>immediately</b> upon calling
 * {@link com.squareup.otto.Bus#register(Object)} in {@link android.app.Activity#onResume()} and
 * forward it further to subscribers.
 * <p>
 * In our example "otto subscriber" is actually {@link UiActionHandler} internally connected to some
 * {@link UiActionBuffer}.
 * <p>
 * After otto {@link com.squareup.otto.Bus} pushes event <b>T</b> to our {@link UiActionHandler}
 * correct order where event <b>T</b> must be handled is unknown. It may be before
 * {@link android.support.v4.app.FragmentActivity#onResumeFragments()} is called or after.
 * <p>
 * {@link UiActionHandler} should ensure that all buffered events from {@link Fragment}(pushed
 * earlier) are processed in FIFO order and after that event <b>T</b> is also handled.
 * <p>
 * To do this properly we should wrap our <b>T</b> event into {@link UiAction} and tell buffer to:
 * <p>
 * 1) start buffering events (when fragment is not attached)
 * 2) pop all events from buffer and invoke them + stop buffering (when fragment is attached)
 * 3) if we ask our {@link UiActionHandler} to handle another event:
 * 3.1) {@link UiActionHandler} should buffer it in case when {@link UiActionHandler} is in
 * buffering state.
 * 3.2) {@link UiActionHandler} should invoke it immediately otherwise
 * <p>
 * This object does exactly this.
 * @param <T> type of UI object associated with this action handler
 */
public class UiActionHandler<T> {

    private final UiActionBuffer<T> mActionBuffer;

    /**
     * Creates {@link UiActionBuffer} with specific stubs generic type and passes it to handler
     * @param <T> type of UI object that should receive actions
     * @return handler for unbuffered actions
     */
    public static <T> UiActionHandler<T> newHandler() {
        // The new buffer starts closed, so handle() runs actions at once until startBuffering() is
        // called.
        return new UiActionHandler<T>(new UiActionBuffer<T>());
    }

    UiActionHandler(UiActionBuffer<T> actionBuffer) {
        this.mActionBuffer = actionBuffer;
    }

    /**
     * Calling this while already buffering keeps the actions queued so far.
     */
    public void startBuffering() {
        mActionBuffer.open();
    }

    public void popAllAndStopBuffering(T subject) {
        // Pop happens before close. Actions handled during popping are still queued behind the
        // earlier ones and run in the same loop. Closing first would let them jump ahead of
        // actions still waiting.
        mActionBuffer.popAll(subject);
        mActionBuffer.close();
    }

    /**
     * While buffering, the subject passed here is ignored; the action later runs on the subject
     * given to popAllAndStopBuffering().
     */
    public void handle(UiAction<T> action, T subject) {
        if (mActionBuffer.isOpen()) {
            mActionBuffer.push(action);
        } else {
            action.call(subject);
        }
    }
}
