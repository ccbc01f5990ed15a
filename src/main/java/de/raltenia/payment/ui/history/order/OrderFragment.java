/*
 * Shows an order's basket items and lets the user pick items and quantities to refund.
 * Dependencies are injected by the hosting activity in onActivityCreated, which then starts
 * OrderRefundPresenter. The presenter later calls updateBasket to rebuild the refund state, list
 * adapter and buttons. An ItemRefundState holds the selected quantities per product reference and
 * notifies this fragment on each change, so the refund and select-all controls stay in sync. A
 * VIEW/EDIT mode switches between plain viewing and the selection controls, and the refund button
 * sends the selection as a reference-to-quantity map to RefundProcessingPresenter.
 */
package de.raltenia.payment.ui.history.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.ui.adapter.history.BasketItemsAdapter;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.NumberPadDialog;
import de.raltenia.payment.ui.history.refund.ItemRefundState;
import de.raltenia.payment.ui.history.refund.RefundItemChangedListener;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.talnetec.androidphone.R;

import java.util.Map;

import javax.inject.Inject;

public class OrderFragment extends Fragment implements OrderRefundView,
                                                                        ItemRefundState.ItemRefundStateObserver, RefundItemChangedListener {

    public static final String TAG = OrderFragment.class.getSimpleName();

    @Inject
    OrderRefundPresenter mOrderRefundPresenter;
    @Inject
    RefundProcessingPresenter mRefundProcessingPresenter;
    @Inject
    RegisterDeviceId mRegisterDeviceId;

    private ExpandableListView mItemsExpandableListView;
    private Button mStartRefundButton;
    private View mSelectAllContainer;
    private View mBasketHeader;
    private View mRefundSelectionContainer;
    private CheckBox mSelectAllCheckbox;
    private View mRefundButton;
    private BasketItemsAdapter mExpandableListAdapter;
    private CompoundButton.OnCheckedChangeListener mCheckedChangedLister;
    private ItemRefundState mRefundState;
    private Mode mMode = Mode.VIEW;

    /**
     * Only looks up views here; listeners are attached later, once injection has run and data has
     * arrived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.basket, container, false);
        mItemsExpandableListView = (ExpandableListView) rootView.findViewById(R.id.basket_expandable_listview);
        mRefundSelectionContainer = rootView.findViewById(R.id.refund_selection_container);
        mStartRefundButton = (Button) rootView.findViewById(R.id.start_refund_button);
        mSelectAllContainer = rootView.findViewById(R.id.select_all_container);
        mBasketHeader = rootView.findViewById(R.id.header_title);
        mSelectAllCheckbox = (CheckBox) rootView.findViewById(R.id.select_all);
        mRefundButton = rootView.findViewById(R.id.refund_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        // Throws IllegalArgumentException when the activity cannot inject, including a null
        // activity, before any injected field is used.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must implement InjectCapable interface");
        InjectCapable injectCapable = (InjectCapable) activity;
        injectCapable.inject(this);

        // The state must exist before initRefundButton, because the click listener captures this
        // exact instance.
        mRefundState = new ItemRefundState();
        mRefundState.observe(this);

        initRefundButton(mRefundState);
        // Must run after inject, since the presenter field is null until then; results come back
        // later through updateBasket.
        mOrderRefundPresenter.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the dialog's input listener before dismissing, so no PIN input reaches this
        // fragment after it pauses.
        hidePinCodeDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOrderRefundPresenter.stop();
        // mRefundState is only set in onActivityCreated, so the check covers a view torn down
        // before that ran.
        if (mRefundState != null) {
            mRefundState.stopObserving(this);
        }
    }

    /**
     * Runs on every updateBasket, replacing the previous click listeners on the same views.
     */
    private void initRefundEditButtons(final View rootView) {
        View cancelButton = rootView.findViewById(R.id.refund_cancel);

        mSelectAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggling fires the checkbox listener from initSelectAllCheckbox, which selects
                // or clears all items.
                mSelectAllCheckbox.toggle();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setMode(Mode.VIEW);
                mRefundState.clearRefundCandidates();
                // If the box was checked, its listener runs again, clearing the candidates a
                // second time and refreshing the list.
                mSelectAllCheckbox.setChecked(false);
            }
        });
    }

    private void initRefundButton(final ItemRefundState refundState) {
        mRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Map<String, Integer> refundItems = getRefundItems(refundState);
                mRefundProcessingPresenter.refundOrder(refundItems);
            }
        });
    }

    /**
     * Without partial refunds all selection controls are hidden; otherwise the start button is
     * enabled only when some amount is still refundable, for example disabled at a refundable
     * amount of 0.
     */
    private void initStartRefundButton(final boolean isPartiallyRefundable, TransactionData.TransactionBaseData transaction) {
        if (!isPartiallyRefundable) {
            hideRefundButtons();
        } else {
            if (transaction.refundableAmountInteger() > 0) {
                mStartRefundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        setMode(Mode.EDIT);
                    }
                });
                mStartRefundButton.setEnabled(true);
            } else {
                mStartRefundButton.setEnabled(false);
            }
            updateStartRefundButtonState();
        }
    }

    /**
     * Kept in a field so updateSelectAllCheckboxState can detach and reattach the same listener.
     */
    private void initSelectAllCheckbox() {
        mCheckedChangedLister = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    mRefundState.selectAll();
                } else {
                    mRefundState.clearRefundCandidates();
                }
                mExpandableListAdapter.notifyDataSetChanged();
            }
        };
        mSelectAllCheckbox.setOnCheckedChangeListener(mCheckedChangedLister);
    }

    /**
     * Order matters: the refund state must be set up before the adapter, which is given
     * mRefundState, and the adapter must exist before setMode uses it.
     */
    @Override
    public void updateBasket(TransactionData transactionData, SessionData.SessionVatData vatData,
                             boolean isPartiallyRefundable) {
        final View rootView = getView();

        initRefundState(transactionData);
        // The list allows refund interaction only when the refundable amount is above 0.
        initItemList(transactionData, vatData, transactionData.refundableAmountInteger() > 0);

        initRefundEditButtons(rootView);
        initStartRefundButton(isPartiallyRefundable, transactionData.baseData());
        initSelectAllCheckbox();

        // Without partial refunds setMode is never called here, so the adapter's edit mode is not
        // set by this path.
        if (isPartiallyRefundable) {
            setMode(Mode.VIEW);
        }
    }

    @Override
    public void showError(final String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * With order data the existing state is refilled; without it a fresh empty state replaces it,
     * the observer is moved over, and the refund button is rewired because its old listener
     * captured the previous instance.
     */
    private void initRefundState(final TransactionData transactionData) {
        final Optional<TransactionOrderData> orderData = transactionData.orderData();
        if (orderData.isPresent()) {
            mRefundState.initStateFromTransaction(orderData.get());
        } else {
            mRefundState.stopObserving(this);
            mRefundState = new ItemRefundState();
            mRefundState.observe(this);
            initRefundButton(mRefundState);
        }
    }

    /**
     * EDIT shows the selection controls and hides the start button and header; VIEW reverses this,
     * but select-all becomes INVISIBLE and keeps its layout space instead of GONE.
     */
    private void updateStartRefundButtonState() {
        if (Mode.EDIT == mMode) {
            mStartRefundButton.setVisibility(View.GONE);
            mBasketHeader.setVisibility(View.GONE);
            mRefundSelectionContainer.setVisibility(View.VISIBLE);
            mSelectAllContainer.setVisibility(View.VISIBLE);
        } else {
            mStartRefundButton.setVisibility(View.VISIBLE);
            mBasketHeader.setVisibility(View.VISIBLE);
            mRefundSelectionContainer.setVisibility(View.GONE);
            mSelectAllContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves the header as it is; only the refund-related controls are removed from the layout.
     */
    private void hideRefundButtons() {
        mStartRefundButton.setVisibility(View.GONE);
        mRefundSelectionContainer.setVisibility(View.GONE);
        mSelectAllContainer.setVisibility(View.GONE);
    }

    private void updateRefundButtonState() {
        int totalQuantityForRefund = mRefundState.getRefundCandidatesQuantity();
        // Enabled only while at least one unit is selected, e.g. a total of 0 disables it.
        mRefundButton.setEnabled(totalQuantityForRefund > 0);
    }

    private void updateSelectAllCheckboxState() {
        // Detaching first keeps the programmatic setChecked from triggering selectAll or clear,
        // which would change the state and re-enter this observer callback.
        mSelectAllCheckbox.setOnCheckedChangeListener(null);
        final boolean areAllItemsSelected = mRefundState.areAllRefundableItemsSelected();
        mSelectAllCheckbox.setChecked(areAllItemsSelected);
        mSelectAllCheckbox.setOnCheckedChangeListener(mCheckedChangedLister);
    }

    /**
     * Needs mExpandableListAdapter, so it is only valid after initItemList has run.
     */
    private void setMode(Mode mode) {
        mMode = mode;
        mExpandableListAdapter.setEditMode(mMode == Mode.EDIT);
        updateStartRefundButtonState();
    }

    private void initItemList(TransactionData transaction, SessionData.SessionVatData vatData, boolean isAllowedToRefund) {
        final String paymentCountry = transaction.paymentCountry();
        // Amounts are formatted according to the transaction's payment country.
        final AmountFormatter amountFormatter = AmountFormatter.newInstance(paymentCountry);

        mExpandableListAdapter = new BasketItemsAdapter(getActivity(), vatData, mRefundState, this,
                                                        amountFormatter, isAllowedToRefund);
        mItemsExpandableListView.setAdapter(mExpandableListAdapter);

        if (isAllowedToRefund) {
            // The group click listener is only registered when refunds are allowed, so otherwise
            // tapping an item never enters EDIT mode.
            mItemsExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
                                            final long id) {
                    TransactionOrderData.TransactionOrderItemView orderItem =
                            mExpandableListAdapter.getGroup(groupPosition);
                    final int maxQuantity = mRefundState.getMaxRefundableQuantity(orderItem.reference());
                    // A tap in VIEW mode preselects the item's full refundable quantity, e.g. 3
                    // for a maximum of 3, and switches to EDIT; in EDIT mode or with a maximum of
                    // 0 nothing changes.
                    if (Mode.VIEW == mMode && maxQuantity > 0) {
                        mRefundState.setQuantityForProduct(orderItem.reference(), maxQuantity);
                        setMode(Mode.EDIT);
                    }
                    // Returning false leaves the default expand or collapse behaviour of the group
                    // in place.
                    return false;
                }
            });
        }
    }

    /**
     * Called by ItemRefundState after any change to the candidates.
     */
    @Override
    public void onRefundItemsStateChange() {
        updateRefundButtonState();
        updateSelectAllCheckboxState();
    }

    /**
     * Turns the multiset into one entry per distinct reference, e.g. {A, A, B} gives A=2 and B=1;
     * Multiset entries always have a count of at least 1, so zero quantities never appear.
     */
    private Map<String, Integer> getRefundItems(final ItemRefundState refundState) {
        final Multiset<String> refundCandidates = refundState.getRefundCandidates();
        final Map<String, Integer> refundItems = Maps.newHashMap();
        for (final Multiset.Entry<String> entry : refundCandidates.entrySet()) {
            final String reference = entry.getElement();
            final int quantity = entry.getCount();
            refundItems.put(reference, quantity);
        }
        return refundItems;
    }

    /**
     * The dialog is found by tag, and nothing happens when no dialog with that tag is showing.
     */
    private void hidePinCodeDialog() {
        final NumberPadDialog dialog = (NumberPadDialog) getFragmentManager().findFragmentByTag(
                "tag_number_pad_dialog");
        if (dialog != null) {
            dialog.setInputCompleteListener(null);
            dialog.dismiss();
        }
    }

    /**
     * Reached through RefundItemChangedListener; the state change then notifies this fragment via
     * onRefundItemsStateChange.
     */
    @Override
    public void onItemQuantityChanged(String productId, int quantity) {
        mRefundState.setQuantityForProduct(productId, quantity);
    }

    private enum Mode {
        VIEW,
        EDIT;
    }

}
