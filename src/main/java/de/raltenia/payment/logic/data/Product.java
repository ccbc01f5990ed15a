/*
 * Holds a product's description, picture bytes, image URL and picture compress format, and moves
 * them through a Parcel. writeToParcel writes the picture length ahead of the bytes so that the
 * Parcel constructor can allocate an array of exactly that size before readByteArray fills it. The
 * reader and the writer must keep the same field order.
 */
package de.raltenia.payment.logic.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
	private String mDescription;
	private byte[] mDescriptionPicture;
	private String mImageUrl;
	private Bitmap.CompressFormat mCompressFormat;

	/**
	 * Starts with an empty picture rather than null; the compress format is left null, which
	 * writeSerializable accepts.
	 */
	public Product() {
		mDescription = null;
		mDescriptionPicture = new byte[0];
		mImageUrl = null;
	}

	protected Product(Parcel in) {
		mDescription = in.readString();
		// readByteArray checks the target length against the length stored with the bytes, so this
		// count must equal what writeToParcel recorded; for example, a picture of 1200 bytes is
		// written as 1200 followed by the array.
		int len = in.readInt();
		mDescriptionPicture = new byte[len];
		in.readByteArray(mDescriptionPicture);
		mImageUrl = in.readString();
		mCompressFormat = (Bitmap.CompressFormat) in.readSerializable();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDescription);
		if (mDescriptionPicture != null) {
			dest.writeInt(mDescriptionPicture.length);
		} else {
			dest.writeInt(0);
		}
		// a missing picture is written as an empty array so that reading it back matches the length
		dest.writeByteArray(mDescriptionPicture != null ? mDescriptionPicture : new byte[0]);
		dest.writeString(mImageUrl);
		dest.writeSerializable(mCompressFormat);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Creator<Product>() {
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * Leaves the image URL null; only setImageUrl or unparcelling sets it.
	 */
	public Product(String description, byte[] descriptionPicture, Bitmap.CompressFormat
			compressFormat) {
		mDescription = description;
		mDescriptionPicture = descriptionPicture;
		mCompressFormat = compressFormat;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return mDescription;
	}

	public byte[] getDescriptionPicture() {
		return mDescriptionPicture;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setDescriptionPicture(byte[] descriptionPicture) {
		mDescriptionPicture = descriptionPicture;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public Bitmap.CompressFormat getCompressFormat() {
		return mCompressFormat;
	}

	public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
		mCompressFormat = compressFormat;
	}
}
