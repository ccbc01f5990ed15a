/*
 * Describes one sellable variant of a product. It holds the fields Gson fills from JSON plus
 * derived ones: the numeric VAT rate, an optional to-go VAT rate, the owning product's id and
 * name, and a custom-item flag. ProductState completes parsed variants through the package-private
 * setters and fillVatFields, while the public and protected constructors build variants directly
 * from known values. Equality and hash code use only the variant id, and equals also requires the
 * exact same class. In the Parcel form, -1 marks a null number or boolean.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.Vat;

import java.util.Map;

public class ProductVariant implements Parcelable {

    public static final Creator<ProductVariant> CREATOR = new Creator<ProductVariant>() {
        @Override
        public ProductVariant createFromParcel(Parcel in) {
            return new ProductVariant(in);
        }

        @Override
        public ProductVariant[] newArray(int size) {
            return new ProductVariant[size];
        }
    };

    /** The gross price in a ProductVariant
     *
     */
    @SerializedName("gross")
    private Long mGross;

    @SerializedName("name")
    private String mName;

    @SerializedName("id")
    private String mId;

    @SerializedName("sku")
    private String mSku;

    @SerializedName("ean")
    private String mEan;

    @SerializedName("enabled")
    private Boolean mEnabled;

    @SerializedName("vatId")
    private String mVatId;

    @SerializedName("toGoVatId")
    private String mToGoVatId;

    @SerializedName("image")
    private Uri mImageUri;

    /**
     * Absent means the variant has no separate to-go rate; hasToGoValue reports this.
     */
    private Optional<Integer> mToGoVat;

    /**
     * This is the rate as a number, not the VAT id; fillVatFields sets it to 0 when the id has no
     * entry in the map.
     */
    private int mVatRate;

    private String mProductName;

    private String mProductId;

    private boolean mIsCustomProduct;

    public ProductVariant() {
        // Starting absent gives hasToGoValue and writeToParcel an Optional to call even before
        // fillVatFields runs.
        mToGoVat = Optional.absent();
    }

    public ProductVariant(String variantId, String name, long gross, Vat vat, String ean, String productId, String sku,
                          String productName, Integer toGoVAt, String toGoVatId) {
        mId = variantId;
        mGross = gross;
        mName = name;
        mVatRate = vat.rate();
        // A null to-go rate becomes an absent Optional.
        mToGoVat = Optional.fromNullable(toGoVAt);
        mEan = ean;
        mProductId = productId;
        mSku = sku;
        mProductName = productName;
        mToGoVatId = toGoVatId;
    }

    /**
     * Constructor only for custom product variant related items
     *
     * @param variantId - of a custom product
     * @param grossPrice - price of the item
     * @param productName - description of the item
     * @param vatRate - vat for the item
     * @param enabled - whether the item is enabled
     * @param isCustomProduct - whether the item is a custom product or not
     */
    protected ProductVariant(String variantId, long grossPrice, String productName, int vatRate, boolean enabled, boolean isCustomProduct) {
        mId = variantId;
        mGross = grossPrice;
        mProductName = productName;
        mVatRate = vatRate;
        mEnabled = enabled;
        mToGoVat = Optional.absent();
        mIsCustomProduct = isCustomProduct;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one side must
     * be mirrored in the other.
     */
    public ProductVariant(Parcel in) {
        mVatRate = in.readInt();
        long localBrutto = in.readLong();
        // -1 marks a gross price that was null when written.
        mGross = localBrutto == -1 ? null : localBrutto;
        mName = in.readString();
        mId = in.readString();
        mProductId = in.readString();
        mProductName = in.readString();
        int isEnabledFlag = in.readInt();
        // Enabled arrives as -1 for null, 1 for true and 0 for false; any other nonzero value also
        // reads as true.
        mEnabled = isEnabledFlag == -1 ? null : isEnabledFlag != 0;
        mSku = in.readString();
        mEan = in.readString();
        mVatId = in.readString();
        mToGoVatId = in.readString();
        Integer localToGoVat = in.readInt();
        // -1 is the marker for an absent to-go rate.
        localToGoVat = localToGoVat == -1 ? null : localToGoVat;
        mToGoVat = Optional.fromNullable(localToGoVat);
        String uriString = in.readString();
        mImageUri = uriString == null ? null : Uri.parse(uriString);
        mIsCustomProduct = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductVariant that = (ProductVariant) o;

        return mId.equals(that.mId);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    void fillVatFields(Map<String, Integer> vatMap, String productVatId, String productToGoVatId) {
        // Example: with vatMap {"std": 19, "red": 7}, a variant without VAT ids under a product
        // with "std" and to-go "red" ends with rate 19 and to-go rate 7. A VAT id missing from the
        // map yields rate 0, and an unknown to-go id yields an absent rate.
        if (Strings.isNullOrEmpty(mVatId)) {
            mVatId = productVatId;
        }
        Integer variantVat = vatMap.get(mVatId);
        setVatRate(variantVat == null ? 0 : variantVat);

        if (Strings.isNullOrEmpty(mToGoVatId)) {
            mToGoVatId = productToGoVatId;
        }
        mToGoVat = Optional.fromNullable(vatMap.get(mToGoVatId));
    }

    public long getGrossPrice() {
        // A gross price that is still null after setBruttoIfMissing reads as 0.
        return mGross != null ? mGross : 0;
    }

    public Optional<String> getName() {
        return Optional.fromNullable(mName);
    }

    public Optional<String> getEan() {
        return Optional.fromNullable(mEan);
    }

    public String getId() {
        return mId;
    }

    public String getSku() {
        return mSku;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public Optional<String> getToGoVatId() {
        return Optional.fromNullable(mToGoVatId);
    }

    public Optional<Integer> getToGoVatRate() {
        return mToGoVat;
    }

    public int getVatRate() {
        return mVatRate;
    }

    public boolean hasToGoValue() {
        return mToGoVat.isPresent();
    }

    public boolean isCustomProductVariant() {
        return mIsCustomProduct;
    }

    /**
     * These fillers only touch null fields, so values parsed for the variant itself win over
     * product-level defaults.
     */
    void setBruttoIfMissing(Long brutto) {
        if (mGross == null) {
            mGross = brutto;
        }
    }

    void setEnabledIfMissing(boolean enabled) {
        if (mEnabled == null) {
            mEnabled = enabled;
        }
    }

    void setImageIfMissing(Uri imageUri) {
        if (mImageUri == null) {
            mImageUri = imageUri;
        }
    }

    void setProductId(String productId) {
        mProductId = productId;
    }

    void setProductName(String productName) {
        mProductName = productName;
    }

    protected void setVatRate(int vatRate) {
        mVatRate = vatRate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVatRate);
        dest.writeLong(mGross == null ? -1 : mGross);
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeString(mProductId);
        dest.writeString(mProductName);
        dest.writeInt(mEnabled == null ? -1 : mEnabled ? 1 : 0);
        dest.writeString(mSku);
        dest.writeString(mEan);
        dest.writeString(mVatId);
        dest.writeString(mToGoVatId);
        dest.writeInt(mToGoVat.isPresent() ? mToGoVat.get() : -1);
        // The image travels in its string form and is parsed back with Uri.parse.
        dest.writeString(mImageUri != null ? mImageUri.toString() : null);
        dest.writeInt(mIsCustomProduct ? 1 : 0);
    }
}
