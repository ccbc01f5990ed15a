/*
 * Shows the basket of the extended shelf and turns it into a payment request. Views are bound in
 * onCreateView. Fields are injected later, in onActivityCreated, where the list adapter and
 * session VAT data are set up only if a user session exists. The fragment then observes
 * ProductBasketState and redraws totals, VAT lines and buttons through updateUi on each state
 * change and on resume. Swipes, number-pad input and the clear button change quantities through
 * ProductBasketStateController. The pay and to-go buttons build a PreOrder with per-variant VAT
 * and hand PaymentInputData to the parent fragment.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.ActionData;
import de.raltenia.payment.logic.data.BasketAction;
import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketListAdapter;
import de.raltenia.payment.logic.shelf.extended.adapter.ProductBasketStateController;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.general.AnchoredNumberPadDialog;
import de.raltenia.payment.ui.util.BasketVatHelper;
import de.talnetec.androidphone.R;
import de.timroes.android.listview.EnhancedListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Acts both as basket-state observer and as the adapter's scroll target; both roles need the
 * adapter, which is created only inside a session.
 */
public class ProductBasketFragment extends Fragment implements ProductBasketState.ProductBasketStateObserver, ProductBasketListAdapter.ScrollListener {

    private static final String LOG_TAG = ProductBasketFragment.class.getSimpleName();
    private TextView mTotalPriceView;
    private TextView mTaxView;
    private TextView mTaxLabelView;
    private AmountFormatter mAmountFormatter;
    private Button mPayButton;
    private Button mClearBasketButton;
    private Button mToGoOrHereButton;
    private View mButtonSpacing;
    private View mEmptyListView;
    private EnhancedListView mProductsListView; // swipe default list view
    private ProductBasketListAdapter mProductListAdapter;
    /**
     * Injected fields are package-private so the injection adapter in this package can assign
     * them; all are null until onActivityCreated injects them.
     */
    @Inject
    ProductBasketStateController mBasketStateController;
    @Inject
    ProductBasketState mProductBasketState;
    private Currency mCurrency;

    @Inject
    BasketVatHelper mVatHelper;
    @Inject
    SessionDataController mSessionDataController;
    /**
     * Taken from the session in onActivityCreated and left null outside one. onResume uses that
     * null to skip redrawing, and VAT label lookup for order lines reads it.
     */
    private SessionData.SessionVatData mSessionVatData;
    @Inject
    RegisterDeviceId mRegisterDeviceId;

    /**
     * Only the currency code is stored in the arguments, so the currency survives fragment
     * recreation. A null currency fails here, while a null country code is passed on to
     * AmountFormatter unchanged.
     */
    public static ProductBasketFragment newInstance(String countryCode, Currency currency) {
        Preconditions.checkNotNull(currency, "Can not continue with null currency");
        ProductBasketFragment fragment = new ProductBasketFragment();

        Bundle bundle = new Bundle();
        bundle.putString("country_code", countryCode);
        bundle.putString("currency_code", currency.getCurrencyCode());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.product_basket, container, false);

        mTotalPriceView = (TextView) view.findViewById(R.id.total_price_view);
        mTaxView = (TextView) view.findViewById(R.id.tax_view);
        mTaxLabelView = (TextView) view.findViewById(R.id.tax_label_textView);
        mPayButton = (Button) view.findViewById(R.id.pay_button);
        mClearBasketButton = (Button) view.findViewById(R.id.basket_clear_button);
        mButtonSpacing = view.findViewById(R.id.button_spacing);
        mProductsListView = (EnhancedListView) view.findViewById(R.id.products_listView);
        mEmptyListView = view.findViewById(R.id.empty_basket);

        mClearBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBasket();
            }
        });

        // Swiping a row away sets that variant's quantity to zero through the controller.
        // Returning null offers no undo.
        EnhancedListView.OnDismissCallback mDismissCallback = new EnhancedListView.OnDismissCallback() {
            @Override
            public synchronized EnhancedListView.Undoable onDismiss(EnhancedListView listView,
                                                                    int position) {
                // Positions at or past the adapter's count are ignored, e.g. position 3 with 3
                // rows does nothing.
                if (mProductListAdapter.getCount() > position) {
                    ProductVariant productVariant = mProductListAdapter.getItem(position).variant();
                    mBasketStateController.updateVariantQuantity(productVariant, 0);
                }
                return null;
            }
        };

        mProductsListView.setDismissCallback(mDismissCallback);
        mProductsListView.enableSwipeToDismiss();

        // A tap opens the number pad only when the row view holds a quantity field. The variant is
        // captured now, so later pad input updates the tapped item.
        mProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ProductBasketState.ProductBasketStateItem selectedItem = mProductListAdapter.getItem(position);
                final ProductVariant variant = selectedItem.variant();
                final Optional<TextView> inputTextView = mProductListAdapter.extractQuantityEditView(view);
                if (inputTextView.isPresent()) {
                    showNumPadAndHighlightInputField(view, inputTextView, mProductListAdapter, variant);
                }
            }
        });

        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent fragment must implement OnPaymentButtonClickedListener; a failed cast
                // is rethrown as an unchecked exception. False here means the order is not to go.
                try {
                    ((OnPaymentButtonClickedListener) getParentFragment()).onPaymentButtonClicked(buildPaymentInputData(Boolean.FALSE));
                } catch (ClassCastException e) {
                    throw new RuntimeException("Fragments hosting ProductBasketFragment must implement PaymentInputListener");
                }
            }
        });

        mToGoOrHereButton = (Button) view.findViewById(R.id.togo_here_button);

        // Same handoff as the pay button but with isToGo true, so variants use their to-go VAT
        // rate where they have one.
        mToGoOrHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPaymentButtonClickedListener) getParentFragment()).onPaymentButtonClicked(buildPaymentInputData(Boolean.TRUE));
            }
        });

        // Injection happens in onActivityCreated, which runs after this method, so the controller
        // is still null here and this call only shows the empty-basket view.
        clearBasket();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // checkArgument(false) always throws IllegalArgumentException, so an activity that cannot
        // inject stops the fragment before the cast below.
        if (!(activity instanceof InjectCapable)) {
            Preconditions.checkArgument(false, "Activity must be able to inject");
        }

        ((InjectCapable) activity).inject(this);

        Bundle args = getArguments();

        // A missing currency code fails the precondition, and Currency.getInstance throws for a
        // code it does not know.
        String currencyCode = args.getString("currency_code");
        Preconditions.checkNotNull(currencyCode, "Can not continue with null currency");
        String countryCode = args.getString("country_code");
        mAmountFormatter = AmountFormatter.newInstance(countryCode);
        mCurrency = Currency.getInstance(currencyCode);

        // Registration happens before the session check, so changes arrive even outside a session,
        // but onStateChanged ignores them while the adapter is null.
        mProductBasketState.registerObserver(this);

        Optional<SessionData> optionalSessionData = mSessionDataController.getCurrentSessionData();
        if (optionalSessionData.isPresent()) {
            mSessionVatData = optionalSessionData.get().vatData();
            // The adapter gets the session's VAT data and this fragment as scroll listener; the
            // first updateUi draws the current basket right away.
            mProductListAdapter = new ProductBasketListAdapter(getActivity().getApplicationContext(), mAmountFormatter, mProductBasketState, optionalSessionData.get().vatData(), mVatHelper, this);
            mProductsListView.setAdapter(mProductListAdapter);
            updateUi(mProductBasketState, mSessionVatData);
        } else {
            Log.w(LOG_TAG, "Fragment shown out of a user session");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Inside a user session, redraw on every resume so the buttons, total and VAT lines match
        // the current basket.
        if (mSessionVatData != null) {
            updateUi(mProductBasketState, mSessionVatData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both guards cover a fragment destroyed before onActivityCreated injected it or created
        // the adapter.
        if (mProductBasketState != null) {
            mProductBasketState.unregisterObserve(this);
        }
        if (mProductListAdapter != null) {
            mProductListAdapter.destroy();
        }
    }

    /**
     * productId is not used; the adapter updates by variant id before totals and buttons are
     * redrawn. The adapter exists only in a session, so mSessionVatData is set whenever updateUi
     * runs from here.
     */
    @Override
    public void onStateChanged(ProductBasketState productBasketState, ObserverAction observerAction, String productId, String variantId) {
        if (mProductListAdapter != null) {
            mProductListAdapter.updateList(productBasketState, observerAction, variantId);
            updateUi(productBasketState, mSessionVatData);
        }
    }

    private PaymentInputData buildPaymentInputData(boolean isToGo) {
        // The charged amount is the pre-order's gross price, so the payment total matches the sum
        // buildPreOrder computed.
        PreOrder preOrder = buildPreOrder(mProductBasketState, isToGo, mCurrency, mVatHelper, mRegisterDeviceId);
        long amount = preOrder.getGrossPrice();
        return new PaymentInputData.Builder(amount, mCurrency)
                .order(preOrder)
                .build();
    }

    /**
     * Items come from the sorted list, so order lines follow that order, and the gross total is
     * summed by the VAT helper over the same list. Added and voided action lists are passed whole
     * and narrowed per variant later.
     */
    public PreOrder buildPreOrder(ProductBasketState productBasketState, boolean isToGo, Currency mCurrency, BasketVatHelper vatHelper, RegisterDeviceId registerDeviceId) {
        List<ProductBasketState.ProductBasketStateItem> basketItems = productBasketState.itemListSorted();
        long mTotalGrossPrice = vatHelper.calculateItemsTotalGrossAmount(basketItems);
        List<BasketAction> addedItems = productBasketState.getAddedItems();
        List<BasketAction> voidedItems = productBasketState.getVoidedItems();
        List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> items = generateTransactionOrderItemDataList(isToGo, mCurrency, basketItems, addedItems, voidedItems);

        PreOrder preOrder = PreOrder.create(items, isToGo, mTotalGrossPrice, registerDeviceId);
        return preOrder;
    }

    private List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> generateTransactionOrderItemDataList(final boolean _isToGo,
                                                                                                                    final Currency _mCurrency,
                                                                                                                    List<ProductBasketState.ProductBasketStateItem> basketItems,
                                                                                                                    final List<BasketAction> addedItems,
                                                                                                                    final List<BasketAction> voidedItems) {
        // Lists.transform is a lazy view, so each order line is built once, when
        // ImmutableList.copyOf walks it; copyOf rejects null elements.
        Iterable<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> trasformed =
                Lists.transform(basketItems, new Function<ProductBasketState.ProductBasketStateItem, TransactionPurchaseOrderData.TransactionPurchaseOrderItemData>() {
                    @Override
                    public TransactionPurchaseOrderData.TransactionPurchaseOrderItemData apply(ProductBasketState.ProductBasketStateItem input) {
                        if (input == null) {
                            return null;
                        }
                        return generateTransactionOrderItemData(input, _isToGo, _mCurrency, addedItems, voidedItems);
                    }
                });
        return ImmutableList.copyOf(trasformed);
    }

    private TransactionPurchaseOrderData.TransactionPurchaseOrderItemData generateTransactionOrderItemData(ProductBasketState.ProductBasketStateItem productBasketStateItem,
                                                                                                           boolean isToGo,
                                                                                                           Currency currency,
                                                                                                           final List<BasketAction> addedItems,
                                                                                                           final List<BasketAction> voidedItems) {
        ProductVariant productVariant = productBasketStateItem.variant();
        int itemVatRate;
        // For to-go orders a variant without a to-go rate keeps its normal rate, e.g. normal rate
        // 1900 with no to-go rate stays 1900, while a to-go rate of 700 gives 700.
        if (isToGo) {
            itemVatRate = productVariant.getToGoVatRate().or(productVariant.getVatRate());
        } else {
            itemVatRate = productVariant.getVatRate();
        }

        // The label is looked up by rate in the session's VAT labels, so building order lines
        // relies on mSessionVatData having been set inside a session.
        String vatLabel = BasketVatHelper.getLabelFromRate(itemVatRate, mSessionVatData.vatLabelsByVat()).label();
        Vat vat = Vat.create(itemVatRate, vatLabel);

        // Added and voided quantities come from the basket item, while the action lists are
        // filtered to this variant's own entries. The variant name appears twice, and the to-go
        // rate and id are passed as null when absent.
        return TransactionPurchaseOrderData.TransactionPurchaseOrderItemData.create(
                productVariant.getName().orNull(),
                productVariant.getId(),
                currency,
                vat,
                productVariant.getGrossPrice(),
                productVariant.isCustomProductVariant() ? TransactionItemData.TransactionItemOrigin.CUSTOM_ITEM : TransactionItemData.TransactionItemOrigin.CATALOG_ITEM,
                productVariant.getEan().orNull(),
                "<no reference>",
                productBasketStateItem.addedQuantity(),
                productBasketStateItem.voidedQuantity(),
                productVariant.getProductId(),
                productVariant.getProductName(),
                productVariant.getSku(),
                getVariantItems(productVariant.getId(), addedItems),
                getVariantItems(productVariant.getId(), voidedItems),
                productVariant.getName().orNull(),
                productVariant.getToGoVatRate().orNull(),
                productVariant.getToGoVatId().orNull());
    }

    /**
     * Later calls clear the basket through the controller; the empty-basket view is shown in
     * either case.
     */
    public void clearBasket() {
        if (mBasketStateController != null) {
            mBasketStateController.clearBasket();
        }
        mEmptyListView.setVisibility(View.VISIBLE);
    }

    protected void showNumPadAndHighlightInputField(View anchorView, final Optional<TextView> inputTextView, final ProductBasketListAdapter productListAdapter, final ProductVariant variant) {
        // Any earlier pad with the same tag is removed in this transaction, so at most one is
        // open, and the back stack entry lets Back close it.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("product_change_quantity");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AnchoredNumberPadDialog numberPadDialog = AnchoredNumberPadDialog.newInstance();
        numberPadDialog.setInputTextView(inputTextView);
        numberPadDialog.setAnchorView(anchorView);
        // Intermediate input only sets a temporary quantity; completing the input commits the
        // value, and dismissal confirms temporaries.
        numberPadDialog.setValueInputListener(new AnchoredNumberPadDialog.ValueInputListener() {
            @Override
            public void onInputUpdated(AnchoredNumberPadDialog dialog, String input) {
                Integer quantity = Integer.valueOf(input);

                if (quantity != null) {
                    mBasketStateController.updateTemporaryVariantQuantity(variant, quantity);
                }
            }

            @Override
            public void onInputCompleted(AnchoredNumberPadDialog dialog, String input) {
                Integer quantity = Integer.valueOf(input);

                if (quantity != null) {
                    // Dismissing after committing runs the dismiss listener below, which also
                    // resets the field background.
                    mBasketStateController.updateVariantQuantity(variant, quantity);

                    dialog.dismiss();
                }
            }
        });

        if (inputTextView.isPresent()) {
            // The quantity field is highlighted while the pad is open and restored on dismiss.
            inputTextView.get().setBackgroundResource(R.drawable.basket_quantity_background_focused);
        }

        numberPadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (inputTextView.isPresent()) {
                    inputTextView.get().setBackgroundResource(R.drawable.basket_quantity_background_normal);
                }

                // Every dismissal, including by Back, restores the normal background and then
                // calls confirmTemporaryVariants.
                mBasketStateController.confirmTemporaryVariants();
            }
        });

        numberPadDialog.show(ft, "product_change_quantity");
    }

    private void updateUi(ProductBasketState productBasketState, SessionData.SessionVatData sessionVatData) {

        // Uses the unsorted itemList, unlike buildPreOrder. Any to-go variant in the basket adds
        // the variable-VAT note below the VAT lines.
        List<ProductBasketState.ProductBasketStateItem> basketItems = productBasketState.itemList();
        boolean basketHasToGoItems = productBasketState.countDistinctToGoVariants() > 0;

        updateBasketButtons(productBasketState);

        updateVatData(basketItems, mVatHelper, sessionVatData.vatLabelsByVat(), basketHasToGoItems);
        updateTotalPriceInfo(basketItems);
    }

    private void updateBasketButtons(ProductBasketState productBasketState) {
        // Pay buttons need at least one non-voided item, while Clear and the empty view depend
        // only on isEmpty. The two can differ, e.g. countAllNonVoided is 0 while isEmpty is false.
        final boolean enabled = productBasketState.countAllNonVoided() > 0;

        final boolean hasToGoItems = productBasketState.countDistinctToGoVariants() > 0;
        boolean isClearButtonEnabled;

        if (!productBasketState.isEmpty()) {
            isClearButtonEnabled = true;
        } else {
            isClearButtonEnabled = false;
        }

        mPayButton.setEnabled(enabled);
        mToGoOrHereButton.setEnabled(enabled);
        mClearBasketButton.setEnabled(isClearButtonEnabled);

        setToGoContinueButtons(hasToGoItems);

        if (isClearButtonEnabled) {
            mEmptyListView.setVisibility(View.GONE);
        } else {
            mEmptyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without to-go variants one Continue button is shown. With them the pay button becomes the
     * eat-here choice, and the to-go button and its spacer appear.
     */
    private void setToGoContinueButtons(boolean basketHasToGoProducts) {
        if (!basketHasToGoProducts) {
            mPayButton.setText(R.string.continue_button);
            mToGoOrHereButton.setVisibility(View.GONE);
            mButtonSpacing.setVisibility(View.GONE);
        } else {
            mPayButton.setText(R.string.basket_here);
            mButtonSpacing.setVisibility(View.VISIBLE);
            mToGoOrHereButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateTotalPriceInfo(List<ProductBasketState.ProductBasketStateItem> items) {
        // The total is the gross sum over all items, shown with the currency symbol from the
        // formatter built from the country code.
        long total = mVatHelper.calculateItemsTotalGrossAmount(items);
        String totalPrice = mAmountFormatter.withCurrencySymbol(total);

        mTotalPriceView.setText(totalPrice);
    }

    private void updateVatData(List<ProductBasketState.ProductBasketStateItem> items, BasketVatHelper vatHelper, ImmutableMap<Vat, String> labels, boolean isToGo) {
        // Per-rate amounts are rekeyed to the session's labelled VATs by matching rate, then
        // ordered from highest rate to lowest, e.g. rates 700 and 1900 list 1900 first.
        Map<Vat, Long> eachVatValueMap = vatHelper.calculateEachVatWithoutToGo(items);
        eachVatValueMap = sortByComparator(setVatLabels(eachVatValueMap, labels.keySet()), false);
        StringBuilder vatLabelString = new StringBuilder();
        StringBuilder vatValueString = new StringBuilder();

        Iterator<Vat> eachVatValueMapIterator = eachVatValueMap.keySet().iterator();
        while (eachVatValueMapIterator.hasNext()) {

            Vat vat = eachVatValueMapIterator.next();

            // A VAT with no session label still gets a line with an empty label, so both views
            // keep the same number of lines.
            if (!labels.containsKey(vat)) {
                Log.w(LOG_TAG, "No label in the session for VAT " + vat + " - this shouldn't happen");
            }

            vatLabelString.append(labels.containsKey(vat) ? labels.get(vat) : "").append(" = ").append(mVatHelper.vatAsString(vat));

            String vatTotalAmount = mAmountFormatter.withCurrencySymbol(eachVatValueMap.get(vat));
            vatValueString.append(vatTotalAmount);

            // Newlines go only between entries, so each view holds one line per VAT with no
            // trailing break.
            if (eachVatValueMapIterator.hasNext()) {
                vatLabelString.append("\n");
                vatValueString.append("\n");
            }
        }

        // The variable-VAT note is added to the label text only, after a newline if VAT lines
        // exist; it has no matching value line.
        if (isToGo) {
            if (vatLabelString.length() != 0) {
                vatLabelString.append("\n");
            }
            vatLabelString.append(getResources().getString(R.string.variable_vat));
        }

        mTaxLabelView.setText(vatLabelString.toString());
        mTaxView.setText(vatValueString.toString());
    }

    /**
     * Each key is replaced by a new Vat built from the first session VAT with the same rate, so
     * the result carries session labels. Rates with no session match are dropped, and the result
     * is immutable.
     */
    private Map<Vat, Long> setVatLabels(Map<Vat, Long> vat, ImmutableSet<Vat> vatSession) {
        Map<Vat, Long> vatValuesAndLabels = Maps.newHashMap();

        for (Map.Entry<Vat, Long> vatMap : vat.entrySet()) {
            for (Vat sessionVat : vatSession) {
                if (sessionVat.rate() == vatMap.getKey().rate()) {
                    vatValuesAndLabels.put(Vat.create(sessionVat.rate(), sessionVat.label()), vatMap.getValue());
                    break;
                }
            }
        }
        return ImmutableMap.copyOf(vatValuesAndLabels);
    }

    /**
     * order true sorts by ascending rate and false by descending, e.g. rates 0, 1900 and 700 with
     * false give 1900, 700, 0. The LinkedHashMap keeps that order for iteration.
     */
    private static Map<Vat, Long> sortByComparator(Map<Vat, Long> unsortMap, final boolean order) {

        List<Map.Entry<Vat, Long>> list = new LinkedList<>(unsortMap.entrySet());

        // Sorting the list based on the VAT rate of the keys
        Collections.sort(list, new Comparator<Map.Entry<Vat, Long>>() {
            @Override
            public int compare(Map.Entry<Vat, Long> vatLongEntry, Map.Entry<Vat, Long> o2) {
                return order ? vatLongEntry.getKey().rate() >= o2.getKey().rate() ? 1 : -1
                        : o2.getKey().rate() < vatLongEntry.getKey().rate() ? -1 : 1;
            }
        });
        Map<Vat, Long> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<Vat, Long> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Keeps, in list order, the action data of entries whose variant id equals the given one; an
     * empty list gives an empty result. Despite the parameter name, it is used for voided actions
     * too.
     */
    private static List<ActionData> getVariantItems(String variantId, List<BasketAction> addedItems) {
        List<ActionData> itemList = Lists.newArrayList();
        for (BasketAction actions : addedItems) {
            if (actions.getVariantId().equals(variantId)) {
                itemList.add(actions.getActionData());
            }
        }
        return itemList;
    }

    /**
     * Called by the adapter through ScrollListener to bring a row into view with an animated
     * scroll.
     */
    @Override
    public void scrollToPosition(int position) {
        mProductsListView.smoothScrollToPosition(position);
    }
}
