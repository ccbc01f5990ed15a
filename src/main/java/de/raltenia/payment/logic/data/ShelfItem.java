/*
 * One product entry of a shelf, with its price as an int amount plus currency, image location data
 * and optional image bytes. JSON fields map through @SerializedName, while image and noImage can
 * also be changed later through their setters. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, and the image is framed by a length prefix in which
 * -1 stands for null.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Item on shelf
 *
 */
public class ShelfItem implements Parcelable
{
    @SerializedName("id")
    private final String  id;
    @SerializedName("merchantId")
    private final String  merchantId;
    @SerializedName("title")
    private final String  title;
    @SerializedName("amount")
    private final int     amount;
    @SerializedName("currency")
    private final String  currency;
    @SerializedName("imageUrl")
    private final String  imageUrl;
    @SerializedName("imagePath")
    private final String  imagePath;
    @SerializedName("transactionCount")
    private final String  transactionCount;
    @SerializedName("updated")
    private final String  updated;
    /**
     * Raw image bytes, or null when none are held. The constructor and setImage store the given
     * array by reference and getImage returns that same array, so outside changes to it alter this
     * item.
     */
    private byte[]        image;
    /**
     * Kept independently of image; nothing in this class ties the flag to whether image is null.
     */
    private boolean       noImage;

    /**
     * Reads fields in the order writeToParcel writes them, so any reordering or added field must
     * change both methods together.
     */
    public ShelfItem(final Parcel pData)
    {
        id = pData.readString();
        merchantId = pData.readString();
        title = pData.readString();
        amount = pData.readInt();
        currency = pData.readString();
        imageUrl = pData.readString();
        imagePath = pData.readString();
        transactionCount = pData.readString();
        updated = pData.readString();

        // Length prefix from writeToParcel: -1 leaves image null and 0 yields an empty array. The
        // array is sized first because readByteArray fills an existing array and throws if the
        // stored length differs, e.g. a prefix of 3 allocates 3 bytes that the following data must
        // match.
        final int size = pData.readInt();
        if (size > -1)
        {
            image = new byte[size];
            pData.readByteArray(image);
        }
        // Stored as text. Boolean.parseBoolean returns true only for "true" in any letter case,
        // and false for anything else, including null.
        noImage = Boolean.parseBoolean(pData.readString());
    }

    public ShelfItem(final String pId, final String pMerchantId, final String pTitle, final int pAmount,
            final String pCurrency, final String pImageUrl, final String pImagePath, final String pTransactionCount,
            final String pUpdated, final byte[] pImage, final boolean pNoImage)
    {
        id = pId;
        merchantId = pMerchantId;
        title = pTitle;
        amount = pAmount;
        currency = pCurrency;
        imageUrl = pImageUrl;
        imagePath = pImagePath;
        transactionCount = pTransactionCount;
        updated = pUpdated;
        image = pImage;
        noImage = pNoImage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getAmount()
    {
        return amount;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getId()
    {
        return id;
    }

    public byte[] getImage()
    {
        return image;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTransactionCount()
    {
        return transactionCount;
    }

    public String getUpdated()
    {
        return updated;
    }

    public boolean hasNoImage()
    {
        return noImage;
    }

    public void setImage(final byte[] pImage)
    {
        image = pImage;
    }

    public void setNoImage(boolean noImage)
    {
        this.noImage = noImage;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags)
    {
        pDest.writeString(id);
        pDest.writeString(merchantId);
        pDest.writeString(title);
        pDest.writeInt(amount);
        pDest.writeString(currency);
        pDest.writeString(imageUrl);
        pDest.writeString(imagePath);
        pDest.writeString(transactionCount);
        pDest.writeString(updated);

        // Null is encoded as -1 so the reader can tell a missing image from an empty one, which
        // writes 0.
        if (image != null)
        {
            pDest.writeInt(image.length);
            pDest.writeByteArray(image);
        }
        else
            pDest.writeInt(-1);

        pDest.writeString(Boolean.toString(noImage));
    }

    public static final Parcelable.Creator<ShelfItem> CREATOR = new Creator<ShelfItem>()
                                                              {
                                                                  @Override
                                                                  public ShelfItem createFromParcel(final Parcel pSource)
                                                                  {
                                                                      return new ShelfItem(pSource);
                                                                  }

                                                                  @Override
                                                                  public ShelfItem[] newArray(final int pSize)
                                                                  {
                                                                      return new ShelfItem[pSize];
                                                                  }
                                                              };
}
