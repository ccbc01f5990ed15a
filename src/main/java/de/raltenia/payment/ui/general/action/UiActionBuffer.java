package de.raltenia.payment.ui.general.action;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Object that allows buffering UI actions and executing them in FIFO order when requested
 * <p>
 * Internally calls that should be buffered get wrapped in {@link UiAction} to be
 * pushed into queue for later execution.
 * <p>
 * It is intended to be used along with {@link UiActionHandler} which ensures correct execution order
 * for UI actions that are sent immediately (when UI object is detached) and buffered ones.
 * <p>
 * When specific behavior is expected on specific UI object {@link UiAction} wrapper should take
 * required one. Eg.
 * <code>
 * <pre>
 *     void showDialogFragment() {
 *          mActionBuffer.push(new UiAction&lt;Activity&gt;() {
 *              public void call(Activity activity) {
 *                  activity.getSupportFragmentManager()
 *                      .beginTransaction()
 *                      .replace(R.id.fragment_container, SomeDialogFragment.newInstance())
 *                      .commit();
 *              }
 *          });
 *     }
 * </pre>
 * </code>
 *
 * @param <T> type of UI object for which buffer is intended
 */
public class UiActionBuffer<T> {

    /**
     * Starts closed, so push() throws until open() has been called.
     */
    private boolean mIsOpen = false;
    private Queue<UiAction<T>> mActionQueue;

    /**
     * Package-private; code outside this package gets a buffer from the factory methods or from
     * UiActionHandler.newHandler().
     */
    UiActionBuffer() {
        this.mActionQueue = new LinkedList<UiAction<T>>();
    }

    /**
     * Creates new {@link UiActionBuffer} intended to work with {@link Fragment} objects
     * @param <TFragment> type of {@link Fragment} to which buffered actions are being submitted
     * @return newly created buffer
     */
    public static <TFragment extends Fragment> UiActionBuffer<TFragment> newFragmentBuffer() {
        return new UiActionBuffer<TFragment>();
    }

    /**
     * Creates new {@link UiActionBuffer} intended to work with {@link Activity} objects
     * @param <TActivity> type of {@link Activity} to which buffered actions are being submitted
     * @return newly created buffer
     */
    public static <TActivity extends Activity> UiActionBuffer<TActivity> newActivityBuffer() {
        return new UiActionBuffer<TActivity>();
    }

    /**
     * Allows push() to put {@link UiAction} into queue until popAll() is called
     */
    public void open() {
        mIsOpen = true;
    }

    /**
     * Stops wrapping actions and putting them into queue. From now on they should be invoked
     * immediately.
     */
    public void close() {
        mIsOpen = false;
    }

    /**
     * @return true if {@link UiActionBuffer} is allowed to save submitted actions into queue for
     * future execution and false otherwise.
     */
    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Puts {@link UiAction} into queue for later execution in {@link UiActionBuffer#popAll(Object)}
     *
     * @param action {@link UiAction} to buffer
     * @throws UnsupportedOperationException if buffer is closed
     */
    public void push(UiAction<T> action) {
        // A closed buffer rejects actions instead of dropping them, so callers check isOpen()
        // first, as UiActionHandler.handle() does.
        if (!mIsOpen) {
            throw new UnsupportedOperationException("Can not push to the closed buffer");
        }
        mActionQueue.add(action);
    }

    /**
     * Clears all actions stored in the queue
     */
    public void clear() {
        // Does not change the open or closed state.
        mActionQueue.clear();
    }

    /**
     * Invokes all actions stored in the queue for specific type of UI object. Calls actions in FIFO
     * order and leaves queue as empty upon completion. If queue is empty -- does nothing
     * @param object instance of UI object assigned to this buffer on which actions will be called
     * @return true if event buffer was not empty, false otherwise
     */
    public boolean popAll(T object) {
        // This check only sets the return value; the loop below would do nothing on an empty
        // queue.
        if (mActionQueue.isEmpty()) {
            return false;
        }

        // Emptiness is re-checked on every pass. Actions pushed while popping (buffer still open)
        // run in this same call, after the ones queued before them.
        while (!mActionQueue.isEmpty()) {
            // The action leaves the queue before it runs. If it throws, it is not rerun and the
            // later actions stay queued.
            mActionQueue.remove().call(object);
        }

        return true;
    }
}
