/*
 * Dialog listing the variants of one product, each row showing name, formatted gross price, VAT
 * label and a sized product image. Tapping a row dismisses the dialog and reports that variant to
 * the registered listener. Its inputs travel in the fragment arguments, so getContentView reads
 * them back from the bundle rather than from fields.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.util.TalnetecImageUriProcessor;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

public class ProductVariantDialog extends SimpleDialogFragment {

	public static final String TAG = ProductVariantDialog.class.getName();
	
	private OnVariantPickedListener mListener;
	
	public static ProductVariantDialog newInstance(String title, List<ProductVariant> productVariants, String countryCode, ImmutableSet<Vat> vatData) {
		ProductVariantDialog dialog = new ProductVariantDialog();

		final Bundle arguments = new Bundle();
		// The variants are copied into an ArrayList for the bundle. The VAT set may be null and is
		// stored as a Serializable.
		arguments.putParcelableArrayList("product_variants", Lists.newArrayList(productVariants));
		arguments.putString("title", title);
		arguments.putString("country_code", countryCode);
		arguments.putBoolean("cancel_on_touch_outside", true);
		arguments.putSerializable("vat_data", vatData);
		dialog.setArguments(arguments);

		return dialog;
	}

	@Override
	protected View getContentView() {
		ListView messageView = new ListView(getActivity());
		// The same list backs both the adapter and the click handler, so a row position maps
		// straight to its variant.
		final ArrayList<ProductVariant> variants = getArguments().getParcelableArrayList("product_variants");
		messageView.setAdapter(new ProductVariantListAdapter(getActivity(), 
				variants,
				getArguments().getString("country_code"),
				(ImmutableSet<Vat>) getArguments().getSerializable("vat_data")));
		messageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Taps are ignored while no listener is set. Otherwise the dialog is dismissed
				// before the variant is reported.
				if (mListener != null) {
					dismiss();
					mListener.onVariantPicked(variants.get(position));
				}
			}
		});
		
		return messageView;
	}
	
	public void setOnVariantPickedListener(OnVariantPickedListener listener) {
		mListener = listener;
	}
	

	public static class ProductVariantListAdapter extends ArrayAdapter<ProductVariant> {
		
		private static final TalnetecImageUriProcessor.ImageSizePolicy PRODUCT_IMAGE_RETRIEVE_SIZE_DEFAULT_POLICY = TalnetecImageUriProcessor.ImageSizePolicy.CLOSEST_SMALLER;

		private final Picasso mImageLoader;

		private final AmountFormatter mFormatter;

		private final Resources mContextResources;

		private final TalnetecImageUriProcessor mImageUriProcessor = new TalnetecImageUriProcessor();

		private final ImmutableSet<Vat> mVatData;

		private android.view.LayoutInflater inflater = null;
		
		/**
		 * The image loader, formatter and resources are set up once per adapter rather than once
		 * per row. The formatter follows the given country code.
		 */
		public ProductVariantListAdapter(Context context, List<ProductVariant> objects, String countryCode, ImmutableSet<Vat> vatData) {
			super(context, R.layout.product_variant_list_item, objects);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = Picasso.with(context);
			mContextResources = context.getResources();
			mFormatter = AmountFormatter.newInstance(countryCode);
			mVatData = vatData;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final IHateViewHolders holePunch;
			// New rows are inflated and tagged with their holder, while recycled rows take the
			// holder from the tag. This way findViewById runs only once per row view.
			if (view == null) {
				view = inflater.inflate(R.layout.product_variant_list_item, parent, false);

				holePunch = new IHateViewHolders(view);
				view.setTag(holePunch);
			} else {
				holePunch = (IHateViewHolders) view.getTag();
			}

			final ProductVariant variant = getItem(position);
			holePunch.fillView(variant, mImageLoader);


			return view;
		}

		private class IHateViewHolders {

			private TextView description, price, vat;

			private ImageView image;

			private IHateViewHolders(View itemView) {
				description = (TextView) itemView.findViewById(R.id.description_textView);
				image = (ImageView) itemView.findViewById(R.id.variant_image);

				price = (TextView) itemView.findViewById(R.id.price_textView);
				vat = (TextView) itemView.findViewById(R.id.vat_textView);
			}

			private void fillView(ProductVariant variant, Picasso imageLoader) {
				// The text is cleared when the variant has no name, so a recycled row does not
				// keep the previous name.
				if (variant.getName().isPresent()) {
					description.setText(variant.getName().get());
				} else {
					description.setText(null);
				}
				price.setText(mFormatter.withCurrencySymbol(variant.getGrossPrice()));
				vat.setText(getVatLabel(variant.getVatRate()));

				final Uri productOriginalImageUri = variant.getImageUri();
				// The shelf image dimension becomes a request size, and the variant's URI is
				// rewritten for that size before loading. The default product drawable shows until
				// the image arrives.
				final int imageDesiredSize = mContextResources.getDimensionPixelSize(R.dimen.shelf_image_size);
				final TalnetecImageUriProcessor.RequestImageSize productImageRetrieveSize = mImageUriProcessor.computeRequestImageSize(imageDesiredSize, PRODUCT_IMAGE_RETRIEVE_SIZE_DEFAULT_POLICY);
				final Uri productSizedImageUri = mImageUriProcessor.getSizedImageUri(productOriginalImageUri, productImageRetrieveSize);

				imageLoader.load(productSizedImageUri).placeholder(R.drawable.default_product).into(image);
			}

			/**
			 * Returns the label of the first VAT entry whose rate equals the given rate. It
			 * returns null when nothing matches, which leaves the VAT text empty.
			 */
			private String getVatLabel(int vatRate) {
				// no VAT data is passed when there is no current session
				if (mVatData == null) {
					return null;
				}
				for (Vat vat : mVatData) {
					if (vat.rate() == vatRate) {
						return vat.label();
					}
				}

				return null;
			}
		}
		
	}

	/**
	 * ProductShelfFragment implements this and adds the picked variant to its basket.
	 */
	interface OnVariantPickedListener {

		void onVariantPicked(ProductVariant variant);
	}
}
