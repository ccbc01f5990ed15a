/*
 * Binds a list of ProductState entries to grid cells of a RecyclerView. Each cell shows the
 * product name, a single price or a min–max range over its variants, a marker when there are
 * several variants, and an image loaded with Picasso from a size-adjusted URI. The count from
 * ProductBasketState drives a badge and a highlighted background. The adapter observes the basket:
 * init() registers it, onDestroy() unregisters it, and onStateChanged redraws one row or the whole
 * list. A click on a cell looks up its current adapter position and passes that product to the
 * click listener.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.shelf.extended.data.ProductState;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.util.TalnetecImageUriProcessor;
import de.talnetec.androidphone.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> implements ProductBasketState.ProductBasketStateObserver {

    /**
     * Size policy handed to computeRequestImageSize each time a cell image is requested.
     */
    private static final TalnetecImageUriProcessor.ImageSizePolicy PRODUCT_IMAGE_RETRIEVE_SIZE_DEFAULT_POLICY = TalnetecImageUriProcessor.ImageSizePolicy.CLOSEST_SMALLER;

    private final Context mContext;
    /**
     * Held by reference, not copied. Binding, clicks and onStateChanged all index into this list,
     * so any change to it must be followed by a notify call.
     */
    private final List<ProductState> mProducts;
    private final String mCountry;
    private final Picasso mImageLoader;

    private final TalnetecImageUriProcessor mImageUriProcessor;

    private RecyclerViewClickListener mListener;

    /**
     * Replaced by the basket passed to every onStateChanged call. init and onDestroy act on
     * whichever instance is current at that moment.
     */
    private ProductBasketState mBasketState;

    public RecyclerViewAdapter(Context context, ProductBasketState basket, List<ProductState> products,
                               String country, RecyclerViewClickListener listener) {
        this.mContext = context;
        this.mProducts = products;
        this.mCountry = country;
        this.mBasketState = basket;
        this.mImageUriProcessor = new TalnetecImageUriProcessor();
        this.mImageLoader = Picasso.with(context);
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductState product = mProducts.get(position);
        // Number of non-voided basket entries for this product id. A value above zero turns on the
        // badge and the selected background.
        int variantsInBasketCount = mBasketState.countNonVoidedForProduct(product.getId());
        boolean isProductInBasket = variantsInBasketCount > 0 ? true : false;
        List<ProductVariant> variants = product.getVariants();
        // The marker appears only when there is more than one variant. INVISIBLE rather than GONE
        // keeps its layout space, so cells line up.
        if (variants.size() > 1) {
            holder.mMultipleVariantsView.setVisibility(View.VISIBLE);
        } else {
            holder.mMultipleVariantsView.setVisibility(View.INVISIBLE);
        }
        holder.mItemName.setText(product.getName());
        // getPriceRange expects at least one variant, because it reads variants.get(0).
        holder.mItemPrice.setText(getPriceRange(variants));

        // Both branches set the badge and the background because holders are recycled. Dropping
        // either branch would leave a previous product's count or highlight on the cell.
        if (isProductInBasket) {
            holder.mItemCounter.setVisibility(View.VISIBLE);
            holder.mItemCounter.setText(String.valueOf(variantsInBasketCount));
            holder.mContainer.setBackgroundResource(R.drawable.product_selected_item_background);
        } else {
            holder.mItemCounter.setVisibility(View.INVISIBLE);
            holder.mContainer.setBackgroundResource(R.drawable.product_item_background);
        }

        Uri productOriginalImageUri = product.getImageUri();
        // The pixel size of shelf_image_size becomes a request size under the policy. That size is
        // applied to the product's original URI, so the image fetched fits the cell.
        final int productImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.shelf_image_size);
        TalnetecImageUriProcessor.RequestImageSize productImageRetrieveSize = mImageUriProcessor.computeRequestImageSize(productImageSize, PRODUCT_IMAGE_RETRIEVE_SIZE_DEFAULT_POLICY);
        Uri productSizedImageUri = mImageUriProcessor.getSizedImageUri(productOriginalImageUri, productImageRetrieveSize);

        // The placeholder shows in the ImageView until Picasso delivers the loaded image.
        mImageLoader.load(productSizedImageUri)
                .placeholder(R.drawable.default_product)
                .into(holder.mItemImage);
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    @Override
    public void onStateChanged(ProductBasketState basket, ObserverAction state, String productId, String variantId) {
        // Stored first so that rows redrawn below count against the latest basket.
        mBasketState = basket;

        // ADD, ADD_VOIDED and TEMP_COUNT redraw only the first row whose id equals productId, and
        // productId must be non-null for them. Every other action redraws the whole list. For
        // example, with ids [a, b, c], ADD for b calls notifyItemChanged(1). An id that is not in
        // the list redraws nothing.
        switch (state) {
            case ADD:
            case ADD_VOIDED:
            case TEMP_COUNT:
                for(int i = 0; i< mProducts.size(); i++){
                    if (productId.equals(mProducts.get(i).getId())) {
                        notifyItemChanged(i);
                        break;
                    }
                }
                break;
            default:
                notifyDataSetChanged();

        }
    }

    /**
     * Caches the cell's subviews once per inflated view and handles clicks on the whole cell.
     */
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mItemName;
        private TextView mItemCounter;
        private TextView mItemPrice;
        private ImageView mItemImage;
        private View mContainer;
        private View mMultipleVariantsView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mItemName = (TextView) itemView.findViewById(R.id.title_view);
            mItemCounter = (TextView) itemView.findViewById(R.id.basket_count_textView);
            mItemPrice = (TextView) itemView.findViewById(R.id.price_view);
            mItemImage = (ImageView) itemView.findViewById(R.id.product_imageView);
            mContainer = itemView.findViewById(R.id.product_container);
            mMultipleVariantsView = itemView.findViewById(R.id.multiple_variants_background);
        }

        @Override
        public void onClick(View v) {
            // A null listener makes Guava's checkNotNull throw a NullPointerException.
            Preconditions.checkNotNull(mListener);
            int position = getAdapterPosition();
            // NO_POSITION means the holder currently has no adapter position, for example after
            // its item was removed but before layout. Such clicks are ignored so mProducts is not
            // indexed with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ProductState item = mProducts.get(position);
            mListener.onItemClick(item);
        }
    }

    interface RecyclerViewClickListener {
        void onItemClick(ProductState product);
    }

    /**
     * Must be called after construction for the adapter to receive basket changes. onDestroy must
     * be called to remove it again.
     */
    public void init() {
        mBasketState.registerObserver(this);
    }

    public void onDestroy() {
        mBasketState.unregisterObserve(this);
    }

    /**
     * One variant yields its formatted gross price. Otherwise one pass finds the minimum and
     * maximum. For example, prices 250, 199 and 300 give min 199 and max 300, formatted as "min -
     * max". Equal prices still produce a range with both ends the same.
     */
    private String getPriceRange(List<ProductVariant> variants) {
        // A formatter is created from the country on every call, that is, once per bound cell.
        AmountFormatter formatter = AmountFormatter.newInstance(mCountry);
        String priceRange;
        long minPrice;
        long maxPrice;
        if (variants.size() == 1) {
            long variantPrice = variants.get(0).getGrossPrice();
            priceRange = formatter.withCurrencySymbol(variantPrice);
        } else {
            minPrice = maxPrice = variants.get(0).getGrossPrice();
            for (int i = 1; i < variants.size(); i++) {
                long variantPrice = variants.get(i).getGrossPrice();
                if (variantPrice < minPrice) {
                    minPrice = variantPrice;
                }
                if (variantPrice > maxPrice) {
                    maxPrice = variantPrice;
                }
            }
            priceRange = formatter.withCurrencySymbol(minPrice) + " - " + formatter.withCurrencySymbol(maxPrice);
        }
        return priceRange;
    }

}
