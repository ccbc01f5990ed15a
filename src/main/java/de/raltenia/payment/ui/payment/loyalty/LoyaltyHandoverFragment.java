/*
 * Shows the closing loyalty screen after cards are redeemed. newInstance packs the program
 * description and redeemed-card count into the arguments, and onCreateView formats them into the
 * handover text. The continue button ends the flow through the activity's LoyaltyFragmentState,
 * which opens the receipt.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.raltenia.payment.ui.capability.LoyaltyCapable;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;

public class LoyaltyHandoverFragment extends Fragment {

  public static LoyaltyHandoverFragment newInstance(LoyaltyData loyaltyData, int numberOfRedeemedCards) {
    LoyaltyHandoverFragment fragment = new LoyaltyHandoverFragment();
    Bundle bundle = new Bundle();
    // With null loyalty data the arguments stay empty, so onCreateView reads a null description
    // and a count of 0 from the Bundle defaults.
    if (loyaltyData != null) {
      bundle.putString("description", loyaltyData.getProgram().getDescription());
      bundle.putInt("numberOfRedeemedCards",numberOfRedeemedCards);
    }
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Returns null when the fragment is detached; a host that is not a PaymentActivity is reported
   * as a RuntimeException.
   */
  private LoyaltyCapable getLoyaltyCapable() {
    LoyaltyFragmentState loyaltyFragmentState = null;
    if (getActivity() != null) {
      try {
        loyaltyFragmentState = ((PaymentActivity) getActivity()).getLoyaltyFragmentState();
      } catch (ClassCastException e) {
        throw new RuntimeException("Activity must have a member of type LoyaltyCapable");
      }
    }
    return loyaltyFragmentState;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.loyalty_handover, container, false);

    String description = getArguments().getString("description");
    int numberOfRedeemedCards = getArguments().getInt("numberOfRedeemedCards");

    final TextView handoverText = (TextView) view.findViewById(R.id.loyalty_handover_text);
    // The count and description fill the format arguments of the loyalty_handover string in that
    // order.
    handoverText.setText(getString(R.string.loyalty_handover,numberOfRedeemedCards,description));

    Button continueButton = (Button) view.findViewById(R.id.continue_button);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getLoyaltyCapable().finishLoyalty();
      }
    });

    return view;
  }
}
