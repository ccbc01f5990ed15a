/*
 * Holds the category, product and VAT lists that Gson fills from the JSON keys "categories",
 * "products" and "vats", and carries them across a Parcel. The parcel constructor reads the three
 * lists in the same order in which writeToParcel writes them.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ProductDataSource implements Parcelable {

    public static final Creator<ProductDataSource> CREATOR = new Creator<ProductDataSource>() {
        @Override
        public ProductDataSource createFromParcel(Parcel in) {
            return new ProductDataSource(in);
        }

        @Override
        public ProductDataSource[] newArray(int size) {
            return new ProductDataSource[size];
        }
    };

    @SerializedName("categories")
    private LinkedList<ProductCategory> mProductCategories;

    @SerializedName("products")
    private List<ProductState> mProducts;

    @SerializedName("vats")
    private List<ProductVat> mVats;

    public ProductDataSource() {
        mProductCategories = Lists.newLinkedList();
        mProducts = Lists.newArrayList();
        mVats = Lists.newArrayList();
    }

    private ProductDataSource(Parcel in) {
        // The empty lists are created first, because readList appends into an existing list and
        // needs a non-null one.
        this();
        // Each list is read with its element class's loader so the Parcelable elements can be
        // recreated.
        in.readList(mProductCategories, ProductCategory.class.getClassLoader());
        in.readList(mProducts, ProductState.class.getClassLoader());
        in.readList(mVats, ProductVat.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mProductCategories);
        dest.writeList(mProducts);
        dest.writeList(mVats);
    }

    /**
     * Like the two getters below, this returns the field itself, so callers that edit the list
     * change this source.
     */
    public List<ProductCategory> getProductCategories() {
        return mProductCategories;
    }

    public List<ProductState> getProducts() {
        return mProducts;
    }

    public List<ProductVat> getVats() {
        return mVats;
    }
}
