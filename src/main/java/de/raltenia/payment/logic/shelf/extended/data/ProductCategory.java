package de.raltenia.payment.logic.shelf.extended.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue category: its id, the title shown on its tab, and the ids of its products in the
 * order they are shown. Read by Gson from the catalogue's "categories" entries, e.g.
 * {"id": "c1", "title": "Drinks", "productIds": ["p1", "p2"]}.
 */
public class ProductCategory implements Parcelable {

    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("productIds")
    private List<String> mProductIds = new ArrayList<>();

    /**
     * For Gson, so that a category without "productIds" keeps the empty list.
     */
    private ProductCategory() {
    }

    /**
     * The field order must match writeToParcel: id, title, product ids.
     */
    private ProductCategory(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mProductIds = in.createStringArrayList();
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The live list; empty when the catalogue gives no products for the category.
     */
    public List<String> getProductIds() {
        return mProductIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeStringList(mProductIds);
    }
}
