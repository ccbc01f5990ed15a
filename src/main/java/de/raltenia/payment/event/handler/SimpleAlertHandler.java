/*
 * Displays an AlertEvent as an OK-type NotificationFragment dialog in the given activity.
 * showAlert builds the fragment from the event's title and message, wires its positive button to
 * the event's optional listener, removes any fragment already tagged alert_dialog, and shows the
 * new one within that same back-stack transaction.
 */
package de.raltenia.payment.event.handler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Optional;

import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;

/**
 *
 * Class that effectively shows a simple alert.
 *
 */
public class SimpleAlertHandler {

    FragmentActivity activity;
    AlertEvent event;

    public SimpleAlertHandler(FragmentActivity activity, AlertEvent event) {
        this.activity = activity;
        this.event = event;
    }

    /**
     * Shows an alert message, replacing any alert already displayed.
     */
    public void showAlert() {
        // A null message is shown as an empty string.
        NotificationFragment fragment = NotificationFragment.newInstance(NotificationFragment.Type.OK,
                event.getTitle(),
                event.getMessage().or(""));

        fragment.setPositiveAction(new DialogActionListener() {

            @Override
            public void onAction() {
                // The listener is looked up when the button is pressed, so one set on the event
                // after the dialog appears is still called; with none set the press only closes
                // the dialog.
                Optional<AlertEvent.AlertListener> alertListener = event.getAlertListener();

                if (alertListener.isPresent()) {
                    alertListener.get().onPositiveAction();
                }
            }
        });

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");

        // Removing the old dialog in the same transaction that shows the new one makes the new
        // alert replace it rather than stack on top.
        if (prev != null) {
            ft.remove(prev);
        }


        ft.addToBackStack(null);
        fragment.show(ft, "alert_dialog");


    }

}
