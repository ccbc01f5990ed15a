/*
 * Shows a terminal search screen with a fading indicator. onCreateView inflates the layout and,
 * when a terminal_type argument is present, sets the matching terminal image. onResume starts a
 * repeating fade on the bluetooth image unless a terminal was already found. onTerminalFound sets
 * the flag and stops that fade, and onPause clears both animations. The lifecycle and listener
 * methods synchronize on the fragment, so the flag and the animation changes do not interleave.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.raltenia.payment.ui.requests.SearchTerminalProgressRequest;
import de.talnetec.androidphone.R;

public class SearchTerminalProgressFragment extends Fragment
		implements SearchTerminalProgressRequest.OnTerminalFoundListener {

	/**
	 * Once set, the flag stays true for this instance, so a later onResume does not restart the
	 * fade.
	 */
	private boolean terminalFound = false;
	private ImageView bluetooth;
	private ImageView terminal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.terminal_search, container, false);
		bluetooth = (ImageView) view.findViewById(R.id.bluetooth_img);
		terminal = (ImageView) view.findViewById(R.id.terminal_img);

		// Without arguments or the key, the image from the layout stays as it is.
		if (getArguments() != null && getArguments().containsKey("terminal_type")) {
			TerminalType terminalType = (TerminalType) getArguments().getSerializable("terminal_type");
			setTerminalImage(terminalType, terminal);
		}

		return view;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

		bluetooth.clearAnimation();
		terminal.clearAnimation();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.card_details_title);
		if (!terminalFound) {
			Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_out_repeating);
			// The old animation is cleared first so that the new one replaces it.
			bluetooth.clearAnimation();
			bluetooth.startAnimation(fadeAnimation);
		}

	}

	@Override
	public synchronized void onTerminalFound() {
		terminalFound = true;
		bluetooth.clearAnimation();
	}

	protected int getTerminalImage(TerminalType terminalType) {
		// Only MIURA_M010 maps to the NFC image; every other value, including null, maps to the
		// card-not-present image.
		return TerminalType.MIURA_M010 == terminalType ?
				R.drawable.nfc_payment :
				R.drawable.cnp_payment;
	}

	protected void setTerminalImage(TerminalType terminalType, ImageView terminalImageView) {
		int terminalImage = getTerminalImage(terminalType);

		terminalImageView.setImageResource(terminalImage);
	}

}
