/*
 * Represents one product as parsed by Gson; its price, enabled flag, image and VAT ids act as
 * defaults for its variants. After parsing, setVariantValues copies the product's id and name into
 * each variant and fills the gross price, enabled flag and image wherever the variant has none.
 * fillVatForVariants then resolves the variants' VAT ids to rates through a map of id to rate.
 * Equality and hash code depend only on the product id, and getVariants sorts the variant list in
 * place by name before returning it.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductState implements Parcelable {

    public static final Creator<ProductState> CREATOR = new Creator<ProductState>() {
        @Override
        public ProductState createFromParcel(Parcel in) {
            return new ProductState(in);
        }

        @Override
        public ProductState[] newArray(int size) {
            return new ProductState[size];
        }
    };

    @SerializedName("gross")
    private Long mBrutto;

    @SerializedName("enabled")
    private boolean  mEnabled;

    @SerializedName("image")
    private Uri mImageUri;

    @SerializedName("vatId")
    private String mVatId;

    @SerializedName("toGoVatId")
    private String mToGoVatId;

    @SerializedName("variants")
    private final LinkedList<ProductVariant> mVariants = Lists.newLinkedList();

    @SerializedName("name")
    private String mName;

    @SerializedName("id")
    private String mId;

    /**
     * This constructor lets Gson create the object before it sets the fields; mVariants still gets
     * its empty list from the field initializer.
     */
    private ProductState() {
        // empty constructor
    }

    private ProductState(Parcel in) {
        // Only the variants, name, id and to-go VAT id travel through the Parcel, in the same
        // order that writeToParcel uses.
        in.readList(mVariants, ProductVariant.class.getClassLoader());
        mName = in.readString();
        mId = in.readString();
        mToGoVatId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductState && ((ProductState) o).mId.equals(mId);
    }

    public void fillVatForVariants(Map<String, Integer> vatIds) {
        for (ProductVariant variant : mVariants) {
            // A variant's own VAT ids take priority; the product's ids are only a fallback when
            // the variant's ids are empty.
            variant.fillVatFields(vatIds, mVatId, mToGoVatId);
        }
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public List<ProductVariant> getVariants() {
        return sortAlphabetically(mVariants, true);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public void setVariantValues() {
        for (ProductVariant variant : mVariants) {
            variant.setProductId(mId);
            variant.setProductName(mName);
            // Product-level values apply only where the variant's own field is null, so a variant
            // price of 0 is kept.
            variant.setBruttoIfMissing(mBrutto);
            variant.setEnabledIfMissing(mEnabled);
            variant.setImageIfMissing(mImageUri);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mVariants);
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeString(mToGoVatId);
    }

    private List<ProductVariant> sortAlphabetically(LinkedList<ProductVariant> productVariants, final boolean order) {
        Collections.sort(productVariants, new Comparator<ProductVariant>() {
            @Override
            public int compare(ProductVariant o1, ProductVariant o2) {
                Preconditions.checkNotNull(o1.getName(), "Variant name is null");
                Preconditions.checkNotNull(o2.getName(), "Variant name is null");
                // With order true the comparison is case-insensitive ascending, so "apple" sorts
                // before "Banana"; a variant with no name makes get() throw.
                return order ?
                        o1.getName().get().compareToIgnoreCase(o2.getName().get()) :
                        o2.getName().get().compareToIgnoreCase(o1.getName().get());
            }
        });
        return productVariants;
    }
}
