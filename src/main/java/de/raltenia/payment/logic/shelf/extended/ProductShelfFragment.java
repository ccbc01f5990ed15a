/*
 * Shows the extended product shelf: a ViewPager with one product grid page per category from
 * ExtendedShelfProvider, a sliding tab strip, and, with five or more categories, a button that
 * opens a popup grid of category titles. onCreateView and onViewCreated look up the views.
 * onActivityCreated then injects dependencies, replays any pre-order into ProductBasketState and
 * builds the pager adapter, which relies on those views. The adapter observes the provider and
 * rebuilds its pages when the categories change. Picking a product adds its only variant to the
 * basket directly, or else opens ProductVariantDialog so the user can choose one.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.adapter.ProductCategoryTitleAdapter;
import de.raltenia.payment.logic.shelf.extended.data.CustomProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.ProductCategory;
import de.raltenia.payment.logic.shelf.extended.data.ProductState;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.views.SlidingTabLayout;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;

public class ProductShelfFragment extends Fragment implements ProductGridFragment.ProductSelectedListener, ProductVariantDialog.OnVariantPickedListener, ProductCategoryTitleAdapter.OnCategoryClickListener {

   private static final String LOG_TAG = ProductShelfFragment.class.getSimpleName();

   /**
    * The five injected fields stay null until onActivityCreated asks the activity to inject this
    * fragment, so nothing may use them earlier.
    */
   @Inject
   ProductBasketState mProductBasketState;

   @Inject
   ExtendedShelfController mExtendedShelfController;

   @Inject
   ExtendedShelfProvider mExtendedShelfProvider;

   @Inject
   SessionDataController mSessionDataController;

   @Inject
   LogoutController mLogoutController;

   private Subscription mExtendedShelfRetrieval;

   private ProductCategoryAdapter mCategoryAdapter;


   /**
    * Payment input whose pre-order is replayed into the basket. If updateBasket(PaymentInputData)
    * sets it before onActivityCreated, the copy in the arguments is not used.
    */
   private PaymentInputData mPaymentInputData;
   
   private SlidingTabLayout mSlidingTabLayout;
   
   private ViewPager mViewPager;
   
   private ImageButton mCategoriesButton;
   
   /**
    * Kept so that onCategoryClick can close the popup that showCategorySelectionPopup last opened.
    */
   private PopupWindow mCategoriesPopupWindow;
   
   /**
    * Placeholder page shown while the provider has no categories. It is stored on the fragment so
    * that every adapter instance returns the same object.
    */
   private EmptyShelfFragment mEmptyShelfFragment;

   /**
    * The country code is later passed to each product grid page and to the variant dialog. The
    * payment input is read back in onActivityCreated.
    */
   public static ProductShelfFragment newInstance(String countryCode, PaymentInputData paymentInputData) {
      final ProductShelfFragment productShelfFragment = new ProductShelfFragment();

      final Bundle arguments = new Bundle();
      arguments.putString("country_code", countryCode);
      arguments.putParcelable("payment_input_data", paymentInputData);
      productShelfFragment.setArguments(arguments);

      return productShelfFragment;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      final Activity activity = getActivity();

      // Throws IllegalArgumentException when the host activity cannot inject. Injecting here,
      // after the views exist and before initAdapters, gives the adapter its provider.
      Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
      ((InjectCapable) activity).inject(this);

      final Bundle arguments = getArguments();

      // A value set earlier through updateBasket(PaymentInputData) takes precedence over the
      // argument.
      if (mPaymentInputData == null) {
         mPaymentInputData = arguments.getParcelable("payment_input_data");
      }
      // Only a present pre-order is replayed, and its items are handed to the basket state each
      // time this method runs.
      if(mPaymentInputData != null && mPaymentInputData.getPreOrder().isPresent()) {
         updateBasket(mPaymentInputData.getPreOrder().get());
      }


      initAdapters();
   }

   private void initAdapters() {
      final Resources res = getResources();
      // Unregisters the previous adapter from the provider, so a replaced adapter stops receiving
      // state changes.
      if (mCategoryAdapter != null) {
         mCategoryAdapter.destroy();
      }
      // The adapter constructor sets mCategoriesButton's visibility, so onCreateView must already
      // have run.
      mCategoryAdapter = new ProductCategoryAdapter(mExtendedShelfProvider, this, getChildFragmentManager());
      mCategoryAdapter.initialize();
      mViewPager.setAdapter(mCategoryAdapter);
      // The tab strip is bound only after the pager has its adapter, so the strip can read the
      // page titles.
      mSlidingTabLayout.setViewPager(mViewPager);

      mSlidingTabLayout.setDividerColors(res.getColor(android.R.color.transparent));
      mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.talnetec_blue));
      // This only hides the strip; onStateChanged shows it again once categories arrive.
      if(mExtendedShelfProvider.getProductCategories().size() == 0) {
         mSlidingTabLayout.setVisibility(View.GONE);
      }

   }

   /**
    * update basket with preorder
    * @param preOrder
    */

   private void updateBasket(PreOrder preOrder) {
      ProductVariant productVariant;
      // Items without a variant id are skipped. Catalog items become full ProductVariants carrying
      // EAN, product id, SKU and to-go VAT, with the variant name used when no product name is
      // present. Any other origin becomes a CustomProductVariant built only from name, gross price
      // and VAT.
      for(TransactionPurchaseOrderData.TransactionPurchaseOrderItemData itemData : preOrder.getItems()) {
         if(itemData.item().variantId().isPresent()) {
            switch (itemData.item().origin()) {
               case CATALOG_ITEM:
                  String productId;
                  String sku;
                  String ean = itemData.item().ean().isPresent() ? itemData.item().ean().get() : null;
                  productId = itemData.item().productId().orNull();
                  sku = itemData.item().sku().orNull();
                  Integer toGoVat = itemData.item().toGoVat().orNull();
                  String toGoVatId = itemData.item().toGoVatId().orNull();
                  productVariant = new de.raltenia.payment.logic.shelf.extended.data.ProductVariant(itemData.item().variantId().get(), itemData.item().variantName(),
                        itemData.item().grossPriceInteger(), itemData.item().vat(), ean, productId, sku, itemData.item().productName().or(itemData.item().variantName()), toGoVat, toGoVatId);
                  break;
               default:
                  productVariant = CustomProductVariant.newInstance(itemData.item().productName().orNull(), itemData.item().grossPriceInteger(), itemData.item().vat());
                  break;

            }

            // Passes the item's added and voided counts together with the rebuilt variant.
            mProductBasketState.upddateBasket(productVariant, itemData.item().addedItems(), itemData.item().voidedItems());
         }
      }


   }

   @Override
   public void onCategoryClick(int position) {
      // The true argument makes the pager scroll smoothly. The popup is dismissed only if one was
      // created and is still showing.
      mViewPager.setCurrentItem(position, true);
      if(mCategoriesPopupWindow != null && mCategoriesPopupWindow.isShowing()) {
         mCategoriesPopupWindow.dismiss();
      }
   }



   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Registers the fragment for options menu callbacks from its host.
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without attaching, because the fragment system adds the returned view to the
      // container itself.
      View view = inflater.inflate(R.layout.product_shelf, container, false);

      mCategoriesButton = (ImageButton) view.findViewById(R.id.categories_imageButton);
      mCategoriesButton.setOnClickListener( new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            showCategorySelectionPopup();

         }
      });

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Runs before onActivityCreated, so initAdapters finds both views already set.
      mViewPager = (ViewPager)view.findViewById(R.id.pager);
      mSlidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.indicator);
   }

   public void updateBasket(PaymentInputData paymentInputData) {
      // Only stores the data. It reaches the basket in the next onActivityCreated, not
      // immediately.
      this.mPaymentInputData = paymentInputData;
   }

   @Override
   public void onDestroy() {
      final Subscription extendedShelfRetrieval = mExtendedShelfRetrieval;
      if (extendedShelfRetrieval != null) {
         extendedShelfRetrieval.unsubscribe();
      }

      // Unregisters the adapter as an observer so the provider stops calling back into it after
      // destruction.
      if (mCategoryAdapter != null) {
         mCategoryAdapter.destroy();
      }

      super.onDestroy();
   }

   @Override
   public void onProductSelected(final ProductState product) {
      // A product with exactly one variant skips the dialog and goes straight to onVariantPicked.
      // Zero or several variants open the dialog instead.
      final boolean singleVariantProduct = (product.getVariants().size() == 1);
      if (singleVariantProduct) {
         final ProductVariant singleVariant = product.getVariants().get(0);
         onVariantPicked(singleVariant);
         return;
      }

      final FragmentManager fragmentManager = getFragmentManager();

      // Reuses a dialog already registered under its tag, so repeated taps do not stack dialogs.
      ProductVariantDialog productVariantDialog = (ProductVariantDialog) fragmentManager.findFragmentByTag(ProductVariantDialog.TAG);
      if (productVariantDialog == null) {
         final String title = getString(R.string.pick_variant);
         final Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
         // The dialog receives the VAT values known to the current session. When there is no
         // session it receives null, and then shows no VAT labels.
         final ImmutableSet<Vat> vatData = (sessionData.isPresent() ? sessionData.get().vatData().vatLabelsByVat().keySet() : null);
         productVariantDialog = ProductVariantDialog.newInstance(title, product.getVariants(), getArguments().getString("country_code"), vatData);
      }

      // A dialog that is already added is left alone rather than shown a second time.
      if (productVariantDialog.isAdded()) {
         return;
      }

      productVariantDialog.setOnVariantPickedListener(this);
      productVariantDialog.show(getFragmentManager(), ProductVariantDialog.TAG);
   }

   @Override
   public void onVariantPicked(final ProductVariant variant) {
      // Both the single-variant path and the dialog callback reach the basket state through here.
      mProductBasketState.addVariant(variant);
   }

   private void showCategorySelectionPopup() {
      final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      final View popupView = layoutInflater.inflate(R.layout.product_category_popup, null, false);

      final GridView gridView = (GridView) popupView.findViewById(R.id.products_gridView);

      final ArrayList<String> categoryList = new ArrayList<String>();
      // Titles come from the pager adapter, so with no categories the list holds only the
      // placeholder's please-wait title.
      for(int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
         CharSequence title = mViewPager.getAdapter().getPageTitle(i);
         categoryList.add(title.toString());
      }


      ProductCategoryTitleAdapter adapter = new ProductCategoryTitleAdapter(getActivity().getBaseContext(), categoryList, mViewPager.getCurrentItem());
      adapter.setOnCategoryClickListener(this);
      gridView.setAdapter(adapter);
      final float popupItemSpacingInPixel = getResources().getDimension(R.dimen.shelf_category_popup_spacing);
      final float popupItemWidthInPixel = getResources().getDimension(R.dimen.shelf_category_popup_item_width);
      // three columns with spacing around and between them
      final int width = (int)(5 * popupItemSpacingInPixel + 3 * popupItemWidthInPixel);

      mCategoriesPopupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
      mCategoriesPopupWindow.setBackgroundDrawable(new ColorDrawable());
      mCategoriesPopupWindow.setAnimationStyle(R.style.category_popup_window_animation);

      final int[] location = new int[2];
      mCategoriesButton.getLocationOnScreen(location);
      // Centres the popup horizontally under the button. A button at x = 600 that is 48 px wide
      // has its centre at 624, so a 340 px popup starts at 624 - 170 = 454. The y position is the
      // button's bottom edge.
      final int xPos = ((mCategoriesButton.getWidth() / 2) + location[0]) - (width/2);
      final int yPos = mCategoriesButton.getHeight() + location[1];
      mCategoriesPopupWindow.showAtLocation(mCategoriesButton, Gravity.TOP | Gravity.LEFT, xPos, yPos);



   }


   /**
    * Pager adapter over a private copy of the provider's categories. It observes the provider
    * between initialize and destroy and refills the copy on each state change. Its constructor
    * also sets the categories button visibility, so it depends on the fragment's views.
    */
   private class ProductCategoryAdapter extends FragmentPagerAdapter implements ExtendedShelfProvider.ExtendedShelfObserver {

      private boolean mIsAnimating = false;

      private boolean mNotifyDataSetPending;

      private ExtendedShelfProvider mExtendedShelfProvider;

      private final ProductGridFragment.ProductSelectedListener mListener;

      private final ArrayList<ProductCategory> mProductCategories;

      public ProductCategoryAdapter(ExtendedShelfProvider extendedShelfProvider, ProductGridFragment.ProductSelectedListener listener, FragmentManager fm) {
         super(fm);
         mExtendedShelfProvider = extendedShelfProvider;
         mListener = listener;



         List<ProductCategory> categoryList = extendedShelfProvider.getProductCategoriesAsList();

         mProductCategories = Lists.newArrayList(categoryList);
         initCategoryButton();
      }

      @Override
      public int getCount() {
         // Reports one placeholder page when there are no categories, so the pager is never empty.
         // Zero categories give a count of 1, and three give 3.
         return mProductCategories.size() == 0 ?  1 : mProductCategories.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return mProductCategories.size() == 0 ? getString(R.string.payment_alert_please_wait) : mProductCategories.get(position).getTitle();
      }

      @Override
      public Fragment getItem(int position) {
         final Fragment fragment;
         if(!mProductCategories.isEmpty()) {
            // Each grid page gets its category id and the country code from the fragment
            // arguments.
            final ProductGridFragment productGridFragment = ProductGridFragment.newInstance(mProductCategories.get(position).getId(), getArguments().getString("country_code"));
            fragment = productGridFragment;
            productGridFragment.setProductSelectedListener(mListener);
         }  else {
            if(mEmptyShelfFragment == null) {
               mEmptyShelfFragment = EmptyShelfFragment.newInstance();
            }
            fragment = mEmptyShelfFragment;
         }

         return fragment;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         final Object fragment = super.instantiateItem(container, position);
         // FragmentPagerAdapter reuses fragments it already finds in the fragment manager without
         // calling getItem, so the listener is set again here.
         if (fragment instanceof ProductGridFragment) {
            ((ProductGridFragment) fragment).setProductSelectedListener(mListener);
         }
         return fragment;
      }

      @Override
      public int getItemPosition(Object object) {
         // Once categories exist, the placeholder is reported as gone so the pager removes it. All
         // other pages keep the default position.
         return (object instanceof  EmptyShelfFragment && mProductCategories.size() > 0) ? POSITION_NONE : super.getItemPosition(object);
      }

      /**
       * FragmentPagerAdapter uses this id to name page fragments. For example, with three
       * categories the pages get ids 1, 2 and 3, never the placeholder's 0.
       */
      @Override
      public long getItemId(int position) {
         // The placeholder page uses id 0, so grid pages get ids of their own.
         return mProductCategories.isEmpty() ? position : position + 1;
      }

      /**
       * Shows the categories button only if there are at least 5 categories.
       */
      private void initCategoryButton() {
         if(mProductCategories.size() >= 5) {
            mCategoriesButton.setVisibility(View.VISIBLE);
         }   else {
            mCategoriesButton.setVisibility(View.GONE);
         }
      }

      public void initialize() {
         // Must be paired with destroy, which initAdapters and onDestroy call before the adapter
         // is dropped.
         mExtendedShelfProvider.registerObserver(this);
      }

      public void destroy() {
         mExtendedShelfProvider.unregisterObserver(this);
      }

      @Override
      public void onStateChanged(ExtendedShelfProvider provider) {
         if(!mIsAnimating) {
            mNotifyDataSetPending = false;
            // The list is refilled in place with the provider's current categories. The button,
            // tab strip and pages are then updated to match.
            mProductCategories.clear();

            List<ProductCategory> categoryList = provider.getProductCategoriesAsList();
            mProductCategories.addAll(categoryList);
            initCategoryButton();

            if(mProductCategories.size() > 0) {
               mSlidingTabLayout.setVisibility(View.VISIBLE);
            }
            else {
               mSlidingTabLayout.setVisibility(View.GONE);
            }
            // Makes the pager call getItemPosition for existing pages, which drops the placeholder
            // once categories have arrived.
            super.notifyDataSetChanged();
         }
         else {
            mNotifyDataSetPending = true;
         }
      }
   }



}
