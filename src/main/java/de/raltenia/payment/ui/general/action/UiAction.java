package de.raltenia.payment.ui.general.action;

/**
 * Action on UI objects like {@link android.app.Activity} or {@link android.support.v4.app.Fragment}
 * <p>
 * They are used to buffer calls on UI objects until some other action completes.
 *
 * @param <T> type of UI object for which this action is intended
 */
public interface UiAction<T> {
    /**
     * Executes logic on passed ui object
     *
     * @param subject instance of UI object for which this action was intended
     */
    void call(T subject);
}
