/*
 * Fragment that shows the products of one category as a RecyclerView grid and reports taps on
 * products to a listener. newInstance stores the category id and country code as arguments. In
 * onActivityCreated the fragment injects itself through the host activity, looks up the category,
 * and, if the category exists, builds a RecyclerViewAdapter over the category's product states and
 * the shared basket state. The fragment is itself the adapter's click listener and forwards each
 * click to the listener installed with setProductSelectedListener. onDestroy passes destruction on
 * to the adapter when one was created.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.shelf.extended.data.ProductCategory;
import de.raltenia.payment.logic.shelf.extended.data.ProductState;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.talnetec.androidphone.R;

import java.util.List;

import javax.inject.Inject;

public class ProductGridFragment extends Fragment implements RecyclerViewAdapter.RecyclerViewClickListener {

	@Inject
	ProductBasketState mProductBasketState;

	@Inject
	ExtendedShelfProvider mExtendedShelfProvider;

	/**
	 * Stays null when the category id is unknown, so every use of it must check for null first.
	 */
	private RecyclerViewAdapter mRecyclerViewAdapter;
	/**
	 * Optional, and may be null: clicks that arrive before a listener is set are silently dropped.
	 */
	private ProductSelectedListener mProductSelectedListener;

	public static ProductGridFragment newInstance(
			String productCategoryId,
			String countryCode) {

		ProductGridFragment fragment = new ProductGridFragment();

		Bundle args = new Bundle();
		// These argument keys must match the ones read back in onActivityCreated, or the lookups
		// return null.
		args.putString("category_id", productCategoryId);
		args.putString("country", countryCode);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Injection is done here rather than in onCreate, so the injected fields are null until
		// this lifecycle step has run.
		Activity activity = getActivity();
		
		// The check throws IllegalArgumentException when the activity is missing or cannot inject,
		// because instanceof is false for null.
		Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");

		((InjectCapable) activity).inject(this);

		String productCategoryId = getArguments().getString("category_id");
		String countryCode = getArguments().getString("country");

		ProductCategory productCategory = mExtendedShelfProvider.getCategoryById(productCategoryId);

		// An unknown category id leaves the grid without an adapter and leaves
		// mRecyclerViewAdapter null.
		if(productCategory != null) {
			// This returns the view inflated in onCreateView, which always runs before
			// onActivityCreated.
			View rootView = getView();

			List<ProductState> productStates = mExtendedShelfProvider.getProductsForCategory(productCategoryId);

			mRecyclerViewAdapter =
					new RecyclerViewAdapter(getActivity().getBaseContext(), mProductBasketState, productStates, countryCode, this);

			initGridView(rootView, mRecyclerViewAdapter);
		}
	}

	private void initGridView(View rootView, RecyclerViewAdapter recyclerViewAdapter) {

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.products_gridView);
		recyclerView.setHasFixedSize(true);

		recyclerView.setAdapter(recyclerViewAdapter);
		// The adapter is initialised only after the RecyclerView has it attached.
		recyclerViewAdapter.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.product_grid, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers both the unknown-category case and a destruction that happens
		// before onActivityCreated.
		if(mRecyclerViewAdapter != null) {
			mRecyclerViewAdapter.onDestroy();
		}
	}

	@Override
	public void onItemClick(ProductState productState) {

		if(mProductSelectedListener != null) {
			mProductSelectedListener.onProductSelected(productState);
		}
	}

	/**
	 * Callback implemented by whoever hosts the grid to learn which product state was tapped.
	 */
	interface ProductSelectedListener {

		void onProductSelected(ProductState selectedProductState);
	}

	void setProductSelectedListener(ProductSelectedListener productSelectedListener) {
		mProductSelectedListener = productSelectedListener;
	}
}
