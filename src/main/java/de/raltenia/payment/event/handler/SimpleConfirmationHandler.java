/*
 * Shows a ConfirmationEvent as a non-cancelable two-button NotificationFragment in the given
 * activity. showConfirmation removes any dialog tagged confirmation_tag, picks a CUSTOM dialog
 * with the event's own button labels when both are present or a YES_NO dialog otherwise, and
 * routes the positive and negative buttons to the event's confirmation listener. The old dialog is
 * removed and the new one shown in one transaction that is added to the back stack.
 */
package de.raltenia.payment.event.handler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;

import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;

public class SimpleConfirmationHandler {

	private final FragmentActivity activity;
	private final ConfirmationEvent event;

	public SimpleConfirmationHandler(FragmentActivity activity,
			ConfirmationEvent event) {
		// Fails fast with NullPointerException here instead of later inside showConfirmation.
		Preconditions.checkNotNull(activity);
		Preconditions.checkNotNull(event);
		this.activity = activity;
		this.event = event;
	}

	public void showConfirmation() {
		final FragmentManager fragmentManager = activity
				.getSupportFragmentManager();
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment displayedFragment = fragmentManager
				.findFragmentByTag("confirmation_tag");
		if (displayedFragment != null) {
			ft.remove(displayedFragment);
		}

		NotificationFragment fragment;
		// Both labels are required; with only one present, for example a positive label but no
		// negative, the YES_NO type is used and the given label is ignored.
		if (event.getPositiveLabel().isPresent()
				&& event.getNegativeLabel().isPresent()) {
			fragment = NotificationFragment.newInstance(
					NotificationFragment.Type.CUSTOM, event.getTitle(), event
							.getMessage().or(""));
			fragment.setPositiveLabel(event.getPositiveLabel().get());
			fragment.setNegativeLabel(event.getNegativeLabel().get());
		} else {
			fragment = NotificationFragment.newInstance(
					NotificationFragment.Type.YES_NO, event.getTitle(), event
							.getMessage().or(""));

		}
		fragment.setPositiveAction(new DialogActionListener() {

			@Override
			public void onAction() {
				// The listener may be null and is read at click time, so replacing it on the event
				// after display still takes effect.
				if (event.getConfirmationListener() != null) {
					event.getConfirmationListener().onPositiveAction();
				}
			}
		});
		fragment.setNegativeAction(new DialogActionListener() {

			@Override
			public void onAction() {
				if (event.getConfirmationListener() != null) {
					event.getConfirmationListener().onNegativeAction();
				}
			}
		});

		ft.addToBackStack(null);
		// Blocks dismissal by back press or touching outside, so the user has to answer through
		// one of the buttons.
		fragment.setCancelable(false);
		fragment.show(ft, "confirmation_tag");
	}
}
